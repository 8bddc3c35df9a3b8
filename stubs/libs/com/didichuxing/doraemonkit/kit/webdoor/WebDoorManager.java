// Stand-in for DoraemonKit (com.didichuxing.doraemonkit:doraemonkit): keeps the web door callback;
// openUrl hands it a URL as the kit's URL box does.
package com.didichuxing.doraemonkit.kit.webdoor;

import android.content.Context;

public class WebDoorManager {
    private static final WebDoorManager INSTANCE = new WebDoorManager();
    private WebDoorCallback callback;

    public interface WebDoorCallback {
        void overrideUrlLoading(Context context, String url);
    }

    public static WebDoorManager getInstance() {
        return INSTANCE;
    }

    public void setWebDoorCallback(WebDoorCallback callback) {
        this.callback = callback;
    }

    public void openUrl(Context context, String url) {
        if (callback != null) callback.overrideUrlLoading(context, url);
    }
}
