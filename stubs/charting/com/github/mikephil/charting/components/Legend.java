// Stands in for MPAndroidChart's Legend, which the package registries here don't serve.
package com.github.mikephil.charting.components;

/** Kept only as a flag; the stand-in charts draw no legend. */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
