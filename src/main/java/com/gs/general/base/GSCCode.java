/*
 * Defines integer result codes and resolves a user-facing message for a code. A built-in table is
 * filled once when the class loads, and a second table can be replaced at runtime from a JSON
 * string. getErrorMessage(String, String, String) prefers the server's message, then the runtime
 * table, then the built-in table, then the fallback message, and returns "unknown error" last. The
 * HttpException overload passes the exception message through, turning a cancelled request into an
 * empty string.
 */
package com.gs.general.base;

import android.text.TextUtils;

import com.http.lib.exception.HttpException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通用错误码
 */
public class GSCCode {
    /**
     * S_OK and several other codes here have no entry in CODE_MAP; for those, lookups fall through
     * to the runtime table or the fallback messages.
     */
    public static final int S_OK = 0;                                                          // 请求成功
    public static final int E_SERVER_ERROR = 900000;                                          // 网络错误提示
    public static final int E_SERVER_INTERNAL_ERROR = -500;                                          // 服务器内部错误
    public static final int E_SYSTEM_ERROR = -501;                                           // 服务器数据库错误

    /**
     * Not present in CODE_MAP, so it resolves only through CDN_CODE_MAP or the fallback message.
     */
    public static final int E_JSON_PARES_ERROR = -100099;                                           // json parse error

    public static final int E_SERVER_API_ERROR = -502;                                          // 服务器内部API请求错误
    public static final int E_SERVER_REQUESET_FREQUENT = -503;                                          // 服务器调用速度 too quick
    public static final int E_APPLICATION_NOT_EXISTS_OR_IS_BANNDED = -1;                               // AppKey不存在或者已封禁
    public static final int E_ACCESS_KEY_INVALID = -2;                               // 无效的登录Token(登录已过期)
    public static final int E_API_SIGN_INVALID = -3;                               // 无效的API签名(程序错误)
    public static final int E_ORDER_SIGN_INVALID = -5;                               // 订单参数异常
    /**
     * This shares the value -400 with ERROR_f400, so both resolve to the same CODE_MAP entry.
     */
    public static final int E_REQUEST_ERROR = -400;                                         // 请求错误(参数不合法,请求方式不正确)
    public static final int E_ACCESS_DENIED = -403;                                         // 拒绝访问(未登录,或用户权限不足)
    public static final int E_DOCUMENT_IS_NOT_EXISTS = -404;                                         // 请求的内容不存在(网站功能)
    public static final int E_IN_MAINTENANCE = -444;                                          // 服务端维护中
    public static final int E_GAME_WILL_OFFLINE = -14;                                          // 充值已暂时关闭
    public static final int E_TOURIST_REGISTER_CLOSED = -900;                                         // 游客注册关闭
    public static final int E_TOURIST_RECHARGE_CLOSED = -15;                                          // 游客不能充值(未登录不能充值)
    public static final int E_FAIL = -11;                                          // 表示一般错误
    public static final int E_ACCOUNT_IS_BANNDED = -102;                                         // 帐号已封禁
    public static final int E_CREDITS_IS_NOT_ENOUGH = -103;                                         // 积分不足(网站功能)
    public static final int E_COINS_IS_NOT_ENOUGH = -104;                                         // 硬币不足(网站功能)
    public static final int E_CAPTCHA_IS_NOT_MATCH = -105;                                         // 与验证码不匹配
    public static final int E_LOTTERY_IS_NOT_STARTED = -201;                                         // 抽奖还未开始(网站功能)
    public static final int E_LOTTERY_IS_END = -202;                                         // 抽奖已结束(网站功能)
    public static final int E_CARD_IS_GIVEN_AWAY = -203;                                         // (网站功能)
    public static final int E_ACTIVE_COUNT_TRIGGLE_LIMITS = -624;                                         // 激活次数超过限制(网站功能)
    public static final int E_PASSWORD_IS_LEAKED = -628;                                         // 被泄露过的密码
    public static final int E_EMAIL_FORMAT_ERROR = -621;                                         // 邮箱格式不合法
    public static final int E_CODE_REGISTER_TOO_MUCH = -707;                                         // 注册过频繁
    public static final int E_INDEX_IS_NOT_EXISTS_ON_DB = -1001;                                         // (内部错误)
    public static final int E_INDEX_IS_EXISTS = -1002;                                         // (内部错误)
    public static final int E_FILENAME_IS_NOT_EXISTS = -1003;                                         // (内部错误)
    public static final int E_MD5_ERROR = -1004;                                         // (内部错误)
    public static final int E_FILESIZE_RROR = -1005;                                         // (内部错误)
    public static final int E_FONTSIZE_INVALID = -1006;                                         // (内部错误)
    public static final int E_MODE_INVALID = -1007;                                         // (内部错误)
    public static final int E_CONTENT_HAVE_CONTAIN_UNALLOW_KEYWORDS = -1008;                                         // (内部错误)
    public static final int E_YOU_HAVE_BEEN_BANNED = -1009;                                         // (内部错误)
    public static final int E_CONTENT_IS_TOO_LONG = -1010;                                         // (内部错误)
    public static final int E_PLAYTIME_ERROR = -1011;                                         // (内部错误)
    public static final int E_RESPONSE_EMPTY = -10002;                                         // (内部错误) 返回信息为空
    public static final int E_JSON_RESOLVE_ERROR = -10001;                                         // (内部错误) JSON解析异常
    public static final int ERROR_f662 = -662;                                         // 请检查网络
    /**
     * This has the same value as E_REQUEST_ERROR, so it gets that entry's message,
     * "请求错误(参数不合法,请求方式不正确)".
     */
    public static final int ERROR_f400 = -400;
    /**
     * No CODE_MAP entry exists for -410.
     */
    public static final int ERROR_f410 = -410;
    public static final int ERROR_f101 = -101;                                         //未登录

