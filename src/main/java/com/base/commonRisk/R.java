package com.base.commonRisk;

public final class R {

    private R() {
    }

    public static final class drawable {

        public static final int base_db_corner12_full = 2131165538;

        private drawable() {
        }
    }

    public static final class id {
        public static final int wv_gsc_risk = 2131232398;

        private id() {
        }
    }


    public static final class layout {

        public static final int gsc_activity_risk = 2131427592;

        private layout() {
        }
    }

    public static final class style {

        public static final int risk_notAnimation = 2131624394;

        public static final int risk_style_customDialog = 2131624395;

        private style() {
        }
    }
}
