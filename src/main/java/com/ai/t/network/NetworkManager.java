/*
 * Sends HTTP requests described by a RestRequest through HttpURLConnection, either on the caller's
 * thread or on a shared scheduled pool, and reports results through the request's callbacks. A
 * RestRequestRunnable builds the URL and body, writes the request, follows redirects itself when
 * the request allows it, and then reads the headers plus either the body or the error stream into
 * a RestResponse or RestError. On failure, a request with retries left notifies its callbacks and
 * reschedules the same runnable on the pool after the retry timeout. The singleton holds the
 * executor, logger, parser and debug flag, and creates the first three lazily.
 */
package com.ai.t.network;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Universal network manager class for executing rest requests synchronously or asynchronously
 * Singleton - just for usage simplicity
 */
public class NetworkManager
{
	/**
	 * Used for both the read and connect timeouts whenever a request's own timeout is zero or
	 * negative; it is static and not final, so changing it affects every later request.
	 */
	public static int NETWORK_TIMEOUT_DEFAULT = 15000;
	
	/**
	 * Receives output only while debug is enabled; the default writes to the Android log at info
	 * level.
	 */
	public static interface ILogger
	{
		public void log(String tag, String msg);
	}
	/**
	 * Serializes JSON object bodies and deserializes responses whose class is neither String,
	 * byte[] nor InputStream; the default is GsonParserAdapter.
	 */
	public static interface IParser
	{
		public String toJson(Object obj);
		public <T> T fromJson(String json, Class<T> response);
		public <T> T fromJson(Reader json, Class<T> response);
	}
	
	/**
	 * The same instance is rescheduled for each retry, so one runnable may execute call() several
	 * times for one request.
	 */
	public class RestRequestRunnable<T> implements Callable<RestResponse<T>> 
	{
		private RestRequest _req;
		
		public RestRequestRunnable(RestRequest req)
		{
			_req = req;
		}
		
		/**
		 * Pops callbacks one at a time until the stack is empty, the request is canceled, or a
		 * callback returns true. Popped callbacks are consumed, and an exception thrown by one is
		 * printed before the loop moves on to the next.
		 */
		private void onSuccess(RestResponse response)
		{
			while (!_req.getIsCanceled())
			{
				if (_req.peekCallback() == null) break;
				
				try
				{
					NetworkCallback c = _req.popCallback();
					if (c == null) continue;
					if (c.onNetFinished(response)) break;
				}
				catch (Throwable err)
				{
					err.printStackTrace();
				}
			}
		}
		
		/**
		 * With retries left, every callback is notified from the last to the first without being
		 * removed, and the runnable is rescheduled. For example, retriesCount 2 gives three
		 * attempts: 2 becomes 1, then 1 becomes 0, and the third failure takes the else branch.
		 * Rescheduling sits inside the callback-list check, so a request with no callback list is
		 * not retried.
		 */
		public void onFailed(RestError e)
		{
			if (_req.getIsCanceled()) return;
			
			if (_req.getRetriesCount() > 0)
			{
				if (_req.getCallbacks() != null)
				{
					for (int i = _req.getCallbacks().size() - 1; i >= 0; i--)
					{
						NetworkCallback c = (NetworkCallback) _req.getCallbacks().get(i);
						if (c.onNetError(e)) break;
					}
					
					_req.setRetriesCount(_req.getRetriesCount() - 1);
					if (_req.getRetriesCount() >= 0 && !_req.getIsCanceled())
						getThreadPoolExecutor().schedule(this, _req.getRetryTimeout(), TimeUnit.MILLISECONDS);
				}
			}
			else
			{
				// The while runs at most once because of the trailing break; it pops up to the
				// list's starting size and stops at the first callback that returns true.
				while(_req.getCallbacks() != null)
				{
					int size = _req.getCallbacks().size();
					for (int i = 0; i < size; i++)
					{
						if (_req.popCallback().onNetError(e)) break;
					}
					break;
				}
			}
		}

