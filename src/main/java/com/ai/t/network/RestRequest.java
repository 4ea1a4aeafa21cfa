/*
 * Holds everything needed to send one HTTP request: method, resource and base URL, headers, query
 * params, a body, timeouts, retries, redirect and auth flags, and a stack of callbacks for the
 * result. Body, headers, params and callbacks are plain mutable state, and the getters return the
 * live collections. Builder creates a single RestRequest when it is constructed, and each of its
 * setters writes straight into that instance. build() hands back that same object, so builder
 * calls made after build() still change it. Cancellation is only a flag kept in an AtomicBoolean,
 * so it can be set and read from different threads.
 */
package com.ai.t.network;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class desribes a REST request and it's info.
 * It should be created using the
 * RestRequest.Builder class
 * <p>
 * There is also method that can be used to set the raw request info.
 */
@SuppressWarnings({"unused", "UnusedReturnValue"})
public class RestRequest<T> {

  // A Stack, so callbacks come out in reverse order of adding: add A then B, and popCallback
  // returns B, then A, then null. It is stored raw, so getCallbacks loses the response type T.
  final private Stack<NetworkCallback> _callbacks;
  // Headers and params are HashMaps: a repeated name replaces the earlier value and insertion
  // order is not kept. getHeaders and getParams return these maps themselves, so edits made
  // through them change this request.
  final private Map<String, String> _headers;
  final private Map<String, String> _params;
  private boolean _allowUnsecuredRedirect;
  private String _baseUrl;
  // The body can be held as a stream, a string or an object. No setter clears the other two, so
  // several may be set at once, and the code that reads the request decides which one is used.
  private InputStream _bodyStream;
  private String _bodyStr;
  private int _command;
  // Never set by a constructor, so it stays 0 unless a setter is called.
  private int _requestTimeoutMilis;
  private boolean _debuggable;
  private Object _extra;
  private boolean _followRedirect;
  private String _httpMethod;
  private Object _jsonObjectBody;
  private RequestProgressListener _progressListener;
  private int _retriesCount;
  // Never negative when set through setRetryTimeout or the Builder, because both clamp values
  // below 0 to 0.
  private int _retryTimeout;
  private String _resUrl;
  private Class<T> _responseClass;
  private boolean _urlEncoded;
  private AtomicBoolean _isCanceled;
  private boolean _isAuthRequired;

  // Both constructors set redirects to be followed, unsecured redirects to be refused and
  // debugging off. Timeout, retries, auth and urlEncoded are left at the Java defaults of 0 and
  // false.
  public RestRequest(String httpMethod, String resUrl, Class<T> responseClass, int command) {
    _isCanceled = new AtomicBoolean(false);
    _followRedirect = true;
    _allowUnsecuredRedirect = false;
    _debuggable = false;
    _resUrl = resUrl;
    _responseClass = responseClass;
    _httpMethod = httpMethod;
    _command = command;
    _callbacks = new Stack<>();
    _headers = new HashMap<>();
    _params = new HashMap<>();
  }

  // Used by Builder. Method, URLs, response class and command stay null or 0 until they are set.
  public RestRequest() {
    _isCanceled = new AtomicBoolean(false);
    _followRedirect = true;
    _allowUnsecuredRedirect = false;
    _debuggable = false;
    _callbacks = new Stack<>();
    _headers = new HashMap<>();
    _params = new HashMap<>();
  }

  public static <T> Builder<T> createRequestBuilder(Class<T> responseClass) {
    return new RestRequest.Builder<T>(responseClass);
  }

  // A null callback is ignored. The raw return type means chained calls lose the generic type T.
  public RestRequest addCallback(NetworkCallback<T> callback) {
    if (callback != null) {
      _callbacks.add(callback);
    }
    return this;
  }

  // addAll walks the given Stack from bottom to top, so its top element also ends up on top here
  // and is the first one popCallback returns.
  public RestRequest addCallbacks(Stack<? extends NetworkCallback<T>> callbacks) {
    if (callbacks != null) {
      _callbacks.addAll(callbacks);
    }
    return this;
  }

  public RestRequest addHeader(String headerName, String headerValue) {
    _headers.put(headerName, headerValue);
    return this;
  }

  // Unlike the Builder variant, this returns nothing, so it cannot be chained.
  public void addParam(String paramName, String paramValue) {
    _params.put(paramName, paramValue);
  }

  public void addParams(Map<String, String> params) {
    // HashMap.putAll throws NullPointerException on a null map. setParams, by contrast, treats
    // null as "no params".
    _params.putAll(params);
  }


