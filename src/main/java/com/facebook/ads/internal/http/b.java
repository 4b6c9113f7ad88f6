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
class b implements Runnable {
   private final AbstractHttpClient a;
   private final HttpContext b;
   private final HttpUriRequest c;
   private final c d;

   b(AbstractHttpClient client, HttpContext context, HttpUriRequest request, c handler) {
      this.a = client;
      this.b = context;
      this.c = request;
      this.d = handler;
   }

   public void run() {
      try {
         HttpResponse response = this.a.execute(this.c, this.b);
         HttpEntity entity = response.getEntity();
         String body = entity != null ? EntityUtils.toString(entity, "UTF-8") : null;
         if(!Thread.currentThread().isInterrupted()) {
            this.d.a(response.getStatusLine().getStatusCode(), body);
         }
      } catch (Exception e) {
         if(!Thread.currentThread().isInterrupted()) {
            this.d.a(e);
         }
      }
   }
}
