package com.facebook.ads.internal.dto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's identity as the HTTP client reports it: the app bundle (package name), the app version
 * name and the app build (version code). They are read from the first Context passed to
 * load(Context) and stay empty until then.
 */
public class AppInfo {
   public static String appBundle = "";
   public static String appVersion = "";
   public static String appBuild = "";
   /**
    * Set once at the end of the first load(), so later calls keep the first Context's values.
    */
   private static boolean loaded;

   public static synchronized void load(Context context) {
      if(loaded) {
         return;
      }

      appBundle = context.getPackageName();
      try {
         PackageInfo info = context.getPackageManager().getPackageInfo(appBundle, 0);
         appVersion = info.versionName != null ? info.versionName : "";
         // versionCode is an int, so a code of 7 becomes appBuild "7".
         appBuild = String.valueOf(info.versionCode);
      } catch (PackageManager.NameNotFoundException ignored) {
      }

      // Set even when the package lookup failed, so the lookup is not retried and both version
      // fields stay empty.
      loaded = true;
   }
}
