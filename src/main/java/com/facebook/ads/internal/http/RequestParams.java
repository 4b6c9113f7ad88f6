package com.facebook.ads.internal.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request parameters, kept in the order they are put; toEntity() turns them into the form-encoded
 * (UTF-8) body of a POST.
 */
public class RequestParams {
   private final List<NameValuePair> params = new ArrayList<NameValuePair>();

   public RequestParams put(String key, String value) {
      // Duplicate keys are kept. put("n","1").put("n","2") sends "n=1&n=2".
      this.params.add(new BasicNameValuePair(key, value));
      return this;
   }

   public HttpEntity toEntity() {
      try {
         // Spaces become "+", e.g. "Well begun" gives "Well+begun". With no params the body is
         // empty.
         return new UrlEncodedFormEntity(this.params, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         // Every Java platform must support UTF-8, so this is not expected to happen.
         throw new IllegalStateException(e);
      }
   }
}
