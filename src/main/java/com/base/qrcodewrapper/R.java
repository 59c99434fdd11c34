package com.base.qrcodewrapper;

public final class R {

    public static final class style {
        public static final int qr_style_DialogFullScreen = com.obratix.android.proxy.R.style.qr_style_DialogFullScreen;
        public static final int qrcode_notAnimation = com.obratix.android.proxy.R.style.qrcode_notAnimation;
        public static final int qrcode_style_customDialog = com.obratix.android.proxy.R.style.qrcode_style_customDialog;
    }

    public static final class layout {
        public static final int qr_capture = com.obratix.android.proxy.R.layout.qr_capture;
    }

    public static final class id {
        public static final int iv_qr_title_back = com.obratix.android.proxy.R.id.iv_qr_title_back;
        public static final int layout_qr_gallery_land = com.obratix.android.proxy.R.id.layout_qr_gallery_land;
        public static final int layout_qr_gallery_vert = com.obratix.android.proxy.R.id.layout_qr_gallery_vert;
        public static final int layout_qr_titlebar = com.obratix.android.proxy.R.id.layout_qr_titlebar;
        public static final int viewfinderView = com.obratix.android.proxy.R.id.viewfinderView;
    }

    public static final class drawable {
        public static final int qr_arrow_left = com.obratix.android.proxy.R.drawable.qr_arrow_left;
        public static final int qr_corner20_1affffff = com.obratix.android.proxy.R.drawable.qr_corner20_1affffff;
        public static final int qr_image_line = com.obratix.android.proxy.R.drawable.qr_image_line;
    }
}