		private HttpURLConnection openUrlConnection(RestRequest req) throws IOException
		{
			StringBuilder userResourceLink = new StringBuilder();
			userResourceLink.append(req.getBaseUrl());
			
			if (req.getResUrl() != null && !(req.getResUrl().length() <= 0))
			{
				userResourceLink.append("/");
				userResourceLink.append(req.getResUrl());
			}
			
			StringBuilder params = new StringBuilder();
			if (req.getParams() != null)
			{
				String sep = "";
				for (Map.Entry<String, String> e : (Set<Map.Entry<String, String>>) req.getParams().entrySet())
				{
					params.append(sep);
					String key = e.getKey();
					String value = e.getValue();
					if (req.isUrlEncoded())
					{
						key = URLEncoder.encode(e.getKey(), "UTF-8");
						value = URLEncoder.encode(e.getValue(), "UTF-8");
					}
					params.append(key);
					params.append("=");
					params.append(value);
					sep = "&";
				}
			}
			
			URL userUrl;
			if (req.getHttpMethod().equals("GET") && params.length() > 0)
			{
				// Uses "&" instead of "?" when the base or resource URL already carries a query
				// string.
				userUrl = new URL(userResourceLink.append(userResourceLink.indexOf("?") < 0 ? "?" : "&").append(params.toString()).toString());
			}
			else
			{
				userUrl = new URL(userResourceLink.toString());
				if (req.getStringBody() == null && req.getBodyStream() == null && req.getJsonObjectBody() == null && params.length() > 0)
				{ 
					req.setBody(params.toString());
				}
			}

			if (_enableDebug)
				getLogger().log("NetworkManager", userUrl.toString());

			// Open a HTTP connection to the URL
			HttpURLConnection urlConn = (HttpURLConnection) userUrl.openConnection();
			// Any I/O or runtime failure disconnects the connection before rethrowing, so no
			// opened connection leaks to the caller.
			try
			{

			// Set the method type
			urlConn.setRequestMethod(req.getHttpMethod());
			
			// Should we follow redirects?
			urlConn.setInstanceFollowRedirects(req.shouldFollowRedirect());
			
			if (req.getHeaders() != null)
			{
				for (Map.Entry<String, String> e : (Set<Map.Entry<String, String>>) req.getHeaders().entrySet())
				{
					if (_enableDebug)
						getLogger().log("NetworkManager", "Header " + e.getKey() + ": " + e.getValue());
					urlConn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			
			int timeout = req.getRequestTimeoutMilis();
			if (timeout <= 0) timeout = NETWORK_TIMEOUT_DEFAULT;
			 
			urlConn.setReadTimeout(timeout);
			urlConn.setConnectTimeout(timeout);
			
			urlConn.setDoInput(true);
			// Only one body is sent, in this priority order: stream, then string, then JSON
			// object.
			if (req.getBodyStream() != null)
			{
				// The header only switches on fixed-length mode when it parses as a long; the
				// length actually passed is the stream's available() count, not the header value.
				if (!TextUtils.isEmpty(req.getHeader("Content-Length")))
				{
					try
					{
						Long.parseLong(req.getHeader("Content-Length"));
						urlConn.setFixedLengthStreamingMode(req.getBodyStream().available());
					}
					catch (Exception err)
					{
						// Dont care. We only want to check if content length is a long
						err.printStackTrace();
					}
				}
				
				urlConn.setDoOutput(true);
				OutputStream urlOutputStream = urlConn.getOutputStream();
				OutputStream wr = new BufferedOutputStream(urlOutputStream);
				InputStream bufferedInputStream = new BufferedInputStream(req.getBodyStream());
				byte[] newDataByteArr = null;
				
				// Streams under 10 KB are read fully so they can be logged, then replaced by an
				// in-memory copy so the same bytes are still sent.
				if (_enableDebug && req.isDebuggable())
				{
					if (bufferedInputStream.available() < 10 * 1024) 
					{
						newDataByteArr = inputStreamToBytearr(bufferedInputStream);
						getLogger().log("NetworkManager", new String(newDataByteArr));
						
						bufferedInputStream.close();
						bufferedInputStream = new ByteArrayInputStream(newDataByteArr);
					}
				}
				
				int bytesCount;
				byte[] buffer = new byte[100 * 1024];
				
				// Captured once as the progress total; available() is only an estimate for some
				// streams, so the final progress may differ from it.
				int available = bufferedInputStream.available();
				RequestProgressListener progressListener = req.getProgressListener();
				
				int totalProgress = 0;
				// Progress is also reported after the final read that returns -1, so the listener
				// always gets a last call with the full byte count.
				while (true)
				{
					bytesCount = bufferedInputStream.read(buffer);
					if (bytesCount > 0) 
					{
						wr.write(buffer, 0, bytesCount);
						totalProgress += bytesCount;
						wr.flush();
					}
					
					if (progressListener != null) progressListener.onProgress(totalProgress, available);
					if (bytesCount<=0)
						break;
				}
				
				bufferedInputStream.close();
				// The caller's original body stream is closed here as well as its buffered
				// wrapper.
				req.getBodyStream().close();
				wr.flush();
				wr.close();
				urlOutputStream.close();
			}
			else if (req.getStringBody() != null)
			{
				urlConn.setDoOutput(true);
				OutputStream urlOutputStream = urlConn.getOutputStream();
				OutputStreamWriter wr = new OutputStreamWriter(urlOutputStream, "UTF-8");
				
				if (_enableDebug)
					getLogger().log("NetworkManager", req.getStringBody());
				
				wr.write(req.getStringBody());
				wr.flush();
				wr.close();
				urlOutputStream.close();
			}
			else if (req.getJsonObjectBody() != null)
			{
				urlConn.setDoOutput(true);
				OutputStream urlOutputStream = urlConn.getOutputStream();
				OutputStreamWriter wr = new OutputStreamWriter(urlOutputStream, "UTF-8");

				String json = getParser().toJson(req.getJsonObjectBody());
				if (_enableDebug)
					getLogger().log("NetworkManager", json);
				wr.write(json);
				wr.flush();
				wr.close();
				urlOutputStream.close();
			}
			
			// Reading the status code completes the request and blocks until the server answers or
			// the timeout expires.
			int status = urlConn.getResponseCode();
			// Follow the redirect manually if the request allows it
			if (shouldRedirect(status) && req.shouldFollowRedirect() && req.allowUnsecuredRedirect())
			{
				// Following a redirect rewrites the request itself: the Location becomes the base
				// URL, the resource path is cleared, and the params are applied again on the
				// recursive call.
				String newUrl = urlConn.getHeaderField("Location");
				if (newUrl != null)
				{
					req.setBaseUrl(newUrl);
					req.setResUrl("");
					urlConn.disconnect();
					return openUrlConnection(req);
				}
			}
			
			return urlConn;
			}
			catch (IOException | RuntimeException e)
			{
				urlConn.disconnect();
				throw e;
			}
		}
		
		/**
		 * A String result is decoded with the platform default charset and is null if the read
		 * failed, whereas a failed byte[] read throws. In debug mode, a parsed type is first
		 * buffered whole so it can be logged, then parsed from that text.
		 */
		public Object parseResponse(InputStream in, Class<? extends Object> cls) throws IOException
		{
			Object result = null;
			
			if (cls.equals(String.class))
			{
				byte[] bytes = inputStreamToBytearr(in);
				if (bytes != null) result = new String(bytes);
				
				if (_enableDebug && result != null)
					getLogger().log("NetworkManager", (String)result);
			}
			else if (cls.equals(byte[].class))
			{
				result = inputStreamToBytearr(in);
				if (result == null) throw new IOException("Failed to read response body");
				
				if (_enableDebug)
					getLogger().log("NetworkManager", new String((byte[])result));
			}
			else
			{
				if (_enableDebug)
				{
					byte[] bytes = inputStreamToBytearr(in);
					getLogger().log("NetworkManager", new String(bytes));
					result = getParser().fromJson(new String(bytes), cls);
				}
				else
				{
					InputStreamReader responseStreamReader =  new InputStreamReader(in);
					result = getParser().fromJson(responseStreamReader, cls);
					responseStreamReader.close();
				}
			}
			
			return result;
		}
		
		@Override
		public RestResponse<T> call() 
		{
			// A request canceled before it runs returns null without notifying any callback.
			if (_req.getIsCanceled()) return null;
			
			HttpURLConnection urlConn = null;
			InputStream responseStream = null;
			RestResponse response = null;
			
			try 
			{
				// Open HTTP connection to the given URL and send the request
				urlConn = openUrlConnection(_req);
				
				int status = -1;
				if (urlConn != null) status = urlConn.getResponseCode();
				
				if (_enableDebug)
				{
					getLogger().log("NetworkManager", "Status code: " + status);
					getLogger().log("NetworkManager", urlConn.getResponseMessage());
					getLogger().log("NetworkManager", "Content length: " + urlConn.getContentLength() + " type:" +  urlConn.getContentType());
				}
				
				HashMap<String, String> headers = new HashMap<>();
				
				// HttpURLConnection reports the status line under a null key, which HashMap
				// accepts; values that repeat for one header are joined with commas.
				for (Map.Entry<String, List<String>> e : urlConn.getHeaderFields().entrySet())
				{
					StringBuilder headerVal = new StringBuilder();
					String sep = "";
					for (String value : e.getValue())
					{
						headerVal.append(sep);
						headerVal.append(value);
						sep = ",";
					}
					
					if (_enableDebug)
						getLogger().log("NetworkManager", e.getKey() + ": " + headerVal.toString());
					headers.put(e.getKey(), headerVal.toString());
				}
				
				// The error stream may be null when the server sends no error body; in that case
				// parseResponse fails its read, and the response message is used instead.
				if (status < 400) responseStream = urlConn.getInputStream();
				else responseStream = urlConn.getErrorStream();

				// A status of 400 or higher becomes a RestError and goes through onFailed, which
				// may schedule a retry.
				if (status >= 400)
				{
					String errorResponse = (String) parseResponse(responseStream, String.class);
					if (errorResponse == null) errorResponse = urlConn.getResponseMessage();
					if (responseStream != null) responseStream.close();
					responseStream = null;
					
					RestError error = new RestError(_req, status, errorResponse);
					error.setHeaders(headers);
					onFailed(error);
					response = error;
				}
				else 
				{
					Object o = null;
					if (_req.getResponseClass() != null)
					{
						// The stream is handed to the response and nulled, so the finally block
						// does not close it.
						if (_req.getResponseClass().equals(InputStream.class))
						{
							response = new RestResponse<T>(_req, status, (T) responseStream);
							// The caller owns the stream now
							responseStream = null;
						}
						else 
						{
							o = parseResponse(responseStream, _req.getResponseClass());
							response = new RestResponse<T>(_req, status, (T) o);
							responseStream.close();
							responseStream = null;
						}
					}
					else 
					{
						// Without a response class, the body is never read and the response
						// carries null.
						response = new RestResponse<T>(_req, status, null);
					}
					
					response.setHeaders(headers);
					onSuccess(response);
				}
			} 
			catch (Throwable e) 
			{
				// Any exception while connecting, reading or parsing becomes a RestError with
				// status -1.
				RestError error = new RestError(_req, -1, e);
				e.printStackTrace();
				onFailed(error);
				response = error;
			}
			finally
			{
				if (responseStream != null)
				{
					try 
					{
						responseStream.close();
					}
					catch (Throwable cloeErr) 
					{
						cloeErr.printStackTrace();
					}
				}
				
				if (urlConn != null)
				{
					try 
					{
						// Release the connection
						urlConn.disconnect();
					}
					catch (Throwable err) 
					{
						err.printStackTrace();
					}
				}
			}
			
			return response;
		}
		
	}

	private final HashMap<Object, Object> _requestMap = new HashMap<>();
	private ScheduledExecutorService _executor;
	private ILogger _logger;
	private IParser _parser;
	private static NetworkManager _instance;
	private boolean _enableDebug = false;

	/**
	 * shutdownNow interrupts running requests; the next getInstance call then builds a fresh
	 * manager with the default logger and parser and with debug off.
	 */
	public static void cleanUp()
	{
		if (_instance != null)
		{
			if (_instance._executor != null)
			{
				_instance._executor.shutdownNow();
				_instance._executor = null;
			}

			_instance = null;
		}
	}

	public static NetworkManager getInstance()
	{
		if (_instance == null)
			_instance = new NetworkManager();
		return _instance;
	}

	private NetworkManager()
	{

	}

	/**
	 * Created on first use with eight core threads; setExecutor can replace it.
	 */
	private ScheduledExecutorService getThreadPoolExecutor() 
	{
		if (_executor == null)
		{
			_executor = Executors.newScheduledThreadPool(8);
		}

		return _executor;
	}

	/**
	 * Reads until read returns 0 or -1; any error is printed and null is returned, so callers must
	 * handle null.
	 */
	private byte[] inputStreamToBytearr(InputStream input)
	{
		byte[] dataArr = null;
		try
		{
			int bytesCount;
			byte[] buffer = new byte[5 * 1024];
			
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			do
			{
				bytesCount = input.read(buffer);
				if (bytesCount > 0) output.write(buffer, 0, bytesCount);
			}
			while (bytesCount>0);
			
			dataArr = output.toByteArray();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		return dataArr;
	}

	public ScheduledExecutorService getExecutor()
	{
		return getThreadPoolExecutor();
	}

	public ILogger getLogger()
	{
		if (_logger == null)
		{
			_logger = new ILogger() 
			{
				@Override
				public void log(String tag, String msg) {
					Log.i(tag, msg);
				}
			};
		}
		
		return _logger;
	}

	public IParser getParser()
	{
		if (_parser == null)
			_parser = new GsonParserAdapter();
		return _parser;
	}

	/**
	 * Checks if the provided status code corresponds to an HTTP Redirect code
	 */
	private boolean shouldRedirect(int status)
	{
		// Matches 301–302 and 307–308; 303 is not treated as a redirect.
		return (status >= HttpURLConnection.HTTP_MOVED_PERM && status <= HttpURLConnection.HTTP_MOVED_TEMP) || (status >= 307 /*TEMP REDIRECT*/ && status <= 308 /*PERMANENT REDIRECT*/);
	}
	
	/**
	 * Execute a given RestRequest asynchronously within current thread-pool executor.
	 * You can hook-up for the result using the NetworkCallback
	 */
	public <T> Future<RestResponse<T>> sendRequestAsync(RestRequest<T> req)
	{
		// Failures and retries are reported through callbacks; the Future yields whatever call()
		// returned for the first attempt.
		RestRequestRunnable<T> runnable = new RestRequestRunnable<>(req);
		return getThreadPoolExecutor().submit(runnable);
	}
	
	/**
	 * Execute a given RestRequest synchronously within current thread.
	 * This method blocks until it returns the response(response or error)
	 */
	public <T> RestResponse<T> sendRequestSync(RestRequest<T> req)
	{
		// Runs on the caller's thread, but retries are still scheduled on the pool.
		RestRequestRunnable<T> runnable = new RestRequestRunnable<>(req);
		return runnable.call();
	}

	/**
	 * Replace the current thread-pool executor with the provided one
	 */
	public void setExecutor(ScheduledExecutorService executor)
	{
		// The old pool is shut down gracefully, so tasks already submitted to it still run there.
		if (_executor != null) _executor.shutdown();
		_executor = executor;
	}

	/**
	 * Controls logging of URLs, headers, bodies, status codes and responses through the current
	 * logger.
	 */
	public void setEnableDebug(boolean isEnable)
	{
		_enableDebug = isEnable;
	}
	
	/**
	 * Replace the default logger with the provided one
	 */
	public void setLogger(ILogger logger)
	{
		_logger = logger;
	}
	
	/**
	 * Replace the default Json parser with the provided one
	 */
	public void setParser(IParser parser)
	{
		_parser = parser;
	}
}
