package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network's ad error, handed to onError when there is no ad.
 */
public class AdError {
}
