package com.facebook.ads.internal.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request parameters, kept in the order they are put; a() turns them into the form-encoded
 * (UTF-8) body of a POST.
 */
public class d {
   private final List<NameValuePair> a = new ArrayList<NameValuePair>();

   public d a(String key, String value) {
      this.a.add(new BasicNameValuePair(key, value));
      return this;
   }

   public HttpEntity a() {
      try {
         return new UrlEncodedFormEntity(this.a, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException(e);
      }
   }
}
