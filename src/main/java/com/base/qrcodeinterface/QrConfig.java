/*
 * Holds the look and gallery options for a QR scan. Callers chain Builder setters, and build
 * copies the chosen values into a fresh QrConfig, whose public fields can still be changed
 * afterwards.
 */
package com.base.qrcodeinterface;

import android.graphics.Color;

import java.io.Serializable;

public class QrConfig implements Serializable {

    /**
     * 提示语,eg. 将二维码放入框内，即可自动扫描
     */
    public String tipsText;

    /**
     * 四个角的颜色
     */
    public int cornerColor;

    /**
     * 扫描线条的颜色
     */
    public int scanLineColor;

    // 是否禁用从相册识别
    public boolean disabledGallery;

    /**
     * Private, so instances come only from Builder.build.
     */
    private QrConfig() {
    }

    public static class Builder {

        private String tipsText = "将二维码放入框内，即可自动扫描";
        private int cornerColor = Color.WHITE;
        /**
         * parseColor reads this as #AARRGGBB, so the leading FF makes the default line colour
         * fully opaque.
         */
        private int scanLineColor = Color.parseColor("#FF00AEEC");
        /**
         * Defaults to false, so gallery recognition stays on unless setDisabledGallery(true) is
         * called.
         */
        private boolean disabledGallery;

        /**
         * 提示语,eg. 将二维码放入框内，即可自动扫描
         */
        public Builder setTipsText(String tipsText) {
            this.tipsText = tipsText;
            return this;
        }

        /**
         * 设置四个角的颜色
         */
        public Builder setCornerColor(int cornerColor) {
            this.cornerColor = cornerColor;
            return this;
        }

        /**
         * 设置扫描线条的颜色
         */
        public Builder setScanLineColor(int scanLineColor) {
            this.scanLineColor = scanLineColor;
            return this;
        }

        /**
         * 是否禁用从相册识别
         */
        public Builder setDisabledGallery(boolean disabledGallery) {
            this.disabledGallery = disabledGallery;
            return this;
        }

        /**
         * Each call creates a new object, so one Builder can produce several configs, and later
         * setter calls leave configs that were already built unchanged.
         */
        public QrConfig build() {
            QrConfig qrCodeOption = new QrConfig();
            qrCodeOption.tipsText = tipsText;
            qrCodeOption.cornerColor = cornerColor;
            qrCodeOption.scanLineColor = scanLineColor;
            qrCodeOption.disabledGallery = disabledGallery;
            return qrCodeOption;
        }
    }
}
