/*
 * Marker interface for widget-level views; it adds nothing to ActivityView.
 */
package com.calrelio.hbapps.weather.forecast.base;

public interface WidgetView extends ActivityView {
}
