// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): shares the title, text and URL
// through Android's own share chooser.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class OnekeyShare {
    private String title, titleUrl, text, url;

    /**
     * Does nothing here; ShareSDK's OnekeyShare uses this to turn off single sign-on through a
     * platform's own app when authorizing.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) { this.title = title; }
    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
    public void setText(String text) { this.text = text; }
    /** Not shared: the chooser gets text only. */
    public void setImageData(Bitmap imageData) { }
    public void setUrl(String url) { this.url = url; }

    public void show(Context context) {
        String link = url != null && !url.isEmpty() ? url : titleUrl;
        String body = text == null ? "" : text;
        if (link != null && !link.isEmpty()) body = body.isEmpty() ? link : body + "\n" + link;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(send, title));
    }
}
