// Stand-in for Amazon Mobile Ads: empty targeting options.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
