/*
 * Holds one view reference between attachView and detachView; getView returns null whenever no
 * view is attached.
 */
package com.calrelio.hbapps.weather.forecast.base;

public abstract class BasePresenter<V extends BaseView> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
