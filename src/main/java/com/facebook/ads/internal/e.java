package com.facebook.ads.internal;

/**
 * The environment that the ads client runs in. Its name becomes part of the client's User-Agent
 * (see util.h).
 */
public enum e {
   PRODUCTION
}
