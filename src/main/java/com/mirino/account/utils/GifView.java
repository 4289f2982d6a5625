/*
 * A bare View with only the inflation constructor, so layout XML can declare it; it adds no
 * drawing of its own.
 */
package com.mirino.account.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loading indicator of the account screen and the paywall popup. It shows as the plain
 * placeholder that its layouts give it.
 */
public class GifView extends View {

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
