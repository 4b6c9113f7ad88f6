package com.facebook.ads.internal.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory of the HTTP client's pool: numbered daemon threads, so pending requests never keep
 * the process alive.
 */
public class DaemonThreadFactory implements ThreadFactory {
   /**
    * Counting starts at 1, so threads are named ads-http-1, ads-http-2, and so on.
    */
   private final AtomicInteger threadNumber = new AtomicInteger(1);

   public Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable, "ads-http-" + threadNumber.getAndIncrement());
      thread.setDaemon(true);
      return thread;
   }
}
