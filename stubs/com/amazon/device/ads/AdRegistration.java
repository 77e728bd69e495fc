// Stand-in for Amazon Mobile Ads: no ad network here; registration does nothing.
package com.amazon.device.ads;

public class AdRegistration {
    public static void enableTesting(boolean enable) {
    }

    public static void enableLogging(boolean enable) {
    }

    public static void setAppKey(String appKey) {
    }
}
