/*
 * Runs one OkHttp call with a blocking execute, either on the calling thread or on a ThreadUtils
 * worker, and hands the outcome to an APICallback. The RuntimeThread value picks the delivery
 * thread: MAIN posts to the UI, EXECUTOR runs inline on whichever thread ran the call, and CALLER
 * posts to a Handler captured from warm() when execute is invoked. Builder defaults to async with
 * MAIN delivery and no callback. Any throwable, a non-2xx response, or a null body goes to onFail;
 * a 2xx body is read fully into a string and closed before onSuccess sees it.
 */
package com.android.data.sdk.net;

import android.os.Handler;

import com.android.data.sdk.api.APICallback;
import com.android.data.sdk.domain.model.RuntimeThread;
import com.android.data.sdk.utils.ThreadUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * <pre>
 *     desc   : 网络请求执行器
 * </pre>
 */
public class NetworkExecutor {

    private boolean isAsync;
    private RuntimeThread thread;
    private APICallback callback;

    private NetworkExecutor(boolean async, RuntimeThread thread, APICallback callback) {
        this.isAsync = async;
        this.thread = thread;
        this.callback = callback;
    }

    /**
     * 执行网络请求
     *
     * @param client request client
     */
    public void execute(final OkHttpClient client, final Request request) {
        //init threadUtils
        final ThreadUtils threadUtils = ThreadUtils.getInstance();
        //init caller handler
        final Handler finalHandler = thread == RuntimeThread.CALLER
                ? threadUtils.warm()
                : null;
        // In async mode execute returns at once; in sync mode the caller blocks through the call
        // and, for EXECUTOR delivery, through the callback as well.
        if (isAsync) {
            threadUtils.postWorker(new Runnable() {
                @Override
                public void run() {
                    //sync handled
                    connect(client, request, finalHandler);
                }
            });
        } else {
            connect(client, request, finalHandler);
        }
    }

    /**
     * 同步处理请求操作
     *
     * @param client  okHttpClient
     * @param request request
     */
    private void connect(OkHttpClient client, Request request, Handler finalHandler) {
        Response response;
        try {
            // Any Throwable here, not only an IOException, is reported as a failure, and there is
            // no response to close.
            response = client.newCall(request).execute();
        } catch (Throwable t) {
            callFailure(t, finalHandler);
            return;
        }
        callSuccess(response, finalHandler);//call success
    }

    /**
     * 网络请求成功事件
     *
     * @param response 响应
     */
    private void callSuccess(Response response, Handler finalHandler) {
        // Without a callback, even a successful response is closed and routed to callFailure,
        // which then returns immediately, so the result is dropped.
        if (callback == null || !response.isSuccessful()) {
            response.close();
            callFailure(new IOException("HTTP_CODE: " + response.code() + " ,HTTP_MESSAGE: " + response.message()), finalHandler);
        } else {
            ResponseBody body = null;
            try {
                body = response.body();
                if (body != null) {
                    ThreadUtils threadUtils = ThreadUtils.getInstance();
                    // The body is read on the executing thread so the runnable only carries a
                    // String, letting the finally block close the body before a posted callback
                    // runs elsewhere.
                    final String content = body.string();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(content);
                        }
                    };
                    switch (thread) {
                        case MAIN:
                            threadUtils.postUI(runnable);
                            break;
                        case EXECUTOR:
                            // Because this runs inside the try, an exception thrown by onSuccess
                            // is caught below and reported through onFail; posted runnables run
                            // later and are outside that catch.
                            callback.onSuccess(content);
                            break;
                        case CALLER:
                        default:
                            // finalHandler is non-null only when thread was CALLER at execute
                            // time; any value that is neither MAIN nor EXECUTOR also lands here.
                            threadUtils.post(finalHandler, runnable);
                            break;
                    }
                } else {
                    callFailure(new IllegalArgumentException("response body is null!"), finalHandler);
                }
            } catch (Throwable t) {
                callFailure(t, finalHandler);
            } finally {
                // The body is closed whether reading, dispatching or the inline callback succeeded
                // or threw.
                if (body != null) {
                    body.close();
                }
            }
        }
    }

    /**
     * 网络请求失败事件
     *
     * @param throwable throwable
     */
    private void callFailure(final Throwable throwable, Handler finalHandler) {
        // With no callback, failures are discarded silently.
        if (callback == null) {
            return;
        }
        final ThreadUtils threadUtils = ThreadUtils.getInstance();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callback.onFail(throwable);
            }
        };
        switch (thread) {
            case MAIN:
                threadUtils.postUI(runnable);
                break;
            case EXECUTOR:
                callback.onFail(throwable);
                break;
            case CALLER:
            default:
                threadUtils.post(finalHandler, runnable);
                break;
        }
    }

    public static class Builder {

        private boolean isAsync;
        private RuntimeThread thread;
        private APICallback callback;

        /**
         * Defaults are asynchronous execution, delivery on the UI thread and a null callback.
         */
        public Builder() {
            this.isAsync = true;
            this.thread = RuntimeThread.MAIN;
        }

        /**
         * 同步|异步
         *
         * @param async 同步|异步
         * @return builder
         */
        public Builder async(boolean async) {
            this.isAsync = async;
            return this;
        }

        /**
         * 回调
         *
         * @param thread   处理回调的线程
         * @param callback 回调
         * @return builder
         */
        public Builder callback(RuntimeThread thread, APICallback callback) {
            // The thread and the callback are set together, so choosing a delivery thread always
            // requires passing a callback.
            this.thread = thread;
            this.callback = callback;
            return this;
        }

        public NetworkExecutor build() {
            return new NetworkExecutor(isAsync, thread, callback);
        }
    }
}
