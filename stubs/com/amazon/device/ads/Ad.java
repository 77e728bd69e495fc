// Stand-in for Amazon Mobile Ads: the ad that listeners are told about.
package com.amazon.device.ads;

public interface Ad {
}
