package com.d.a;

import android.content.Context;

/**
 * Stand-in for an image-loader library known here only by its shrunk name: the app builds one per
 * Application and calls nothing on it.
 */
public class f {

    public f(Context context) {
    }
}
