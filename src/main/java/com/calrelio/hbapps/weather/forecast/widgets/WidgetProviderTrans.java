/*
 * An app widget provider with no overrides; it inherits all of AppWidgetProvider's broadcast
 * handling unchanged.
 */
package com.calrelio.hbapps.weather.forecast.widgets;

import android.appwidget.AppWidgetProvider;

public class WidgetProviderTrans extends AppWidgetProvider {
}
