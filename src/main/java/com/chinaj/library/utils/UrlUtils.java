/*
 * Only the scheme and the encoded authority are kept, so the path, query and fragment are dropped.
 */
package com.chinaj.library.utils;

import android.net.Uri;

public class UrlUtils {
    /**
     * The root of a url: "http://host:port/path/" gives "http://host:port/".
     */
    public static String getDomain(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getEncodedAuthority() + "/";
    }
}
