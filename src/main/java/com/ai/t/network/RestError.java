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

	public Throwable getThrowable()
	{
		return getResponseObj() instanceof Throwable ? (Throwable) getResponseObj() : null;
	}

	public String getMessage()
	{
		Object error = getResponseObj();
		if (error instanceof Throwable) return ((Throwable) error).getMessage();
		return error == null ? null : error.toString();
	}
}