    /**
     * No built-in message exists for 600000; with no server or CDN text it falls back to the
     * caller's message or "unknown error".
     */
    public static final int ERROR_600000= 600000;

    /**
     * In the 5000xx block the declaration order does not follow the numbers; the values, not their
     * position, are what the tables use.
     */
    public static final int E_NICKNAME_OR_PWD_TOO_SHORT = 500020;                  /** 昵称或者密码过短 */
    public static final int E_USER_NOT_EXIST = 500019;                  /** 用户名不存在*/
    public static final int E_ADD_PAY_ORDER_ERROR = 500018;                  /** 添加订单失败*/
    public static final int E_SEND_CAPATCHA_ERROR = 500017;                  /** 验证码发送失败*/
    public static final int E_TEL_EXIST = 500016;                  /** 手机号已存在 */
    public static final int E_TEL_INVALID = 500015;                  /** 手机号不合法 */
    public static final int E_NOT_MATCHED_ACTIVATION = 500014;                  /** 无效的激活码 */
    public static final int E_FAIL_ACTIVATION = 500013;                  /** 激活失败，激活码可能已被使用 */
    public static final int E_ACTIVATION_UNNECESSARY = 500012;                  /** 该游戏不需要激活*/
    public static final int E_USED_ACTIVATION = 500011;                  /** 激活码已被使用 */
    public static final int E_INVALD_ACTIVATION = 500010;                  /** 无效的激活码 */
    public static final int E_NICKNAME_EXIST = 500022;                  /** 昵称已存在 */
    public static final int E_NICKNAME_TOO_LONG = 500021;                  /** 昵称过长*/
    public static final int E_PWD_ERROR = 500023;                  /** 重置密码与原密码相同 */
    public static final int E_CODE_PW_NOT_SAFE = 500024;                  /** 密码不安全，请立即修改密码 */
    public static final int E_CAPTURE_MAX = 500025;                  /** 今日验证码发送次数已达上限 */
    public static final int E_CODE_BILI_ERROR = 900001;                  /** 服务器连接错误 */
    public static final int E_EMAIL_EXISTS = 500009;                  /** 邮箱已注册*/
    public static final int E_USERNAME_EXISTS = 500008;                  /** 用户名已存在 */
    public static final int E_USERNAME_FORMAT_ERROR = 500007;                  /** 用户名不合法 */
    public static final int E_USERNAME_TOO_LONG = 500005;                  /** 用户名过长 */
    public static final int E_PASSWORD_TOO_SHORT = 500006;                  /** 用户名或密码长度不对 */
    public static final int E_PASSWORD_RETRIED_TOO_MANY_TIMES = 500004;                  /** 密码错误次数过多*/
    public static final int E_USER_IS_NOT_EXISTS = 500003;                   /** 不存在此用户 */
    public static final int E_PASSWORD_ERROR = 500002;                        /** 密码错误*/
    public static final int ERROR_500001= 500001; /** 游戏还未激活(网站功能) */
    /**
     * ERROR_500027, ERROR_500030, ERROR_500050, ERROR_500051, ERROR_500065, ERROR_500100 and
     * ERROR_500101 have no CODE_MAP entry; ERROR_500001 and ERROR_500031 do.
     */
    public static final int ERROR_500027= 500027;
    public static final int ERROR_500030= 500030;
    public static final int ERROR_500031= 500031; /** 您尚未绑定手机/邮箱，为了您的账号安全，请使用用户名密码登录 */
    public static final int ERROR_500050 = 500050;
    public static final int ERROR_500051 = 500051;
    public static final int ERROR_500065 = 500065;    /** 短信超过当日限制 */
    public static final int ERROR_500100 = 500100;    // 实名认证失败
    public static final int ERROR_500101 = 500101;    /** CDN 获取信息失败 */
    /**
     * ERROR_200005, ERROR_200006 and ERROR_200007 are not mapped, while 200000 to 200003 further
     * down are.
     */
    public static final int ERROR_200005 = 200005;//返回滑动验证
    public static final int ERROR_200006 = 200006;

