/*
 * Builds tracking HTTP requests and sends them asynchronously through the shared client from
 * HttpClientUtils. Callbacks run on the client's threads and may be null. Both public paths share
 * send, which retries a failed call by re-enqueueing the same request until the count reaches
 * zero. Reporting adds a failure hook that notifies ReportTrackInfo before the caller's onError,
 * while config fetches pass errors straight through.
 */
package com.base.trackingdata.api;

import com.base.trackingdata.Track;
import com.base.trackingdata.constants.GlobeContext;
import com.base.trackingdata.constants.TrackConstants;
import com.base.trackingdata.http.HttpClientUtils;
import com.base.trackingdata.http.StringCallback;
import com.base.trackingdata.report.ReportTrackInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 埋点上报与配置拉取接口
 */
public class TrackApi {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * 上报日志：POST url + REPORT_PATH，body 为日志 JSON，appId/topicId/sign 作为参数
     */
    public static void reportInfo(String url, String appId, String topicId, String sign, String body,
                                  StringCallback callback) {
        // Without a retry count the report gets exactly one attempt.
        reportInfo(url, appId, topicId, sign, body, 0, callback);
    }

    /**
     * 失败时最多重试 retryNum 次；最终失败会通知上报状态（退避）并回调 onError
     */
    public static void reportInfo(String url, String appId, String topicId, String sign, String body,
                                  int retryNum, StringCallback callback) {
        Request request;
        try {
            // HttpUrl.get throws for an address it cannot parse, so a bad url goes to
            // onReportFailure without any network call.
            HttpUrl httpUrl = HttpUrl.get(url + TrackConstants.REPORT_PATH).newBuilder()
                    .addQueryParameter("appId", appId)
                    .addQueryParameter("topicId", topicId)
                    .addQueryParameter("sign", sign)
                    .build();
            // A null body is sent as an empty string instead of failing.
            request = new Request.Builder().url(httpUrl).post(RequestBody.create(JSON_TYPE, body == null ? "" : body)).build();
        } catch (Exception e) {
            onReportFailure(e, callback);
            return;
        }
        // Wraps the caller's callback so that only the final error, after all retries, reaches
        // onReportFailure.
        send(request, retryNum, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(Exception e) {
                onReportFailure(e, callback);
            }
        });
    }

    /**
     * 拉取远程配置：GET Track.trackConfigUrl
     */
    public static void getConfig(String sdkTypeId, String sdkVer, String gameId, String gameVer, String userId,
                                 String pid, String buvid, String timestamp, StringCallback callback) {
        Request request;
        try {
            HttpUrl httpUrl = HttpUrl.get(Track.trackConfigUrl).newBuilder()
                    .addQueryParameter("sdk_type_id", sdkTypeId)
                    .addQueryParameter("sdk_ver", sdkVer)
                    .addQueryParameter("game_id", gameId)
                    .addQueryParameter("game_ver", gameVer)
                    .addQueryParameter("uid", userId)
                    .addQueryParameter("pid", pid)
                    .addQueryParameter("buvid", buvid)
                    .addQueryParameter("timestamp", timestamp)
                    .build();
            request = new Request.Builder().url(httpUrl).get().build();
        } catch (Exception e) {
            // An unparsable config URL goes straight to onError, bypassing the report-failure
            // hook.
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        // Config fetches never retry.
        send(request, 0, callback);
    }

    private static void onReportFailure(Exception e, StringCallback callback) {
        // Runs once per failed report call, not once per attempt, and always before the caller's
        // onError.
        ReportTrackInfo.getInstance(GlobeContext.getGlobeContext()).reportFailure();
        if (callback != null) {
            callback.onError(e);
        }
    }

    private static void send(final Request request, final int retryNum, final StringCallback callback) {
        HttpClientUtils.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                retryOrFail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check so the error can include it, as in
                    // "HTTP 500: <body>".
                    String text = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        // Non-2xx responses are treated like network errors and retried.
                        retryOrFail(new IOException("HTTP " + response.code() + ": " + text));
                        return;
                    }
                    if (callback != null) {
                        callback.onSuccess(text);
                    }
                } catch (IOException e) {
                    retryOrFail(e);
                } finally {
                    // Closing in finally releases the response on every path, including the early
                    // return and read failures.
                    response.close();
                }
            }

            private void retryOrFail(Exception e) {
                if (retryNum > 0) {
                    // Each retry reuses the same Request with the count lowered by one, so
                    // retryNum 2 allows up to three attempts in total.
                    send(request, retryNum - 1, callback);
                } else if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }
}
