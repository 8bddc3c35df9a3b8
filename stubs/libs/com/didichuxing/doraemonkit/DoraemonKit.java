// Stand-in for DoraemonKit (com.didichuxing.doraemonkit:doraemonkit): install and the web door callback.
package com.didichuxing.doraemonkit;

import android.app.Application;

import com.didichuxing.doraemonkit.kit.webdoor.WebDoorManager;

public class DoraemonKit {
    /**
     * Does nothing here; DoraemonKit's install sets up its floating tool panel.
     */
    public static void install(Application app) {
    }

    public static void setWebDoorCallback(WebDoorManager.WebDoorCallback callback) {
        WebDoorManager.getInstance().setWebDoorCallback(callback);
    }
}
