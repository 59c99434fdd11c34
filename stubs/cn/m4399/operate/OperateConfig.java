/*
 * Stand-in: the 4399 channel SDK's configuration (sign-in and billing SDK that no registry serves).
 * Holds what the channel code sets; only the called members.
 */
package cn.m4399.operate;

import android.content.Context;

public class OperateConfig {
    public enum PopLogoStyle {POPLOGOSTYLE_ONE}

    public enum PopWinPosition {POS_LEFT}

    final Context context;
    final String gameKey;
    final int orientation;

    private OperateConfig(Builder b) {
        context = b.context;
        gameKey = b.gameKey;
        orientation = b.orientation;
    }

    public static class Builder {
        private final Context context;
        private String gameKey;
        private int orientation;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDebugEnabled(boolean debug) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setPopLogoStyle(PopLogoStyle style) {
            return this;
        }

        public Builder setPopWinPosition(PopWinPosition position) {
            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            return this;
        }

        public Builder setGameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        public Builder compatNotch(boolean compat) {
            return this;
        }

        public OperateConfig build() {
            return new OperateConfig(this);
        }
    }
}
