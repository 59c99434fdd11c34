/*
 * Checks each response body for a data.signal JSON object and passes it to
 * NetworkAPI.sXSignalCallback in a Bundle under "signal". It does so when the signal's uid equals
 * NetworkAPI.uid and its role_id is absent, blank, or equal to NetworkAPI.role_id. Receipt,
 * delivery, mismatches and errors are each recorded through DataSDKTrackUtil. The check runs only
 * when there is a body and the callback is set.
 */
package com.android.data.sdk.net;

import android.os.Bundle;

import com.android.data.sdk.api.NetworkAPI;
import com.android.data.sdk.utils.DataSDKTrackUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class SafeKickoutInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;
        Request request = chain.request();//根据请求信息得到链接连接信息
        Response originResponse = chain.proceed(request);//创建socket流连接返回服务器的响应
        if (originResponse.body() != null && NetworkAPI.sXSignalCallback != null) {
            try {
                // string() consumes the body, so a new body with the same content type is built
                // from the text and the response is rebuilt with it; callers further up read that
                // copy.
                String json = originResponse.body().string();
                ResponseBody body = ResponseBody.create(originResponse.body().contentType(), json);
                //clone response
                response = originResponse.newBuilder().body(body).build();
                JSONObject jsonObject = new JSONObject(json);
                JSONObject data = jsonObject.optJSONObject("data");
                // A non-JSON body throws in the JSONObject constructor and goes to the catch; a
                // missing data or signal object returns the rebuilt response without tracking.
                if (data == null) {
                    return response;
                }
                JSONObject signal = data.optJSONObject("signal");
                if (signal == null) {
                    return response;
                }
                DataSDKTrackUtil.doTrack(
                        "xsignal",
                        "xsignal.receive_signal.custom",
                        "custom",
                        DataSDKTrackUtil.geneTrackExtensions("signal", signal.toString())
                );
                String uid = com.android.data.sdk.api.NetworkAPI.uid;
                String roleId = com.android.data.sdk.api.NetworkAPI.role_id;
                String targetUid = signal.optString("uid", null);
                String targetRoleId = signal.optString("role_id", null);
                // optString with a null fallback yields null for an absent key. For example, uid
                // "42" with signal uid "42" and no role_id is delivered, while role_id "7" against
                // a local "8" is tracked as a mismatch.
                if (uid.equals(targetUid) && (targetRoleId == null || targetRoleId.trim().isEmpty() || targetRoleId.equals(roleId))) {
                    sendSignal(signal);
                } else {
                    DataSDKTrackUtil.doTrack(
                            "xsignal",
                            "xsignal.receive_signal.error",
                            "error",
                            DataSDKTrackUtil.geneTrackExtensions("message", "uid or role_id not same")
                    );
                }
            } catch (Throwable t) {
                // Every failure is tracked and swallowed, so the interceptor never throws past
                // chain.proceed.
                DataSDKTrackUtil.doTrack(
                        "xsignal",
                        "xsignal.receive_signal.error",
                        "error",
                        DataSDKTrackUtil.geneTrackExtensions("message",
                                t.getMessage())
                );
            }
        }
        // The rebuilt response is preferred whenever the body was read into a string.
        return response != null ? response : originResponse;
    }

    /**
     * 发送signal
     *
     * @param jsonObject signal
     */
    private void sendSignal(JSONObject jsonObject) {
        String signal = jsonObject.toString();
        // The static callback field is read again here because sendSignal does not rely on the
        // earlier check in intercept.
        if (com.android.data.sdk.api.NetworkAPI.sXSignalCallback == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("signal", signal);
        com.android.data.sdk.api.NetworkAPI.sXSignalCallback.onSignal(bundle);
        DataSDKTrackUtil.doTrack(
                "xsignal",
                "xsignal.on_signal.custom",
                "custom",
                DataSDKTrackUtil.geneTrackExtensions("signal", signal)
        );
    }
}
