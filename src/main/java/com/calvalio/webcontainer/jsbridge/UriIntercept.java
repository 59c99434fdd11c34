/*
 * Decides where a page's navigation goes: http and https links load in the same view, schemes on a
 * redirect list open in an outside app, and all other schemes are blocked. It also serves as the
 * view's download listener and sends download URLs to an app picker. The redirect list is fixed
 * when the object is built.
 */
package com.calvalio.webcontainer.jsbridge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class UriIntercept implements DownloadListener {

    /**
     * Default schemes allowed to leave the page; static, so one list is shared by all instances.
     */
    private final static List<String> defaultWhiteRedirectList = new ArrayList<>();
    private final BridgeWebView webView;

    static {
        defaultWhiteRedirectList.add("bilibili");
        defaultWhiteRedirectList.add("snssdk1128");
        defaultWhiteRedirectList.add("weixin");
        defaultWhiteRedirectList.add("taptap");
        defaultWhiteRedirectList.add("mqqapi");
        defaultWhiteRedirectList.add("hykb");
    }
    public List<String> whiteRedirectList;

    public UriIntercept(BridgeWebView webView) {
        this.webView = webView;
        if (!redirectWhiteListOpen()) {
            whiteRedirectList = new ArrayList<>();
        }else {
            // The field is always null here and redirectWhiteListFromFlagKey always returns null,
            // so the shared default list is assigned; changes made through the public field
            // therefore reach every instance.
            if (whiteRedirectList == null) {
                whiteRedirectList = redirectWhiteListFromFlagKey();
            }
            if (whiteRedirectList == null) {
                whiteRedirectList = defaultWhiteRedirectList;
            }
        }
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // startsWith("http") already matches https.
            if (scheme.startsWith("http") || scheme.startsWith("https")) {
                view.loadUrl(url);
                // supportDownload always returns true, so downloads in this view always go to
                // onDownloadStart.
                if(supportDownload()){
                    view.setDownloadListener(this);
                }
                return true;
            }else {
                if (whiteRedirectList != null && whiteRedirectList.contains(scheme)) {
                    redirectByScheme(webView.getContext(), url);
                    return true;
                }
                // Schemes not on the list still return true, so the WebView never loads them; e.g.
                // "tel:123" does nothing.
                return true;
            }
        } catch (Throwable ignored) {
        }
        // Reached when something throws, such as a URL with no scheme making getScheme return
        // null; loading is then left to the WebView.
        return false;
    }

    private void redirectByScheme(Context context, String url) {
        if (context == null) return;
        Intent in = new Intent();
        in.setAction(Intent.ACTION_VIEW);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Uri uri = Uri.parse(url);
        in.setData(uri);
        // If no app can handle the URI, nothing is started, which avoids
        // ActivityNotFoundException.
        final ComponentName componentName = in.resolveActivity(context.getPackageManager());
        if (componentName != null) {
            context.startActivity(in);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        redirectOutsideWeb(webView.getContext(), url);
    }


    private void redirectOutsideWeb(Context context, String url) {
        Intent in = new Intent();
        in.setAction(Intent.ACTION_VIEW);
        if (!(context instanceof Activity)) {
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Uri uri = Uri.parse(url);
        in.setData(uri);
        try {
            Intent chooserIntent = Intent.createChooser(in, "Please choose");
            // The chooser is the intent actually started, so it needs the flag too.
            if (!(context instanceof Activity)) {
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooserIntent);
        } catch (Throwable ignored) {
        }
    }


    private boolean supportDownload(){
        return true;
    }

    private boolean redirectWhiteListOpen(){
        return true;
    }

    private List<String> redirectWhiteListFromFlagKey(){
        return null;
    }
}
