// Stand-in for the Facebook Audience Network Ad interface (SDK not available); marks an ad unit.
package com.facebook.ads;

public interface Ad {
}
