/*
 * Stand-in for the Facebook Audience Network SDK (its dependencies don't resolve here): an ad.
 */
package com.facebook.ads;

public interface Ad {
}
