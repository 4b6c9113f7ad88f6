package com.facebook.ads.internal.util;

import android.os.Build;

/**
 * Whether https goes through the client's own socket factory (TlsSocketFactory): from Gingerbread
 * (API 9) on, where an SSLContext-made factory can stand in for the platform's; older platforms
 * keep the default one.
 */
public class HttpsSupport {
   public static boolean usesOwnSocketFactory() {
      // SDK_INT 9 and above returns true. At 8 and below, https uses the default factory.
      return Build.VERSION.SDK_INT >= 9;
   }
}
