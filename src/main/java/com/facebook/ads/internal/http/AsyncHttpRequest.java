package com.facebook.ads.internal.http;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * One request of the HTTP client, run on its pool: executes the request with the client and context
 * and hands the status and body, or the failure, to the handler, unless the request was cancelled
 * (its thread interrupted) meanwhile. A request cancelled before it starts never runs.
 */
class AsyncHttpRequest implements Runnable {
   private final AbstractHttpClient client;
   private final HttpContext context;
   private final HttpUriRequest request;
   private final ResponseHandler handler;

   AsyncHttpRequest(AbstractHttpClient client, HttpContext context, HttpUriRequest request, ResponseHandler handler) {
      this.client = client;
      this.context = context;
      this.request = request;
      this.handler = handler;
   }

   public void run() {
      try {
         HttpResponse response = this.client.execute(this.request, this.context);
         HttpEntity entity = response.getEntity();
         // The whole body is read here as UTF-8, after any gunzipping. The body is null when the
         // response has no entity.
         String body = entity != null ? EntityUtils.toString(entity, "UTF-8") : null;
         // The flag is checked after the read, so a request interrupted by cancelRequests(true)
         // during the read reports nothing.
         if(!Thread.currentThread().isInterrupted()) {
            this.handler.onSuccess(response.getStatusLine().getStatusCode(), body);
         }
      } catch (Exception e) {
         // An interrupted request often ends in an exception. The check keeps it from reaching
         // onFailure.
         if(!Thread.currentThread().isInterrupted()) {
            this.handler.onFailure(e);
         }
      }
   }
}
