/*
 * Opens a URL requested by a page, either in the in-app web container or in an external browser,
 * depending on the "type" field. For the in-app case it passes a BusinessInfo whose getters call
 * BusinessInfoInternal only when the container asks. The user info then reflects the held
 * AbsGameSdk's session at that moment. Every parsed request answers the callback with status "0"
 * or "-1".
 */
package com.obratix.android.uo.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.uo.AbsGameSdk;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.ToastUtil;
import com.calvalio.webcontainer.BusinessInfo;
import com.calvalio.webcontainer.jsbridge.JSBridgeHandler;
import com.calvalio.webcontainer.jsbridge.JSCallBackFunction;
import com.calvalio.webcontainer.outer.WebContainer;
import com.calvalio.webcontainer.outer.WebContainerListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OpenWebContainerBridgeHandler extends JSBridgeHandler {

    /**
     * Held so that the user-info getter can read the user and current player when the container
     * asks, not when this handler is built.
     */
    private AbsGameSdk mGameSdk;
    public OpenWebContainerBridgeHandler(AbsGameSdk gameSdk){
        this.mGameSdk = gameSdk;
    }
    @Override
    public void handler(final Context context, String data, JSCallBackFunction function) {
        LogUtils.i("3317:OpenWebContainerBridgeHandler_data="+data);
        // Null or empty data is answered with "-1" before any parsing.
        if (TextUtils.isEmpty(data)) {
            function.onCallBack("{\"status\":\"-1\",\"msg\":\"report event failed\"}");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing url becomes an empty string, and a missing isFullScreen becomes false.
            String url = jsonObject.optString("url","");
            boolean isFullScreen = jsonObject.optBoolean("isFullScreen",false);

            // Always passed to the container empty.
            Map<String,String> map = new HashMap<>();
            LogUtils.i("openWebContainer", " url：" + url);

            // getString throws JSONException when "type" is missing. Such a request goes to the
            // catch block and is answered with "-1".
            String type = jsonObject.getString("type");
            if (type!=null){
                // "1" opens the in-app container, "2" opens the external browser, and any other
                // value is answered with "-1". For example, {"type":"2","url":"…"} opens the
                // browser.
                if (type.equals("1")){
                    WebContainer.openWebContainer(url, isFullScreen, map, new BusinessInfo() {
                        @Override
                        public String getUserInfo() {
                            return BusinessInfoInternal.getUserInfo(mGameSdk.getUser(),mGameSdk.getCurPlayer());
                        }

                        @Override
                        public String getGameInfo() {
                            return BusinessInfoInternal.getGameInfo(context);
                        }

                        @Override
                        public String getDeviceInfo() {
                            return BusinessInfoInternal.getDeviceInfo(context);
                        }
                    }, new WebContainerListener() {
                        @Override
                        public void onWebContainerCloseCallback() {
                            LogUtils.i("3317:收到WebView关闭回调");
                        }

                        // A request from the page to open a third-party app only shows that URL in
                        // a toast; nothing is launched.
                        @Override
                        public void onWebContainerAskOpenThirdApp(String thirdUrl) {
                            if (context != null) {
                                ToastUtil.showToast(context, thirdUrl);
                            }
                        }
                    });
                    // Success is reported as soon as openWebContainer returns, not when the page
                    // loads or closes.
                    function.onCallBack("{\"status\":\"0\",\"msg\":\"report event success\"}");
                    LogUtils.i("3317:打开内部webview");
                } else if (type.equals("2")){
                    LogUtils.i("3317:打开外部浏览器");
                    openWebPage(context,url);
                    // "0" is sent even when openWebPage found no app to handle the URL.
                    function.onCallBack("{\"status\":\"0\",\"msg\":\"report event success\"}");
                } else {
                    function.onCallBack("{\"status\":\"-1\",\"msg\":\"report event failed\"}");
                }
            }

        } catch (Exception e) {
            function.onCallBack("{\"status\":\"-1\",\"msg\":\"report event failed\"}");
            e.printStackTrace();
        }
    }

    /**
     * 打开外部浏览器
     * @param context
     * @param url
     */
    private void openWebPage(Context context,String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // resolveActivity returns null when no app handles ACTION_VIEW for this URI. Skipping
        // startActivity then avoids an ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
