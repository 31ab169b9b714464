/*
 * Stand-in for the Facebook Audience Network SDK (its dependencies don't resolve here): an ad
 * error. The stand-in never reports one.
 */
package com.facebook.ads;

public class AdError {
}
