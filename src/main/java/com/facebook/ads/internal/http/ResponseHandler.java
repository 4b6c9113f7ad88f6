package com.facebook.ads.internal.http;

/**
 * Receives the outcome of a request made through the HTTP client, on the request's pool thread:
 * onSuccess(status, body) when the server answered (the body already gunzipped), onFailure(error)
 * when the request failed. A cancelled request calls neither.
 */
public interface ResponseHandler {
   /**
    * statusCode is whatever the server sent, 4xx and 5xx included. body is null when the response
    * has none.
    */
   void onSuccess(int statusCode, String body);

   void onFailure(Throwable error);
}
