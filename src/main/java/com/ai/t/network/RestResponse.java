/*
 * Pairs the outcome of a RestRequest with that request: the HTTP status code, the response object
 * of type T, and response headers, which start empty.
 */
package com.ai.t.network;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class RestResponse<T> {

  protected HashMap<String, String> _headers;
  protected T _responseObj;
  protected RestRequest _req;
  protected int _statusCode;

  public RestResponse(RestRequest req, int statusCode, T responseObj) {
    this._responseObj = responseObj;
    this._req = req;
    this._statusCode = statusCode;
    this._headers = new HashMap<>();
  }

  public void addHeader(String headerName, String headerValue) {
    _headers.put(headerName, headerValue);
  }

  public String getHeaderValue(String headerName) {
    return _headers.get(headerName);
  }

  public void setHeaders(Map<String, String> headers) {
    // Copies the given map and replaces any headers added before; changing the caller's map later
    // does not affect this response.
    _headers = new HashMap<>(headers);
  }

  public RestRequest getReq() {
    return _req;
  }

  public T getResponseObj() {
    return _responseObj;
  }

  public int getStatusCode() {
    return _statusCode;
  }

  public void setResponseObj(T responseObj){
    this._responseObj = responseObj;
  }
}
