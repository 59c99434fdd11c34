/*
 * Carries one share request (title, text, link, large and small image, source and business codes)
 * as an object whose fields are all final. Values are gathered in the nested Builder and read back
 * through the getters. Each Builder setter stores one value and returns the builder, so calls can
 * be chained. build() passes the values held at that moment into a new ShareParam, so later setter
 * calls do not change objects built earlier. Any field never set stays null.
 */
package com.jalnovel.android.misc.ext.model;

import android.net.Uri;

/**
 * 分享内容
 */
public class ShareParam {
    /**
     * 标题
     */
    private final String title;
    /**
     * 内容
     */
    private final String content;
    /**
     * 跳转链接
     */
    private final Uri targetUri;
    /**
     * 图片 大图
     */
    private final ShareImage image;
    /**
     * 图片 小图
     */
    private final ShareImage thumbnail;
    /**
     * 来源
     */
    private final String from;
    /**
     * 业务码id
     */
    private final String shareBizId;
    /**
     * 分享业务码类型
     */
    private final String shareBizType;

    /**
     * Private, so instances come only from Builder.build(); no argument is checked, so nulls are
     * stored as given.
     */
    private ShareParam(String title, String content, Uri targetUri, ShareImage image, ShareImage thumbnail, String from, String shareBizId, String shareBizType) {
        this.title = title;
        this.content = content;
        this.targetUri = targetUri;
        this.image = image;
        this.thumbnail = thumbnail;
        this.from = from;
        this.shareBizId = shareBizId;
        this.shareBizType = shareBizType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public ShareImage getImage() {
        return image;
    }

    public ShareImage getThumbnail() {
        return thumbnail;
    }

    public String getFrom() {
        return from;
    }

    public String getShareBizId() {
        return shareBizId;
    }

    public String getShareBizType() {
        return shareBizType;
    }


    /**
     * Every field starts null; the explicit null on targetUri matches the default.
     */
    public static class Builder {
        /**
         * 标题
         */
        private String title;
        /**
         * 内容
         */
        private String content;
        /**
         * 跳转链接
         */
        private Uri targetUri = null;
        /**
         * Large image; thumbnail holds the small one. Both are stored as the given references, not
         * copied.
         */
        private ShareImage image;
        private ShareImage thumbnail;
        /**
         * 来源
         */
        private String from;
        /**
         * 业务码id
         */
        private String shareBizId;
        /**
         * 分享业务码类型
         */
        private String shareBizType;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Passing null is accepted and clears any earlier value.
         */
        public Builder setTargetUri(Uri targetUri) {
            this.targetUri = targetUri;
            return this;
        }

        public Builder setImage(ShareImage image) {
            this.image = image;
            return this;
        }

        public Builder setThumbnail(ShareImage thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public Builder setFrom(String from) {
            this.from = from;
            return this;
        }

        public Builder setShareBizId(String shareBizId) {
            this.shareBizId = shareBizId;
            return this;
        }

        public Builder setShareBizType(String shareBizType) {
            this.shareBizType = shareBizType;
            return this;
        }

        /**
         * Each call makes a new object: setTitle("A").build() followed by setTitle("B").build()
         * gives two objects, titled "A" and "B".
         */
        public ShareParam build() {
            return new ShareParam(title, content, targetUri, image, thumbnail, from, shareBizId, shareBizType);
        }
    }
}
