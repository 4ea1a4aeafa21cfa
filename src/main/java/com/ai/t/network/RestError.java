package com.ai.t.network;

/**
 * A failed request: the HTTP status (or -1 when the request could not be made) and what explains
 * the failure, the error body text or the Throwable.
 */
public class RestError extends RestResponse<Object>
{
	public RestError(RestRequest req, int statusCode, Object error)
	{
		super(req, statusCode, error);
	}
}
