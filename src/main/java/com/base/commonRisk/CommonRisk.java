/*
 * Runs a web-based risk check by launching RiskActivity and delivering its result string to the
 * caller, either through a callback or by blocking a background thread. The result travels back
 * over the process-wide GsEventEmitter under CALLBACK_RISK_RESULT. openRisk subscribes once to
 * that event on the main thread and then starts the activity, which emits the event when its page
 * reports back. Helpers decide whether code is on the main thread and route runnables there.
 */
package com.base.commonRisk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.base.commonRisk.callback.RiskResultCallback;
import com.base.commonRisk.utils.GuardRunnable;
import com.base.commonRisk.utils.ParamBuilder;
import com.base.commonRisk.utils.RunCatching;
import com.base.commonRisk.utils.TrackUtil;
import com.gs.events.EventListener;
import com.gs.events.GsEventEmitter;

import java.util.concurrent.CountDownLatch;

public class CommonRisk {

    private CommonRisk() {
    }

    /**
     * Event name shared with RiskActivity, which emits the validated result under it.
     */
    public static final String CALLBACK_RISK_RESULT = "callback_risk_result";

    /**
     * 打开风控页面
     *
     * @param context 上下文
     * @param riskUrl 风控url
     * @param resultCallback 风控结果回调
     */
    public static void openRisk(Context context, String code, String riskUrl, RiskResultCallback resultCallback) {
        // Invalid input reports null straight away, on the calling thread, without opening any
        // page.
        if (context == null || riskUrl == null || riskUrl.isEmpty()) {
            resultCallback.result(null);
        } else {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The one-shot listener is registered before startActivity, so the result
                    // event cannot fire before anyone listens. Any first argument that is not a
                    // String, including null, becomes a null result.
                    GsEventEmitter.getInstance().once(CALLBACK_RISK_RESULT, new EventListener() {
                        @Override
                        public void onEvent(Object... args) {
                            if (args == null || args.length == 0) {
                                resultCallback.result(null);
                            } else {
                                Object object = args[0];
                                if (object instanceof String) {
                                    resultCallback.result((String) object);
                                } else {
                                    resultCallback.result(null);
                                }
                            }
                        }
                    });

                    Intent intent = new Intent(context, RiskActivity.class);
                    intent.putExtra("riskUrl", riskUrl);
                    intent.putExtra("code", code);

                    // 如果是 ApplicationContext ，强制加上 FLAG_ACTIVITY_NEW_TASK 标志，否则会崩溃
                    if (context instanceof Application) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            };

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // If subscribing or starting the activity throws, the caller is still
                    // answered, with null.
                    RunCatching.Result<Void> result = RunCatching.runCatching(runnable);
                    if (result.isFailure()) {
                        resultCallback.result(null);
                    }
                }
            });

        }
    }

    /**
     * 同步等待风控 该方式有堵塞，切勿主线程调用
     *
     * @param context 上下文
     * @param riskUrl 风控请求的url
     * @return 风控返回的原数据
     */
    public static String waitForRisk(Context context, String code, String riskUrl) throws Throwable {
        // openRisk does its work on the main looper, so blocking the main thread here would keep
        // that work from ever running.
        if (isMainThread()) {
            throw new IllegalStateException("waitForRisk must not called on the main thread");
        }
        if (context == null) {
            throw new IllegalStateException("context is null");
        }
        if (riskUrl == null || riskUrl.isEmpty()) {
            throw new IllegalStateException("url is empty");
        }
        TrackUtil.trackData("rc_dialog",  "trigger", "api", ParamBuilder.newBuilder().put("code", code).put("url", riskUrl).build());
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // A one-element array carries the value out of the anonymous callback, which can only
        // capture effectively final locals. The latch's countDown/await pair makes the write
        // visible to this thread.
        String[] result = new String[1];
        openRisk(context, code, riskUrl, new RiskResultCallback() {
            @Override
            public void result(String json) {
                result[0] = json;
                countDownLatch.countDown();
            }
        });
        // Blocks with no timeout until RiskActivity reports or openRisk fails.
        countDownLatch.await();
        return result[0];
    }

    public static void runOnMain(final Runnable runnable) {
        // Runs inline when already on the main thread and otherwise queues on the main looper;
        // GuardRunnable wraps the task in both cases.
        Runnable task = new GuardRunnable(runnable);
        if (isMainThread()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
}
