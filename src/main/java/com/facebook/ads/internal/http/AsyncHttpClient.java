/*
 * Sends HTTP POST requests in the background through one pooled Apache HttpClient per instance,
 * with 10-second timeouts, a composed User-Agent and gzip handling. post wraps the optional body
 * in an HttpPost and passes it to sendRequest. sendRequest submits an AsyncHttpRequest to a static
 * cached daemon thread pool that every instance shares, and files the resulting Future under this
 * instance's context. cancelRequests later cancels whatever futures for that context are still
 * reachable. Two interceptors run on every request: one adds headers on the way out, the other
 * swaps gzip-encoded response bodies for a decompressing wrapper.
 */
package com.facebook.ads.internal.http;

import android.content.Context;

import com.facebook.ads.internal.AdEnvironment;
import com.facebook.ads.internal.dto.AppInfo;
import com.facebook.ads.internal.util.DaemonThreadFactory;
import com.facebook.ads.internal.util.HttpsSupport;
import com.facebook.ads.internal.util.TlsSocketFactory;
import com.facebook.ads.internal.util.UserAgent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class AsyncHttpClient {
   /**
    * Declared before the static block so that it is already assigned when the pool is built from
    * it, because static initializers run in textual order.
    */
   private static final DaemonThreadFactory threadFactory = new DaemonThreadFactory();
   /**
    * Cached pool: it starts threads on demand and reuses idle ones, so there is no cap on how many
    * requests run at once.
    */
   private static final ThreadPoolExecutor threadPool;
   private Context context;
   private final DefaultHttpClient httpClient;
   /**
    * Keys are held weakly by the WeakHashMap. Each list holds its futures through weak references,
    * so finished futures can be collected while still listed.
    */
   private final Map<Context, List<WeakReference<Future<?>>>> requestMap;
   /**
    * The request interceptor reads this map on every request and adds each entry as a header.
    */
   private final Map<String, String> extraHeaders;


   public AsyncHttpClient(Context context, AdEnvironment environment) {
      this.context = context;
      BasicHttpParams httpParams = new BasicHttpParams();
      httpParams.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
      // Wait of up to 10,000 ms for a free pooled connection. The pool allows 100 connections per
      // route and 100 in total.
      ConnManagerParams.setTimeout(httpParams, 10000L);
      ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(100));
      ConnManagerParams.setMaxTotalConnections(httpParams, 100);
      // Read and connect timeouts are both 10,000 ms.
      HttpConnectionParams.setSoTimeout(httpParams, 10000);
      HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
      HttpConnectionParams.setTcpNoDelay(httpParams, true);
      HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
      // Built from the prefix, an SDK tag, then bundle, app version, build and the default locale
      // (for example "en_US") in parentheses.
      HttpProtocolParams.setUserAgent(httpParams, UserAgent.prefix(context, environment) + " FacebookADsSDK/4.1.2 (AB/" + AppInfo.appBundle + ";AV/" + AppInfo.appVersion + ";BV/" + AppInfo.appBuild + ";LC/" + Locale.getDefault().toString() + ")");
      HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
      SchemeRegistry supportedSchemes = new SchemeRegistry();
      supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      // When HttpsSupport.usesOwnSocketFactory() is true, https is registered through
      // registerHttpsScheme(params, registry). Otherwise the default SSL socket factory is used on
      // port 443.
      if(HttpsSupport.usesOwnSocketFactory()) {
         this.registerHttpsScheme(httpParams, supportedSchemes);
      } else {
         supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
      }

      // The thread-safe manager lets the pool threads share this one client at the same time.
      ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
      this.httpClient = new DefaultHttpClient(manager, httpParams);
      this.httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
         public void process(HttpRequest request, HttpContext context) {
            // gzip is requested only when the caller has not already set Accept-Encoding.
            if(!request.containsHeader("Accept-Encoding")) {
               request.addHeader("Accept-Encoding", "gzip");
            }

            // The field is read when the request is sent, not when the interceptor is created, so
            // it sees the map assigned at the end of the constructor.
            for(String header : extraHeaders.keySet()) {
               request.addHeader(header, extraHeaders.get(header));
            }

         }
      });
      this.httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
         public void process(HttpResponse response, HttpContext context) {
            HttpEntity entity = response.getEntity();
            if(entity != null) {
               Header ceheader = entity.getContentEncoding();
               if(ceheader != null) {
                  // Content-Encoding may list several codings. Any element named gzip, compared
                  // case-insensitively (so "GZIP" also matches), triggers the wrap.
                  for(HeaderElement codec : ceheader.getElements()) {
                     if(codec.getName().equalsIgnoreCase("gzip")) {
                        // The return stops after the first match, so the body is wrapped once at
                        // most.
                        response.setEntity(new GzipEntity(response.getEntity()));
                        return;
                     }
                  }
               }
            }

         }
      });
      this.requestMap = new WeakHashMap<>();
      this.extraHeaders = new HashMap<>();
   }

   private HttpEntity paramsToEntity(RequestParams param) {
      // Null params give a null entity, which addEntityToRequest skips, so the POST goes out with
      // no body.
      return param != null?param.toEntity():null;
   }

   private HttpEntityEnclosingRequestBase addEntityToRequest(HttpEntityEnclosingRequestBase request, HttpEntity entity) {
      if(entity != null) {
         request.setEntity(entity);
      }

      return request;
   }

   /**
    * Loads an empty keystore of the default type (load with nulls creates it empty) and builds the
    * TLS factory from it with browser-compatible hostname checks. The UTF-8 content charset is set
    * only on this path. If any step throws, the exception is dropped and the registry is left with
    * no https scheme.
    */
   private void registerHttpsScheme(BasicHttpParams params, SchemeRegistry registry) {
      try {
         KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
         keyStore.load(null, null);
         TlsSocketFactory sslSocketFactory = new TlsSocketFactory(keyStore);
         sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
         HttpProtocolParams.setContentCharset(params, "UTF-8");
         registry.register(new Scheme("https", sslSocketFactory, 443));
      } catch (Exception ignored) {
      }

   }

   public void post(String url, RequestParams param, ResponseHandler handler) {
      // The content type is passed as null, so sendRequest adds no Content-Type header of its own.
      this.post(url, this.paramsToEntity(param), null, handler);
   }

   public void post(String url, HttpEntity entity, String contentType, ResponseHandler handler) {
      this.sendRequest(this.httpClient, this.addEntityToRequest(new HttpPost(url), entity), contentType, handler);
   }

   protected void sendRequest(DefaultHttpClient client, HttpUriRequest uriRequest, String contentType, ResponseHandler handler) {
      if(contentType != null) {
         uriRequest.addHeader("Content-Type", contentType);
      }

      // Each request gets its own synchronized context, so requests do not share per-execution
      // attributes.
      SyncBasicHttpContext httpContext = new SyncBasicHttpContext(new BasicHttpContext());
      // submit returns as soon as the task is queued, so the caller never waits for the network.
      Future<?> request = threadPool.submit(new AsyncHttpRequest(client, httpContext, uriRequest, handler));
      // The future is filed under this.context, and a list is created on first use.
      List<WeakReference<Future<?>>> requestList = this.requestMap.get(this.context);
      if(requestList == null) {
         requestList = new LinkedList<>();
         this.requestMap.put(this.context, requestList);
      }

      // Lists only grow here; they are dropped only when cancelRequests removes the whole entry
      // for the context.
      requestList.add(new WeakReference<>(request));
   }

   /**
    * Cancels every tracked future for this.context whose reference is still live. The list is removed
    * afterwards, even if nothing was cancelled.
    */
   public void cancelRequests(boolean mayInterruptIfRunning) {
      List<WeakReference<Future<?>>> requestList = this.requestMap.get(this.context);
      if(requestList != null) {
         for(WeakReference<Future<?>> requestRef : requestList) {
            Future<?> request = requestRef.get();
            if(request != null) {
               request.cancel(mayInterruptIfRunning);
            }
         }
      }

      this.requestMap.remove(this.context);
   }

   static {
      // The cast holds because Executors.newCachedThreadPool returns a ThreadPoolExecutor.
      threadPool = (ThreadPoolExecutor)Executors.newCachedThreadPool(threadFactory);
   }

   /**
    * Decompresses lazily: each getContent call wraps a fresh stream from the wrapped entity in a
    * GZIPInputStream.
    */
   private static class GzipEntity extends HttpEntityWrapper {
      public GzipEntity(HttpEntity entity) {
         super(entity);
      }

      public InputStream getContent() throws IOException {
         return new GZIPInputStream(this.wrappedEntity.getContent());
      }

      public long getContentLength() {
         // The length is reported as unknown (-1) because the original length describes the
         // compressed bytes, not the decompressed ones.
         return -1L;
      }
   }
}
