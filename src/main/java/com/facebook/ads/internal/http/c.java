package com.facebook.ads.internal.http;

/**
 * Receives the outcome of a request made through the HTTP client, on the request's pool thread:
 * a(status, body) when the server answered (the body already gunzipped), a(error) when the request
 * failed. A cancelled request calls neither.
 */
public interface c {
   void a(int statusCode, String body);

   void a(Throwable error);
}
