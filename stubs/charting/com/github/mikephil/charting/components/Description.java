// Stands in for MPAndroidChart's Description, which the package registries here don't serve.
package com.github.mikephil.charting.components;

/** Kept only as a flag; the stand-in charts draw no description. */
public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
