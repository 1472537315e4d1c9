package com.calrelio.hbapps.weather.forecast.models.weather;

/** One entry of hourly.data: the same fields as currently. */
public class DataHour extends Currently {
}
