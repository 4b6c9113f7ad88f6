package com.facebook.ads.internal.dto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's identity as the HTTP client reports it: d is the app bundle (package name), f_2 the
 * app version name and g_2 the app build (version code). They are read from the first Context
 * passed to a(Context) and stay empty until then.
 */
public class e {
   public static String d = "";
   public static String f_2 = "";
   public static String g_2 = "";
   private static boolean loaded;

   public static synchronized void a(Context context) {
      if(loaded) {
         return;
      }

      d = context.getPackageName();
      try {
         PackageInfo info = context.getPackageManager().getPackageInfo(d, 0);
         f_2 = info.versionName != null ? info.versionName : "";
         g_2 = String.valueOf(info.versionCode);
      } catch (PackageManager.NameNotFoundException ignored) {
         ;
      }

      loaded = true;
   }
}