    public static final int ERROR_200007 = 200007;//验证码错误超限

    /** 服务器繁忙相关错误码 */
    public static final int ERROR_60005 = 60005;
    public static final int ERROR_60006 = 60006;
    /**
     * Only 60005 and 60006 get built-in text; 60010 is left to the runtime table or the fallback
     * messages.
     */
    public static final int ERROR_60010 = 60010;

    /**
     * None of the 7100xx codes, nor ERROR_800011, have a CODE_MAP entry.
     */
    public static final int ERROR_710000 = 710000;    // 1. 用户名或密码格式错误
    public static final int ERROR_710001 = 710001;    // 2. 缺少渠道
    public static final int ERROR_710002 = 710002;    // 3.用户名不存在
    public static final int ERROR_710003 = 710003;    // 4.密码错误
    public static final int ERROR_710008 = 710008;    // 8.验证码错误
    public static final int ERROR_710009 = 710009;    // 9.验证码过期
    public static final int ERROR_720002 = 720002;     //  游戏商品不存在
    public static final int ERROR_800011 = 800011;     //  未绑定身份证,用户年龄无法判定

    /**
     * 三方登录错误码
     * **/
    public static final int THRID_LOGIN_ERROR_FAIL = 500064;    /** 请求第三方失败 */
    /**
     * Constants 500061 to 500064 are each mapped to the text in their trailing comment.
     */
    public static final int THRID_LOGIN_ERROR_IS_BIND = 500061;    /** 该账号已绑定苹果账号,请绑定其他账号 */
    public static final int THRID_LOGIN_ERROR_APPLE_IS_BIND = 500063;    /** 苹果已被绑定*/
    public static final int THRID_LOGIN_ERROR_APPLE_REGITER_BIND_ERROR = 500062; /** 注册成功，绑定第三方失败 */

    public static final int CAPTCHA_GET_ERROR = 200002;     // 获取极验错误
    public static final int AUTH_NEED_ERROR = 200003;     // 需要实名认证
    public static final int ERROR_200000 = 200000;  //触发反作弊，验证码验证
    public static final int ERROR_200001 = 200001; //errorCode 验证不通过

    /**
     * The static block below fills this map once, when the class loads. A key put twice keeps the
     * last text, and -400 is stored through E_REQUEST_ERROR.
     */
    public static final Map<Integer, String> CODE_MAP = new HashMap<>();
    /**
     * initCDNCodeMap replaces this map's contents; getErrorMessage checks it before CODE_MAP, so a
     * runtime entry overrides the built-in text for the same code.
     */
    public static final Map<Integer, String> CDN_CODE_MAP = new HashMap<>();