  /**
   * keeps track of the fact that this request is canceled
   */
  public void cancel() {
    // Only records the request as canceled. Nothing here stops a request that is already running;
    // the code running it has to check getIsCanceled.
    _isCanceled.set(true);
  }

  public String getHeader(String headerName) {
    return _headers.get(headerName);
  }


  /**
   * @return true if the req has been canceled
   */
  public boolean getIsCanceled() {
    return _isCanceled != null && _isCanceled.get();
  }

  // Returns null on an empty stack instead of letting Stack throw EmptyStackException. popCallback
  // below does the same.
  public NetworkCallback peekCallback() {
    return !_callbacks.empty() ? _callbacks.peek() : null;
  }

  public NetworkCallback popCallback() {
    return !_callbacks.empty() ? _callbacks.pop() : null;
  }

  /**
   * sets the string body of the request
   *
   * @param body - the string body for this request
   */
  public void setBody(String body) {
    _bodyStr = body;
  }

  public void setParams(Map<String, String> params) {
    // Replaces all params rather than merging. Passing null leaves the request with no params.
    _params.clear();
    if (params != null) {
      _params.putAll(params);
    }
  }

  /**
   * sets the body of the request
   *
   * @param rawBody - the raw body represented as byte array
   */
  public void setBody(byte[] rawBody) {
    // ByteArrayInputStream reads the given array directly, so later changes to rawBody show up in
    // the body. This replaces any stream set before, and like any stream it can be read only once.
    _bodyStream = new ByteArrayInputStream(rawBody);
  }

/*********************** getters and setters ************************************/

  public boolean allowUnsecuredRedirect() {
    return _allowUnsecuredRedirect;
  }

  public void setAllowUnsecuredRedirect(boolean allowUnsecuredRedirect) {
    this._allowUnsecuredRedirect = allowUnsecuredRedirect;
  }

  public String getBaseUrl() {
    return _baseUrl;
  }

  public void setBaseUrl(String baseUrl) {
    this._baseUrl = baseUrl;
  }

  public InputStream getBodyStream() {
    return _bodyStream;
  }

  public void setBodyStream(InputStream bodyStream) {
    this._bodyStream = bodyStream;
  }

  public Stack<NetworkCallback> getCallbacks() {
    return _callbacks;
  }

  public int getCommand() {
    return _command;
  }

  public void setCommand(int command) {
    this._command = command;
  }

  public boolean isDebuggable() {
    return _debuggable;
  }

  public void setDebuggable(boolean debuggable) {
    this._debuggable = debuggable;
  }

  public Object getExtra() {
    return _extra;
  }

  public RestRequest setExtra(Object extra) {
    this._extra = extra;
    return this;
  }

  public boolean shouldFollowRedirect() {
    return _followRedirect;
  }

  public void setFollowRedirect(boolean followRedirect) {
    this._followRedirect = followRedirect;
  }

  public Map<String, String> getHeaders() {
    return _headers;
  }

  public String getHttpMethod() {
    return _httpMethod;
  }

  public Object getJsonObjectBody() {
    return _jsonObjectBody;
  }

  public boolean isAuthRequired() {
    return _isAuthRequired;
  }

  public void setAuthRequired(boolean authRequired) {
    this._isAuthRequired = authRequired;
  }

  public Map<String, String> getParams() {
    return _params;
  }

  public RequestProgressListener getProgressListener() {
    return _progressListener;
  }

  public void setProgressListener(RequestProgressListener progressListener) {
    this._progressListener = progressListener;
  }


  public int getRequestTimeoutMilis() {
    return _requestTimeoutMilis;
  }

  public void setRequestTimeoutMilis(int requestTimeoutMilis) {
    this._requestTimeoutMilis = requestTimeoutMilis;
  }

  public String getResUrl() {
    return _resUrl;
  }

  public void setResUrl(String resUrl) {
    this._resUrl = resUrl;
  }

  public Class<T> getResponseClass() {
    return _responseClass;
  }

  public void setResponseClass(Class<T> responseClass) {
    this._responseClass = responseClass;
  }

  public int getRetriesCount() {
    return _retriesCount;
  }

  public void setRetriesCount(int retriesCount) {
    this._retriesCount = retriesCount;
  }

  public int getRetryTimeout() {
    return _retryTimeout;
  }

  public void setRetryTimeout(int retryTimeout) {
    // Clamps negative values, for example -5 becomes 0. A value of 0 or more is kept as given.
    this._retryTimeout = retryTimeout < 0 ? 0 : retryTimeout;
  }

  public String getStringBody() {
    return _bodyStr;
  }

  public boolean isUrlEncoded() {
    return _urlEncoded;
  }

