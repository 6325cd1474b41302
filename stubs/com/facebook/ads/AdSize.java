// Stand-in for the Audience Network SDK's banner sizes, which can't be had here.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
