package com.facebook.ads.internal.util;

import android.content.Context;
import android.os.Build;

/**
 * Builds the leading part of the HTTP client's User-Agent: the platform's own agent (or one made
 * from the Android release and device when the platform gives none) and the environment's name.
 * It also loads the app identity (dto.e) that the rest of the User-Agent reads.
 */
public class h {
   public static String a(Context context, com.facebook.ads.internal.e environment) {
      com.facebook.ads.internal.dto.e.a(context);
      String agent = System.getProperty("http.agent");
      if(agent == null || agent.length() == 0) {
         agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
      }

      return agent + " [" + environment.name() + "]";
   }
}
