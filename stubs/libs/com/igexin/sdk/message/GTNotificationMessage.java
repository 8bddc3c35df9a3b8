// Stand-in for the Getui push SDK (com.getui:gtsdk): a notification message shown by the SDK.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private String title, content;

    /**
     * Write-only here; the SDK's message also has getTitle.
     */
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
