/*
 * Base class for custom frame-layout widgets. When it is built with a BaseActivity as context, it
 * keeps that activity and calls its onViewAttached hook; otherwise getBaseActivity returns null.
 * Subclasses supply loadData.
 */
package com.calrelio.hbapps.weather.forecast.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameLayout extends FrameLayout implements WidgetView {
    private BaseActivity baseActivity;

    public BaseFrameLayout(Context context) {
        super(context);

        resolveActivity(context);
    }

    private void resolveActivity(Context context) {
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
            baseActivity.onViewAttached();
        }
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    protected abstract void loadData();

}
