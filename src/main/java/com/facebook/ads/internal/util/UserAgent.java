package com.facebook.ads.internal.util;

import android.content.Context;
import android.os.Build;

import com.facebook.ads.internal.AdEnvironment;
import com.facebook.ads.internal.dto.AppInfo;

/**
 * Builds the leading part of the HTTP client's User-Agent: the platform's own agent (or one made
 * from the Android release and device when the platform gives none) and the environment's name.
 * It also loads the app identity (AppInfo) that the rest of the User-Agent reads.
 */
public class UserAgent {
   public static String prefix(Context context, AdEnvironment environment) {
      // Loaded here so the caller can read AppInfo's fields right after this returns.
      AppInfo.load(context);
      String agent = System.getProperty("http.agent");
      if(agent == null || agent.length() == 0) {
         // The fallback is built from the device: "Android <release>; <model> Build/<id>".
         agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
      }

      // Example: "<agent> [PRODUCTION]".
      return agent + " [" + environment.name() + "]";
   }
}
