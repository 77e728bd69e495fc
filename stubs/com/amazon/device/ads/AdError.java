// Stand-in for Amazon Mobile Ads: the only error here is "no fill".
package com.amazon.device.ads;

public class AdError {
    public String getMessage() {
        return "NO_FILL: no ad network here";
    }
}
