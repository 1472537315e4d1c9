// Stand-in for MPAndroidChart's chart component (description, legend, axes): can be switched off.
package com.github.mikephil.charting.components;

public class ComponentBase {
    protected boolean enabled = true;

    /** setEnabled */
    public void d(boolean enabled) {
        this.enabled = enabled;
    }
}
