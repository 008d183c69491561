// Stand-in for the ad service Google Mobile Ads (com.google.android.gms.ads): plain, no network;
// an ad request.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
