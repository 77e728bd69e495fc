// Stand-in for Amazon Mobile Ads: properties of a loaded ad (none is ever loaded here).
package com.amazon.device.ads;

public class AdProperties {
}
