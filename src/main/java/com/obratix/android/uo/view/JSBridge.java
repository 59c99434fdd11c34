/*
 * Receives calls from a web page's JavaScript to close the hosting Activity and report the user's
 * answer to a protocol prompt. finishWithJson parses a JSON string with "type" and "skip" fields
 * and, depending on the protocolToastType given at construction, may record privacy consent
 * through DeviceUtil and push a code to the ProtocolObserver singleton before finishing. close is
 * a second JavaScript entry point that logs and delegates to the same logic. A refusal when the
 * toast type is not 3 closes every Activity in the task and then ends the process.
 */
package com.obratix.android.uo.view;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.logger.Logger;
import com.obratix.android.uo.ProtocolObserver;
import com.obratix.android.uo.utils.LogUtils;

import org.json.JSONObject;

/**
 * 描    述：JS回调类
 */
public class JSBridge {

    public static final int JSBRIDGE_FINISH = 1001;
    private Activity mActivity;
    /**
     * Chooses what is sent: 1 also records privacy consent, 2 and 3 send their own codes, and any
     * other value sends -1.
     */
    private int protocolToastType = -1;

    public JSBridge(Activity mActivity,int protocolToastType) {
        this.mActivity = mActivity;
        this.protocolToastType = protocolToastType;
    }

    @JavascriptInterface
    public void finishWithJson(String finishParam) {
        // A null or empty string, the literal "{}", or text that fails to parse each just finish
        // the Activity with no observer update.
        if (!TextUtils.isEmpty(finishParam)) {
            if (TextUtils.equals(finishParam, "{}")) {
                /*如果为空，则关闭该页面*/
                Logger.e("finish-1");
                finish();
                return;
            }
            try {
                JSONObject paramJson = new JSONObject(finishParam);
                // optInt yields 0 for a missing key, so JSON without "type" counts as a refusal
                // unless "skip" is 1.
                int type = paramJson.optInt("type");
                int isSkip = paramJson.optInt("skip");
                /*skip时直接关闭*/
                if (isSkip == 1){
                    if (protocolToastType == 1){
                        //直接同意协议，授权文件.设备信息
                        Logger.d("setAgreePrivacyPolicy");
                        DeviceUtil.getInstance(mActivity).setAgreePrivacyPolicy();
                        ProtocolObserver.getInstance().updateValue(129);
                    }else if (protocolToastType == 2){
                        ProtocolObserver.getInstance().updateValue(130);
                    }else {
                        ProtocolObserver.getInstance().updateValue(-1);
                    }
                    Logger.e("finish-2");
                    finish();
                    return;
                }
                /*同意*/
                if (type == 1){
                    // Agreeing sends the toast type itself (1, 2 or 3), or -1 for any other type;
                    // only type 1 also records privacy consent.
                    if (protocolToastType == 1){
                        //直接同意协议，授权文件.设备信息
                        Logger.d("setAgreePrivacyPolicy");
                        DeviceUtil.getInstance(mActivity).setAgreePrivacyPolicy();
                        ProtocolObserver.getInstance().updateValue(1);
                    }else if (protocolToastType == 2){
                        ProtocolObserver.getInstance().updateValue(2);
                    }else if (protocolToastType == 3){
                        LogUtils.i("UA::发送update消息");
                        ProtocolObserver.getInstance().updateValue(3);
                    }else {
                        ProtocolObserver.getInstance().updateValue(-1);
                    }
                    Logger.e("finish-3");
                    finish();

                /*不同意*/
                }else if (type == 0){
                    /*升级弹窗只关闭当前页面，不发送消息*/
                    if (protocolToastType == 3){
                        // For toast type 3, refusal closes only this Activity and notifies no
                        // observer.
                        mActivity.finish();
                    }else {
                        try {
                            // Closes the whole task first, then a Handler ends the process 600 ms
                            // later; if this setup throws, the process exits at once with status
                            // 1.
                            mActivity.finishAffinity();//关闭所有页面
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.i("finish-----1");
                                    System.exit(0);//最后杀死进程
                                }
                            }, 600);
                        }catch (Exception e){
                            LogUtils.i("finish-----2");
                            e.printStackTrace();
                            System.exit(1);
                        }
                    }

                }else if (type == 3){
                    Logger.e("finish-4");
                    finish();
                }
            } catch (Throwable e) {
                Logger.e("finish-5");
                finish();
            }
        } else {
            Logger.e("finish-6");
            finish();
        }
    }

    @JavascriptInterface
    public void close(String finishParam) {
        LogUtils.i("UA.close::json="+finishParam);
        finishWithJson(finishParam);
    }

    /**
     * Closes only the hosting Activity; the process keeps running.
     */
    private void finish(){
        Logger.e("finish-7");
        mActivity.finish();
    }

}
