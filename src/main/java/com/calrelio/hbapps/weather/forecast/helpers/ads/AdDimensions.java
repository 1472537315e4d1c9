/*
 * Two shared static ad heights in dp, zero until assigned.
 */
package com.calrelio.hbapps.weather.forecast.helpers.ads;

/** Ad heights in dp, set by MainActivity from the screen width. */
public class AdDimensions {
    public static int adHeight;
    public static int defaultAdHeight;
}
