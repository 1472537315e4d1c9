/*
 * An ImageView subclass that adds only the two constructors, so it draws and behaves exactly as a
 * plain ImageView.
 */
package com.calrelio.hbapps.weather.forecast.weather.kenburnsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The lock screen's background image.
 */
public class KenBurnsView extends ImageView {
    public KenBurnsView(Context context) {
        super(context);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
