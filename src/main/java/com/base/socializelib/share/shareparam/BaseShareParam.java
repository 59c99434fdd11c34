/*
 * Mutable share content made of three nullable strings. ShareTransitHandler treats an empty
 * targetUrl like a missing one and joins the non-empty fields into the text it sends to other
 * apps.
 */
package com.base.socializelib.share.shareparam;

/**
 * 分享内容：有 targetUrl 时分享网页，否则分享文字
 */
public class BaseShareParam {
    private String title;
    private String content;
    private String targetUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
