/*
 * Four mutable static switches, all starting true, shared by every reader in the process.
 */
package com.calrelio.hbapps.weather.forecast.weather;

/**
 * Which ad layouts the home pages show.
 */
public class AdConfig {
    public static boolean adsTwoVisible = true;
    public static boolean nativeHomeVisible = true;
    public static boolean nativeAdEnabled = true;
    public static boolean bottomAdEnabled = true;
}