  public void setUrlEncoded(boolean urlEncoded) {
    this._urlEncoded = urlEncoded;
  }

  public static class Builder<T> {
    /**
     * Created together with the Builder. Every setter mutates this one instance, and build()
     * returns it without copying or checking anything.
     */
    final private RestRequest<T> _req = new RestRequest<>();

    public Builder(Class<T> responseClass) {
      _req.setResponseClass(responseClass);
    }

    /**
     * This constructor leaves the response class null until setResponseClass is called.
     */
    public Builder() {
    }

    public Builder<T> addCallback(NetworkCallback<T> callback) {
      _req.addCallback(callback);
      return this;
    }

    public Builder<T> addHeader(String headerName, String headerValue) {
      _req.addHeader(headerName, headerValue);
      return this;
    }

    public Builder<T> addParam(String paramName, String paramValue) {
      _req.addParam(paramName, paramValue);
      return this;
    }

    public RestRequest<T> build() {
      return _req;
    }

    public Builder<T> setAllowUnsecuredRedirect(boolean allowUnsecuredRedirect) {
      _req.setAllowUnsecuredRedirect(allowUnsecuredRedirect);
      return this;
    }

    public Builder<T> setAuthRequired(boolean isAuthRequired) {
      _req.setAuthRequired(isAuthRequired);
      return this;
    }

    public Builder<T> setBaseUrl(String baseUrl) {
      _req.setBaseUrl(baseUrl);
      return this;
    }

    public Builder<T> setBodyStr(String bodyStr) {
      _req.setBody(bodyStr);
      return this;
    }

    public Builder<T> setBodyStream(InputStream bodyStream) {
      _req.setBodyStream(bodyStream);
      return this;
    }

    public Builder<T> setCallbacks(Stack<NetworkCallback<T>> callbacks) {
      // Clears and refills the request's own stack, so earlier callbacks are dropped. A null stack
      // throws from addAll after the clear has already run.
      _req.getCallbacks().clear();
      _req.getCallbacks().addAll(callbacks);
      return this;
    }

    public Builder<T> setCommand(int command) {
      _req.setCommand(command);
      return this;
    }

    public Builder<T> setDebuggable(boolean debuggable) {
      _req.setDebuggable(debuggable);
      return this;
    }

    public Builder<T> setExtra(Object extra) {
      _req.setExtra(extra);
      return this;
    }

    public Builder<T> setFollowRedirect(boolean followRedirect) {
      _req.setFollowRedirect(followRedirect);
      return this;
    }

    public Builder<T> setHeaders(HashMap<String, String> headers) {
      // Same clear-then-fill pattern as setCallbacks. A null map throws after the existing headers
      // have been removed.
      _req.getHeaders().clear();
      _req.getHeaders().putAll(headers);
      return this;
    }

    public Builder<T> setHttpMethod(String httpMethod) {
      // Writes the field directly, because RestRequest has no public setter for the HTTP method or
      // for the JSON object body.
      _req._httpMethod = httpMethod;
      return this;
    }

    public Builder<T> setJsonObjectBody(Object jsonObjectBody) {
      _req._jsonObjectBody = jsonObjectBody;
      return this;
    }

    public Builder<T> setParams(HashMap<String, String> params) {
      _req.setParams(params);
      return this;
    }

    public Builder<T> setProgressListener(RequestProgressListener progressListener) {
      _req.setProgressListener(progressListener);
      return this;
    }

    public Builder<T> setRawBody(byte[] body) {
      // Does the same as RestRequest.setBody(byte[]): the array is wrapped, not copied.
      _req.setBodyStream(new ByteArrayInputStream(body));
      return this;
    }

    public Builder<T> setRequestTimeoutMilis(int reqTimeoutMilis) {
      _req.setRequestTimeoutMilis(reqTimeoutMilis);
      return this;
    }

    public Builder<T> setResUrl(String resUrl) {
      _req.setResUrl(resUrl);
      return this;
    }

    public Builder<T> setResponseClass(Class<T> responseClass) {
      _req.setResponseClass(responseClass);
      return this;
    }

    public Builder<T> setRetries(int numberOfRetries) {
      _req.setRetriesCount(numberOfRetries);
      return this;
    }

    public Builder<T> setRetryTimeout(int retryTimeout) {
      // Clamps here and again in setRetryTimeout, so -3 becomes 0 either way.
      retryTimeout = retryTimeout < 0 ? 0 : retryTimeout;
      _req.setRetryTimeout(retryTimeout);
      return this;
    }

    public Builder<T> setUrlEncoded(boolean urlEncoded) {
      _req.setUrlEncoded(urlEncoded);
      return this;
    }
  }


}
