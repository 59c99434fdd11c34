/*
 * Base model that sends requests to the host list returned by getUrls and adds network tracking
 * around them. Every public execute overload ends in executePost, and the public executeGet ends
 * in the protected executeGet. Each wraps the caller's StringCallback in an anonymous callback
 * that logs the error code and message through LogUtils before forwarding. Both protected methods
 * pass the callback through wrap, which adds timing plus APM-NET and regression events, then
 * re-adapts it to the caller's callback family. pageName and serviceName label the APM-NET events.
 */
package com.gs.general.base.mvp;

import android.net.Uri;

import com.base.trackingdata.Track;
import com.base.trackingdata.constants.LogLevel;
import com.gs.general.base.interfaces.GeneralInterface;
import com.gs.general.base.track.ParamsBuilder;
import com.gs.general.base.utils.GeneralTools;
import com.gs.general.base.utils.LogUtils;
import com.http.lib.callback.Callback;
import com.http.lib.callback.JsonCallback;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;
import com.http.lib.model.SwitchState;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class BaseToModel {
    protected String pageName;
    protected String serviceName;

    /**
     * 基础GET请求
     */
    public void executeGet(Map<String, Object> param, String path, final StringCallback callback) {

        // Passing -1, -1 and null means no timeout, switch count or probe path is set.
        executeGet(param, path, -1, -1, null, new StringCallback() {
            @Override
            public void onSuccess(Request request, String response) {
                callback.onSuccess(request, response);
            }

            @Override
            public void onError(Request request, HttpException e) {
                // Error details are logged before forwarding. The catch absorbs any Throwable from
                // logging, including one caused by a null e, so the caller's onError still runs.
                try {
                    String errorCode = "" + e.getErrorCode();
                    String errorMsg = "" + e.getMessage();
                    LogUtils.logNetErrorData(errorCode, errorMsg);
                } catch (Throwable t) {
                    //不进行任何处理
                }
                callback.onError(request, e);
            }

            // Line-switch events pass straight through to the caller.
            @Override
            public void switchLines(List urls, SwitchState switchState) {
                callback.switchLines(urls, switchState);
            }
        });
    }

    /**
     * POST with default settings: no timeout, switch count or probe path.
     */
    public void execute(Map<String, Object> param, String path, final StringCallback callback) {
        execute(param, path, callback, 0);
    }

    /**
     * verifyChannel ends up as the request's probePath.
     */
    public void execute(Map<String, Object> param, String path, String verifyChannel, final StringCallback callback) {
        execute(param, path, callback, 0, verifyChannel);
    }

    /**
     * The timeout in milliseconds and the switch count are applied only when positive further down
     * the chain.
     */
    public void execute(Map<String, Object> param, String path, long timeOutMillis, int setMaxSwitchTimes, final StringCallback callback) {
        execute(param, path, timeOutMillis, setMaxSwitchTimes, callback, 0);
    }

    public void execute(Map<String, Object> param, String path, long timeOutMillis, int setMaxSwitchTimes, String verifyChannel, final StringCallback callback) {
        execute(param, path, timeOutMillis, setMaxSwitchTimes, callback, 0, verifyChannel);
    }

    private void execute(Map<String, Object> param, String path, final StringCallback callback, int switchTime) {
        executePost(param, path, -1, -1, null, new StringCallback() {
            @Override
            public void onSuccess(Request request, String response) {
                callback.onSuccess(request, response);
            }

            @Override
            public void onError(Request request, HttpException e) {
                try {
                    String errorCode = "" + e.getErrorCode();
                    String errorMsg = "" + e.getMessage();
                    LogUtils.logNetErrorData(errorCode, errorMsg);
                } catch (Throwable t) {
                    //不进行任何处理
                }
                callback.onError(request, e);
            }

            @Override
            public void switchLines(List urls, SwitchState switchState) {
                callback.switchLines(urls, switchState);
            }
        });

    }

    private void execute(Map<String, Object> param, String path, final StringCallback callback, int switchTime, String verifyChannel) {
        // Unlike the overload above, verifyChannel is forwarded as probePath. The error logging
        // and forwarding are the same.
        executePost(param, path, -1, -1, verifyChannel, new StringCallback() {
            @Override
            public void onSuccess(Request request, String response) {
                callback.onSuccess(request, response);
            }

            @Override
            public void onError(Request request, HttpException e) {
                try {
                    String errorCode = "" + e.getErrorCode();
                    String errorMsg = "" + e.getMessage();
                    LogUtils.logNetErrorData(errorCode, errorMsg);
                } catch (Throwable t) {
                    //不进行任何处理
                }
                callback.onError(request, e);
            }

            @Override
            public void switchLines(List urls, SwitchState switchState) {
                callback.switchLines(urls, switchState);
            }
        });

    }

    private void execute(Map<String, Object> param, String path, long timeOutMillis, int setMaxSwitchTimes, final StringCallback callback, int switchTime) {
        executePost(param, path, timeOutMillis, setMaxSwitchTimes, null, new StringCallback() {
            @Override
            public void onSuccess(Request request, String response) {
                callback.onSuccess(request, response);
            }

            @Override
            public void onError(Request request, HttpException e) {
                try {
                    String errorCode = "" + e.getErrorCode();
                    String errorMsg = "" + e.getMessage();
                    LogUtils.logNetErrorData(errorCode, errorMsg);
                } catch (Throwable t) {
                    //不进行任何处理
                }
                callback.onError(request, e);
            }

            @Override
            public void switchLines(List urls, SwitchState switchState) {
                callback.switchLines(urls, switchState);
            }
        });

    }

    private void execute(Map<String, Object> param, String path, long timeOutMillis, int setMaxSwitchTimes, final StringCallback callback, int switchTime, String verifyChannel) {
        // Most specific POST path: caller timeout, switch count and verifyChannel as probePath,
        // with the same error-logging wrapper.
        executePost(param, path, timeOutMillis, setMaxSwitchTimes, verifyChannel, new StringCallback() {
            @Override
            public void onSuccess(Request request, String response) {
                callback.onSuccess(request, response);
            }

            @Override
            public void onError(Request request, HttpException e) {
                try {
                    String errorCode = "" + e.getErrorCode();
                    String errorMsg = "" + e.getMessage();
                    LogUtils.logNetErrorData(errorCode, errorMsg);
                } catch (Throwable t) {
                    //不进行任何处理
                }
                callback.onError(request, e);
            }

            @Override
            public void switchLines(List urls, SwitchState switchState) {
                callback.switchLines(urls, switchState);
            }
        });

    }

    /**
     * Builds the tracking wrapper around realCallback, then returns an adapter of the same family
     * so the HTTP library still sees a StringCallback or JsonCallback. Callbacks of any other type
     * are returned as they are and get no timing or tracking.
     */
    private <T> Callback<?> wrap(Callback<T> realCallback) {
        BaseToModelCallbackWrapper wrapper = new BaseToModelCallbackWrapper(realCallback) {
            // Epoch millis captured in onStart; the elapsed time reported to APM-NET is measured
            // from it.
            private long started;

            @Override
            public void onStart() {
                super.onStart();
                started = System.currentTimeMillis();
            }

            @Override
            public void onSuccess(Request request, Object response) {
                // The caller's handler runs first; timing is reported after it returns.
                super.onSuccess(request, response);
                traceNet(started, System.currentTimeMillis() - started, request.url().toString(), "SUCCESS");
                try {
                    if (realCallback instanceof StringCallback) {
                        // For string callbacks, a body that GeneralTools does not accept as a JSON
                        // object raises two regression events. The second carries the URL, method
                        // and full response text.
                        if (!GeneralTools.checkIsJSONObject(String.valueOf(response))) {
                            Track.getInstance().reportCustomEvent(false, "regression", "Json parse Exception", null,
                                    LogLevel.normal.getLevel(), null);
                            Track.getInstance().reportCustomEvent(false, "regression", "NETWORK_JSON_ERROR", null,
                                    LogLevel.normal.getLevel(), new ParamsBuilder.Builder()
                                            .put("url", request.url().toString())
                                            .put("method", request.method())
                                            .put("response", String.valueOf(response)).build());
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

            @Override
            public void onError(Request request, HttpException e) {
                super.onError(request, e);
                // The status is ERROR_CONNECTION when the cause is an IOException; any other
                // cause, or a null e, gives ERROR_OTHER.
                if (e != null && e.getCause() instanceof IOException) {
                    traceNet(started, System.currentTimeMillis() - started, request.url().toString(), "ERROR_CONNECTION");
                } else {
                    traceNet(started, System.currentTimeMillis() - started, request.url().toString(), "ERROR_OTHER");
                }
                // With no exception there is no code to classify, so only the APM-NET event is
                // sent.
                if (e == null) return;
                try {
                    // Cases fall through as marked. ERROR_UNKNOWN reports Unknown and continues
                    // into ERROR_NETWORK, which adds a connect or timeout event by cause, then
                    // into case 3, which reports a connect failure and breaks. For example,
                    // ERROR_NETWORK caused by ConnectException sends the connect-failure event
                    // twice, then the unresolved-host event below.
                    switch (e.errorCode) {
                        case HttpException.ERROR_UNKNOWN:
                            Track.getInstance().reportCustomEvent(false, "regression", "Unknown", null,
                                    LogLevel.normal.getLevel(), null);

                            // no break;
                        case HttpException.ERROR_NETWORK:
                            if (e.getCause() instanceof ConnectException) {
                                Track.getInstance().reportCustomEvent(false, "regression", "Failed to connect to " + request.url().host(), null,
                                        LogLevel.normal.getLevel(), null);
                            } else if (e.getCause() instanceof ConnectTimeoutException || (e.getCause() instanceof SocketTimeoutException)) {
                                Track.getInstance().reportCustomEvent(false, "regression", "timeout", null,
                                        LogLevel.normal.getLevel(), null);
                            }

                            // no break;
                        case 3:
                            Track.getInstance().reportCustomEvent(false, "regression", "Failed to connect to " + request.url().host(), null,
                                    LogLevel.normal.getLevel(), null);
                            break;
                        case HttpException.ERROR_UNKNOWN_HOST:
                            break;
                        default:
                            // Any code not listed returns here without the unresolved-host event.
                            return;
                    }
                    // Reached only after a break, meaning the case 3 chain or ERROR_UNKNOWN_HOST.
                    Track.getInstance().reportCustomEvent(false, "regression", "Unable to resolve host " + request.url().host(), null,
                            LogLevel.normal.getLevel(), null);
                } catch (Exception e2) {
                    // ignore
                }
            }
        };
        // The adapter type follows the real callback's type, so the library's response conversion
        // still matches what the caller expects.
        if (realCallback instanceof StringCallback) {
            return new BaseToModelStringCallback(wrapper);
        } else if (realCallback instanceof JsonCallback) {
            return new BaseToModelJsonCallback(wrapper);
        } else {
            return realCallback;
        }
    }

    /**
     * @param params      请求参数，没有为null
     * @param path        请求路径
     * @param timeoutMill 请求时效，默认为-1
     * @param callback    回调函数
     */
    protected <T> void executeGet(Map<String, Object> params, String path, long timeoutMill, int setMaxSwitchTimes,
                                  String probePath, Callback<T> callback) {
        // getUrls is read on every request. A null or empty result makes GeneralInterface throw
        // IllegalArgumentException.
        GeneralInterface.requestGet(params, getUrls(), path, timeoutMill, setMaxSwitchTimes, probePath, wrap(callback));
    }

    protected <T> void executePost(Map<String, Object> params, String path, long timeoutMill, int setMaxSwitchTimes,
                                   String probePath, Callback<T> callback) {
        GeneralInterface.requestPost(params, getUrls(), path, timeoutMill, setMaxSwitchTimes, probePath, wrap(callback));
    }


    /**
     * @param tick        请求开始的时间
     * @param delay       请求结束时的耗时
     * @param url         请求的地址
     * @param reportState 请求的成功/失败的状态
     */
    private void traceNet(long tick, long delay, String url, String reportState) {
        Map<String, String> param = new HashMap<>();
        param.put("elapsed", String.valueOf(delay));
        param.put("started", String.valueOf(tick));
        param.put("status", reportState);
        // The query string is cleared, so request parameters in the URL do not appear in the
        // event.
        String urlTrim = Uri.parse(url).buildUpon().clearQuery().toString();
        param.put("url", urlTrim);
        Track.getInstance().reportCustomEvent(false, pageName, "APM-NET", serviceName,
                LogLevel.normal.getLevel(), param);
    }

    /**
     * Supplies the hosts every request from this model is sent to.
     */
    public abstract List<String> getUrls();

///////////////////////////////////////////////////////////////////////////
// 基本的Getter & Setter方法
///////////////////////////////////////////////////////////////////////////

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
