// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.Ad); no network, no ads served.
package com.facebook.ads;

/**
 * An ad unit that can be loaded; the app only passes it back through AdListener.
 */
public interface Ad {
}
