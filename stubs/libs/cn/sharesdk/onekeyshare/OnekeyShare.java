// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): shares the title, text and URL
// through Android's own share chooser instead of the ShareSDK platforms.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.Utils;

public class OnekeyShare {
    private String title, titleUrl, text, url;
    private Bitmap imageData;

    public void disableSSOWhenAuthorize() {
        // no third-party sign-on in the system chooser
    }

    public void setTitle(String title) { this.title = title; }
    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
    public void setText(String text) { this.text = text; }
    public void setImageData(Bitmap imageData) { this.imageData = imageData; }
    public void setUrl(String url) { this.url = url; }

    public void show(Context context) {
        if (context == null) context = Utils.getApp();
        String link = url != null && !url.isEmpty() ? url : titleUrl;
        String body = text == null ? "" : text;
        if (link != null && !link.isEmpty()) body = body.isEmpty() ? link : body + "\n" + link;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