    static {
        CODE_MAP.put(E_APPLICATION_NOT_EXISTS_OR_IS_BANNDED, "AppKey不存在或者已封禁");
        CODE_MAP.put(E_ACCESS_KEY_INVALID,"无效的登录Token(登录已过期)");
        CODE_MAP.put(E_API_SIGN_INVALID,"无效的API签名(程序错误)");
        // These three network-related messages append their own code, so the user can tell -10002,
        // -10001 and -662 apart.
        CODE_MAP.put(E_RESPONSE_EMPTY, "请检查网络,-10002");
        CODE_MAP.put(E_JSON_RESOLVE_ERROR, "请检查网络,-10001");
        CODE_MAP.put(ERROR_f662, "请检查网络,-662");

        CODE_MAP.put(E_SERVER_REQUESET_FREQUENT,"服务器调用速度过快");
        CODE_MAP.put(E_REQUEST_ERROR, "请求错误(参数不合法,请求方式不正确)");
        CODE_MAP.put(E_ACCESS_DENIED,"拒绝访问(未登录,或用户权限不足)");
        CODE_MAP.put(E_DOCUMENT_IS_NOT_EXISTS, "请求的内容不存在(网站功能)");
        CODE_MAP.put(E_IN_MAINTENANCE,"服务端维护中");
        CODE_MAP.put(E_SERVER_INTERNAL_ERROR, "服务器内部错误");
        CODE_MAP.put(E_SYSTEM_ERROR, "服务器数据库错误");
        CODE_MAP.put(E_SERVER_API_ERROR,"服务器内部API请求错误");

        CODE_MAP.put(ERROR_f101, "未登录");
        CODE_MAP.put(E_ACCOUNT_IS_BANNDED, "帐号已封禁");

        CODE_MAP.put(E_LOTTERY_IS_NOT_STARTED,"抽奖还未开始(网站功能)");
        CODE_MAP.put(E_LOTTERY_IS_END,"抽奖已结束(网站功能)");
        CODE_MAP.put(E_CARD_IS_GIVEN_AWAY,"(网站功能)");

        CODE_MAP.put(E_CREDITS_IS_NOT_ENOUGH,"积分不足(网站功能)");
        CODE_MAP.put(E_COINS_IS_NOT_ENOUGH,"硬币不足(网站功能)");
        CODE_MAP.put(E_CAPTCHA_IS_NOT_MATCH,"与验证码不匹配");

        CODE_MAP.put(E_USERNAME_FORMAT_ERROR, "用户名不合法");
        CODE_MAP.put(E_USERNAME_TOO_LONG, "用户名过长");
        CODE_MAP.put(E_PASSWORD_TOO_SHORT, "用户名或密码长度不对");
        CODE_MAP.put(E_USERNAME_EXISTS, "用户名已存在");
        CODE_MAP.put(E_EMAIL_FORMAT_ERROR, "邮箱格式不合法");
        CODE_MAP.put(E_EMAIL_EXISTS, "邮箱已注册");

        CODE_MAP.put(ERROR_500001,"游戏还未激活(网站功能)");
        CODE_MAP.put(ERROR_500031,"您尚未绑定手机/邮箱，为了您的账号安全，请使用用户名密码登录");
        CODE_MAP.put(E_ACTIVE_COUNT_TRIGGLE_LIMITS,"激活次数超过限制(网站功能)");

        CODE_MAP.put(E_PASSWORD_RETRIED_TOO_MANY_TIMES,"密码错误次数过多");
        CODE_MAP.put(E_USER_IS_NOT_EXISTS,"不存在此用户");
        CODE_MAP.put(E_PASSWORD_ERROR,"密码错误");
        CODE_MAP.put(E_PASSWORD_IS_LEAKED,"被泄露过的密码");

        // E_INVALD_ACTIVATION and E_NOT_MATCHED_ACTIVATION are different codes with identical
        // text.
        CODE_MAP.put(E_INVALD_ACTIVATION,"无效的激活码");
        CODE_MAP.put(E_USED_ACTIVATION,"激活码已被使用");
        CODE_MAP.put(E_ACTIVATION_UNNECESSARY,"该游戏不需要激活");
        CODE_MAP.put(E_FAIL_ACTIVATION,"激活失败，激活码可能已被使用");
        CODE_MAP.put(E_NOT_MATCHED_ACTIVATION,"无效的激活码");


        CODE_MAP.put(E_TEL_INVALID,"手机号不合法");
        CODE_MAP.put(E_TEL_EXIST,"手机号已存在");
        CODE_MAP.put(E_SEND_CAPATCHA_ERROR,"验证码发送失败");
        CODE_MAP.put(E_ADD_PAY_ORDER_ERROR,"添加订单失败");
        CODE_MAP.put(E_USER_NOT_EXIST,"用户名不存在");
        CODE_MAP.put(E_NICKNAME_OR_PWD_TOO_SHORT,"昵称或者密码过短");
        CODE_MAP.put(E_NICKNAME_TOO_LONG,"昵称过长");
        CODE_MAP.put(E_NICKNAME_EXIST,"昵称已存在");
        CODE_MAP.put(E_PWD_ERROR,"重置密码与原密码相同");

        // Each internal code from -1001 to -1011 gets generic text with the number appended.
        CODE_MAP.put(E_INDEX_IS_NOT_EXISTS_ON_DB,"(内部错误), code:-1001");
        CODE_MAP.put(E_INDEX_IS_EXISTS,"(内部错误), code:-1002");
        CODE_MAP.put(E_FILENAME_IS_NOT_EXISTS,"(内部错误), code:-1003");
        CODE_MAP.put(E_MD5_ERROR,"(内部错误), code:-1004");
        CODE_MAP.put(E_FILESIZE_RROR,"(内部错误), code:-1005");
        CODE_MAP.put(E_FONTSIZE_INVALID,"(内部错误), code:-1006");
        CODE_MAP.put(E_MODE_INVALID,"(内部错误), code:-1007");
        CODE_MAP.put(E_CONTENT_HAVE_CONTAIN_UNALLOW_KEYWORDS,"(内部错误), code:-1008");
        CODE_MAP.put(E_YOU_HAVE_BEEN_BANNED,"(内部错误), code:-1009");
        CODE_MAP.put(E_CONTENT_IS_TOO_LONG,"(内部错误), code:-1010");
        CODE_MAP.put(E_PLAYTIME_ERROR,"(内部错误), code:-1011");


        // The code number appears in the text here too, in full-width parentheses.
        CODE_MAP.put(ERROR_60005,"服务器繁忙，请稍后尝试（60005）");
        CODE_MAP.put(ERROR_60006,"服务器繁忙，请稍后尝试（60006）");


        CODE_MAP.put(E_CODE_PW_NOT_SAFE,"密码不安全，请立即修改密码");
        CODE_MAP.put(E_CODE_REGISTER_TOO_MUCH,"注册过频繁");
        CODE_MAP.put(E_GAME_WILL_OFFLINE,"充值已暂时关闭");
        CODE_MAP.put(E_TOURIST_REGISTER_CLOSED,"游客注册关闭");
        CODE_MAP.put(E_CAPTURE_MAX,"今日验证码发送次数已达上限");

        CODE_MAP.put(E_TOURIST_RECHARGE_CLOSED, "游客不能充值");
        CODE_MAP.put(E_ORDER_SIGN_INVALID, "订单参数异常");
        CODE_MAP.put(E_CODE_BILI_ERROR, "服务器连接错误");
        // 900000 and 900001 have different codes and slightly different text.
        CODE_MAP.put(E_SERVER_ERROR, "服务器连接失败（900000）");
        CODE_MAP.put(ERROR_200000,"触发风控，需要极验证/或图形验证");
        CODE_MAP.put(ERROR_200001,"极验证失败/或图形验证失败");
        CODE_MAP.put(CAPTCHA_GET_ERROR,"获取极验或图形验证失败");
        CODE_MAP.put(AUTH_NEED_ERROR,"需要进行实名认证");


        CODE_MAP.put(ERROR_720002,"游戏商品不存在");

        CODE_MAP.put(THRID_LOGIN_ERROR_FAIL,"请求第三方失败");
        CODE_MAP.put(THRID_LOGIN_ERROR_IS_BIND,"该账号已绑定苹果账号,请绑定其他账号");
        CODE_MAP.put(THRID_LOGIN_ERROR_APPLE_IS_BIND,"苹果已被绑定");
        CODE_MAP.put(THRID_LOGIN_ERROR_APPLE_REGITER_BIND_ERROR,"注册成功，绑定第三方失败");
    }

