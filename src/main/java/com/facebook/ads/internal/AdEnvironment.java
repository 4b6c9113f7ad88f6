package com.facebook.ads.internal;

/**
 * The environment that the ads client runs in. Its name becomes part of the client's User-Agent
 * (see UserAgent).
 */
public enum AdEnvironment {
   /**
    * The only constant. Its name() appears in square brackets in the User-Agent, e.g.
    * "[PRODUCTION]".
    */
   PRODUCTION
}
