/*
 * Marker interface for views backed by an activity; it adds nothing to BaseView.
 */
package com.calrelio.hbapps.weather.forecast.base;

public interface ActivityView extends BaseView {
}