    /**
     * 解析 CDN 下发的 error_code 表，填充 CDN_CODE_MAP
     * @param rsp CDN 返回的 JSON 字符串
     */
    public static void initCDNCodeMap(String rsp) {
        // A null or empty response leaves the current table unchanged rather than clearing it.
        if (TextUtils.isEmpty(rsp)) {
            return;
        }

        try {
            // Only the "error_code" object is read; if it is missing or not an object the method
            // returns and the old table stays.
            JSONObject keyJson = new JSONObject(rsp).optJSONObject("error_code");
            if (keyJson == null) {
                return;
            }

            // The table is cleared only after a valid "error_code" object is found, so one bad
            // response does not wipe a good table.
            CDN_CODE_MAP.clear();
            Iterator<String> keys = keyJson.keys();
            while (keys.hasNext()) {
                String error_code = keys.next();
                // The value is stored as text under the parsed key.
                String error_msg = keyJson.optString(error_code);

                // A key that is not an integer, such as "abc", throws here; the catch below ends
                // the loop, so entries stored before that key remain and the rest are skipped. For
                // example, iterating "-2", "abc", "5" leaves only -2 in the table.
                Integer intCode = Integer.valueOf(error_code);
                CDN_CODE_MAP.put(intCode, error_msg);
            }
        } catch (Throwable e) {
            //Do nothing...
        }
    }

