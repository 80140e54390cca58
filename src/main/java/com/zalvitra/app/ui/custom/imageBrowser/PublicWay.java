package com.zalvitra.app.ui.custom.imageBrowser;

public class PublicWay {
    /**
     * A static and mutable value, so any change is seen by every screen that reads it.
     */
    public static int num = 9;// max number of pictures that can be selected
}
