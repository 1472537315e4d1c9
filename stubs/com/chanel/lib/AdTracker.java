// Stand-in for the maker's ad-tracking library: there is nothing to track.
package com.chanel.lib;

import android.content.Context;

public class AdTracker {
    public static void init(Context context) {
    }
}
