package com.ablanco.zoomy;

/**
 * Stand-in for the Zoomy library's settings (the library is not served): whether a zoomed view
 * animates back to its size when the pinch ends.
 */
public class ZoomyConfig {

    boolean zoomAnimationEnabled = true;

    public void setZoomAnimationEnabled(boolean enabled) {
        zoomAnimationEnabled = enabled;
    }
}
