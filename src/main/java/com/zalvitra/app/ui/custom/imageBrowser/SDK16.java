/*
 * Forwards a Runnable to View.postOnAnimation, an API level 16 call, and is marked with TargetApi.
 */
package com.zalvitra.app.ui.custom.imageBrowser;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation (View v, Runnable r) {
        v.postOnAnimation(r);
    }
}
