/*
 * Root marker interface for views; it declares no methods.
 */
package com.calrelio.hbapps.weather.forecast.base;

public interface BaseView {

}
