package com.ai.t.network;

/**
 * Receives the outcome of a RestRequest. Returning true stops the result from going on to the next
 * callback of the request.
 */
public interface NetworkCallback<T>
{
	boolean onNetFinished(RestResponse<T> response);

	boolean onNetError(RestError error);
}
