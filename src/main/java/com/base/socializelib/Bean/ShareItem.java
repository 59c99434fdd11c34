/*
 * Plain mutable holder for one share-panel entry. It has three string fields that are set and read
 * through getters and setters, with no validation, and each field stays null until it is set.
 */
package com.base.socializelib.Bean;

/**
 * 分享面板中的一项：图标地址、名称、平台类型
 */
public class ShareItem {
    private String bitmap;
    private String textContent;
    private String type;

    public String getBitmap() {
        return bitmap;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
