/*
 * Builds a new ObraTixError on each call, pairing a negative code with a fixed Chinese message.
 * Codes -101 to -104 cover init and login, -202 and -203 cover payment, -301 covers both
 * anti-addiction and real-name failures, and -404 means the feature is unsupported.
 */
package com.obratix.android.uo;

import com.obratix.android.uo.shell.model.ObraTixError;

/**
 * 存放BSGameSdk错误信息
 */
public abstract class ObraTixErrorCode {
    public static ObraTixError notInit() {
        return new ObraTixError(-102, "未初始化SDK");
    }

    public static ObraTixError initFailed() {
        return new ObraTixError(-101, "初始化失败");
    }

    public static ObraTixError loginCancelled() {
        return new ObraTixError(-103, "取消登录");
    }

    public static ObraTixError loginFailed() {
        return new ObraTixError(-104, "登录失败");
    }

    public static ObraTixError loginFailed(int code, String message) {
        // The code argument only appears in the message and the error code stays -104, so
        // loginFailed(7, "timeout") gives -104 with "timeout(7)".
        return new ObraTixError(-104, message + "(" + code + ")");
    }

    public static ObraTixError loginFailed(int code) {
        return new ObraTixError(-104, "登录失败" + "(" + code + ")");
    }

    public static ObraTixError payCancelled() {
        return new ObraTixError(-202, "支付取消");
    }

    public static ObraTixError payFailed() {
        return new ObraTixError(-203, "购买失败");
    }

    public static ObraTixError payFailed(int code, String message) {
        // Unlike the login overloads, a space goes before the parenthesis, so payFailed(7, "x")
        // gives "x (7)" under -203.
        return new ObraTixError(-203, message + " (" + code + ")");
    }

    public static ObraTixError payFailed(int code) {
        return new ObraTixError(-203, "购买失败" + " (" + code + ")");
    }

    public static ObraTixError antiAddictionFailed() {
        return new ObraTixError(-301, "防沉迷验证失败");
    }

    public static ObraTixError realNameRegFailed() {
        return new ObraTixError(-301, "实名注册失败");
    }

    public static ObraTixError notSupported() {
        return new ObraTixError(-404, "暂不支持该功能");
    }
}
