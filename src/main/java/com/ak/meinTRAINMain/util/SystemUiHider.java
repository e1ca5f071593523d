/*
 * Hides the system UI through one view. hide() applies a flag set that is fixed when the object is
 * built. After setup(), every visibility change the system reports becomes a visible or hidden
 * callback. The callback reads the listener field each time, so the listener may be set before or
 * after setup().
 */
package com.ak.meinTRAINMain.util;

import android.app.Activity;
import android.view.View;

/**
 * Hides the system UI through the anchor view's system-UI visibility: the status bar always, the
 * navigation bar where the flags ask for it.
 */
public class SystemUiHider {

    private static final int FLAG_HIDE_NAVIGATION = 0x2;

    private final View anchorView;
    private final int hideFlags;
    private OnVisibilityChangeListener listener;

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    private SystemUiHider(View anchorView, int flags) {
        this.anchorView = anchorView;
        // Fullscreen is always in the set; navigation hiding joins only when the caller's flags
        // include bit 0x2.
        this.hideFlags = View.SYSTEM_UI_FLAG_FULLSCREEN
                | ((flags & FLAG_HIDE_NAVIGATION) != 0 ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0);
    }

    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHider(anchorView, flags);
    }

    public void setup() {
        anchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (listener != null) {
                    // Counts as visible only when no flag of the hide set is still in effect.
                    listener.onVisibilityChange((visibility & hideFlags) == 0);
                }
            }
        });
    }

    public void hide() {
        anchorView.setSystemUiVisibility(hideFlags);
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        this.listener = listener;
    }
}
