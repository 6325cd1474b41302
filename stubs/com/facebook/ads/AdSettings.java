// Stand-in for the Audience Network SDK's settings, which can't be had here: it only lets the app's
// code run.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