    /**
     * code  转为 msg
     * @param server_message : 来源于服务端的 msg
     * @param message : 备用的 msg
     * @param code : 错误码
     */
    public static String getErrorMessage(String server_message, String message, String code) {
        try {
            // The code is parsed before the server message is checked, so a null or non-numeric
            // code goes to the catch. The catch applies the same message rules but skips both
            // tables.
            int codeValue = Integer.parseInt(code);
            // Non-empty server text wins over both tables, even for a known code.
            if (!TextUtils.isEmpty(server_message)) {
                return server_message;
            }

            // Example: for code "-2" with empty server text, a runtime entry for -2 is returned if
            // present; otherwise CODE_MAP gives "无效的登录Token(登录已过期)".
            if (CDN_CODE_MAP.containsKey(codeValue)) {
                return CDN_CODE_MAP.get(codeValue);
            }

            if (CODE_MAP.containsKey(codeValue)) {
                return CODE_MAP.get(codeValue);
            }

            // The literal "invalid response" is treated as having no message.
            if (!TextUtils.isEmpty(message) && !TextUtils.equals("invalid response", message)) {
                return message;
            }

            // Example: code "600000" with empty server text and a null message matches neither
            // table and reaches this line.
            return "unknown error";

        } catch (Throwable e) {
            //无法识别服务端返回的 code，使用 msg
            if (!TextUtils.isEmpty(server_message)) {
                // The catch path: for code "abc", empty server text and message "timeout", the
                // result is "timeout"; a message of "invalid response" gives "unknown error".
                return server_message;
            }

            if (!TextUtils.isEmpty(message) && !TextUtils.equals("invalid response", message)) {
                return message;
            }

            return "unknown error";
        }
    }

    /**
     * Exception 转为 msg，请求被取消时返回空字符串
     */
    public static String getErrorMessage(HttpException exception) {
        // The message may be null, and it is returned unchanged in that case.
        String message = exception.getMessage();

        // Only the exact text "Canceled" gives an empty string; any other message, null included,
        // is returned as is.
        if (TextUtils.equals("Canceled", message)) {
            return "";
        } else {
            return message;
        }
    }

}
