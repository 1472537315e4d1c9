// Stand-in for the Play-services ads API: an ad request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** No ad ever fills, so every load reports this code. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
