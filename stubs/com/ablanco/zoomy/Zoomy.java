/*
 * Here the pinch scales the target view itself, never below its own size, and the fingers move
 * nothing; the Zoomy library instead pinches and drags a copy of the view drawn over the window.
 */
package com.ablanco.zoomy;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Stand-in for the Zoomy library (not served): a registered view grows with a two-finger pinch
 * and goes back to its own size when the fingers leave it.
 */
public class Zoomy {

    private static ZoomyConfig defaultConfig = new ZoomyConfig();

    public static void setDefaultConfig(ZoomyConfig config) {
        defaultConfig = config;
    }

    public static class Builder {

        private final Activity activity;
        private View target;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder target(View target) {
            this.target = target;
            return this;
        }

        public void register() {
            final View view = target;
            final ZoomyConfig config = defaultConfig;
            final ScaleGestureDetector detector = new ScaleGestureDetector(activity,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            float scale = Math.max(1f, view.getScaleX() * detector.getScaleFactor());
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                            return true;
                        }
                    });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    detector.onTouchEvent(event);
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        if (config.zoomAnimationEnabled) {
                            v.animate().scaleX(1f).scaleY(1f);
                        } else {
                            v.setScaleX(1f);
                            v.setScaleY(1f);
                        }
                    }
                    return true;
                }
            });
        }
    }
}
