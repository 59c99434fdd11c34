/*
 * Launches a WeChat mini program in two stages: a background thread asks each configured server in
 * turn for the WeChat app id, then the main thread registers that id with the WeChat OpenSDK and
 * sends the launch request. Each query is signed with an MD5 over the sorted parameter values plus
 * the delegate's app key. Any failure, whether no URL succeeded or sendReq refused, is reported
 * through MPTracker.track instead of being thrown. The delegate given to launch is kept so other
 * code can read it through getDelegate.
 */
package com.base.minilauncher;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 拉起微信小程序：先从配置接口取得微信开放平台 appId，再通过微信 OpenSDK 发起 WXLaunchMiniProgram 请求。
 * 失败由 MPTracker 上报。
 */
public class MPLauncher {

    /**
     * volatile plus the locked second check in getInstance keep creation to one fully built
     * instance.
     */
    private static volatile MPLauncher sInstance;
    /**
     * volatile so a delegate stored by launch on one thread is seen by getDelegate on another.
     */
    private volatile MPConfigDelegate mDelegate;

    public static MPLauncher getInstance() {
        if (sInstance == null) {
            synchronized (MPLauncher.class) {
                if (sInstance == null) {
                    sInstance = new MPLauncher();
                }
            }
        }
        return sInstance;
    }

    public MPConfigDelegate getDelegate() {
        return mDelegate;
    }

    /**
     * Null activity or delegate makes this a silent no-op, with nothing stored and nothing
     * tracked.
     */
    public void launch(final Activity activity, final MPConfigDelegate delegate) {
        if (activity == null || delegate == null) {
            return;
        }
        // Stored before any network work, so getDelegate returns it even when the request later
        // fails.
        mDelegate = delegate;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String wxAppId = null;
                // This text is reported only when the URL list is null or empty; otherwise each
                // failed URL replaces it with its own message.
                String error = "no config request url";
                ArrayList<String> urls = delegate.getConfigRequestUrl();
                if (urls != null) {
                    // URLs are tried in list order and the first one that returns an app id ends
                    // the loop, so only the last failure's message survives when all fail.
                    for (String url : urls) {
                        try {
                            wxAppId = requestConfig(url, delegate);
                            break;
                        } catch (Exception e) {
                            error = "config request failed: " + e.getMessage();
                        }
                    }
                }
                // Copies into final locals so the main-thread Runnable can capture them.
                final String appId = wxAppId;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null app id means no URL returned one, so the stored error message is
                        // tracked and WeChat is never called.
                        if (appId == null) {
                            MPTracker.track(message);
                        } else {
                            // Runs on the main thread with the activity captured at launch time.
                            launchMiniProgram(activity, appId, delegate);
                        }
                    }
                });
            }
        }, "MPLauncher").start();
    }

    private void launchMiniProgram(Activity activity, String wxAppId, MPConfigDelegate delegate) {
        // The API object is built and registered with the app id the server returned, not one from
        // the delegate.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, wxAppId);
        api.registerApp(wxAppId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = delegate.getMiniProgramAppId();
        req.path = delegate.getMiniProgramPath();
        req.miniprogramType = delegate.getMiniProgramType();
        // sendReq returning false, for example when the request cannot be handed to WeChat, is
        // reported as a tracked failure.
        if (!api.sendReq(req)) {
            MPTracker.track("WeChat sendReq failed");
        }
    }

    /**
     * GET url + path，参数按 key 排序后的值拼接再加 appKey 做 md5 签名；
     * 应答 {"code":0,"data":{"app_id":"..."}}，返回微信 appId，否则抛出异常
     */
    private static String requestConfig(String url, MPConfigDelegate delegate) throws Exception {
        // TreeMap iterates keys in sorted order, so values are signed as channel_id, cp_id,
        // game_id, sdk_ver, timestamp; with values 7, 3, 12, 1.0 and timestamp T the signed text
        // is "7312" + "1.0" + T + appKey.
        Map<String, String> params = new TreeMap<>();
        // String.valueOf turns a null id into the text "null", which is then both sent and signed.
        params.put("game_id", String.valueOf(delegate.getGameId()));
        params.put("cp_id", String.valueOf(delegate.getCpId()));
        params.put("channel_id", String.valueOf(delegate.getChannelId()));
        params.put("sdk_ver", String.valueOf(delegate.getSdkVersion()));
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        StringBuilder values = new StringBuilder();
        // The base URL and path are joined as plain strings before parsing; appendQueryParameter
        // URL-encodes each value.
        Uri.Builder builder = Uri.parse(url + delegate.getConfigRequestPath()).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            values.append(e.getValue());
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        // sign is added after the loop, so it is not part of its own input; the app key goes only
        // into the hash and never into the query.
        builder.appendQueryParameter("sign", md5(values + String.valueOf(delegate.getAppKey())));

        HttpURLConnection conn = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        // Ten-second connect and read limits stop a dead server from holding the worker thread
        // long before the next URL is tried.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // Any status other than 200 throws, which makes launch move on to the next URL.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("http " + conn.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                // read returns -1 at end of stream, which ends the loop; the whole body is
                // buffered before parsing.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            JSONObject data = json.optJSONObject("data");
            String appId = data == null ? "" : data.optString("app_id");
            // A missing code reads as -1 and counts as failure, as does a code of 0 with an empty
            // or missing app_id.
            if (json.optInt("code", -1) != 0 || TextUtils.isEmpty(appId)) {
                throw new IllegalStateException("code " + json.optInt("code", -1) + " " + json.optString("message"));
            }
            return appId;
        } finally {
            // disconnect runs on success and on every throw, so each attempt releases its
            // connection.
            conn.disconnect();
        }
    }

    private static String md5(String text) throws Exception {
        // The text is hashed as UTF-8 bytes, so non-ASCII values sign the same on every device.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Formatter treats a negative byte as unsigned, so -1 becomes "ff"; every byte gives
            // two lowercase hex digits, 32 in all.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
