/*
 * A WebView subclass that, when the back key arrives before the input method sees it, runs a
 * script to blur the page's focused element, so a focused field loses focus as the keyboard
 * closes. The four constructors only forward to WebView.
 */
package com.ak;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ak.meinTRAINMain.MeinMainView;

public class CustomWebView extends WebView {

    @SuppressLint("NewApi")
    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The script is loaded into the static MeinMainView.Main, not into this instance.
            MeinMainView.Main.loadUrl("javascript:(function() { document.activeElement.blur(); })();");
        }
        // The superclass result is returned, so the back key is still handled normally after the
        // blur.
        return super.onKeyPreIme(keyCode, event);
    }
}
