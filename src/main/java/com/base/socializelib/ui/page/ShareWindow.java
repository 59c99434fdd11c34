/*
 * Shows a share panel as an Activity whose targets, texts, share parameters, config and result
 * listener come from static fields that setShareWindow must fill before the Activity starts.
 * onCreate and onConfigurationChanged both inflate an orientation-specific layout, then run
 * initView to bind views and titles and initData to wire clicks and build the row of share
 * targets. Each icon is loaded through the config's image downloader, falling back to a cached
 * file and then a bundled drawable. A click finishes the window and hands off to a platform
 * handler. The cancelOnDestroy flag makes onDestroy report a cancel only when no click has already
 * handled the outcome.
 */
package com.base.socializelib.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.socializelib.Bean.ShareItem;
import com.base.socializelib.SocializeAPI;
import com.base.socializelib.config.SocializeConfig;
import com.base.socializelib.data.SocializeData;
import com.base.socializelib.download.IImageDownloader;
import com.base.socializelib.handler.IShareHandler;
import com.base.socializelib.handler.ShareTransitHandler;
import com.base.socializelib.handler.dynamic.DynamicHandler;
import com.base.socializelib.handler.taptap.TapTapShareHandler;
import com.base.socializelib.interfcace.ShareLisener;
import com.base.socializelib.share.SharePanel;
import com.base.socializelib.share.shareparam.BaseShareParam;
import com.base.socializelib.utils.BitmapUtil;
import com.obratix.android.uo.utils.ResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareWindow extends Activity {

    /**
     * Static state survives across instances and recreations of this Activity. The list defaults
     * to empty so initData shows no targets, but msharePanel and mlistener must be non-null before
     * onCreate because initView and the click handlers read them unguarded.
     */
    private static List<ShareItem> mshareItemList = new ArrayList<>();
    private static SharePanel msharePanel;
    private static ShareLisener mlistener;
    private static BaseShareParam mBaseShareParam;
    private static SocializeConfig socializeConfig;
    private LinearLayout socialize_content_ll;

    private TextView share_title;
    private Button cancle_bt;
    private View bg, line;
    private LinearLayout shareItemLayout;

    /**
     * 动态 布局
     */
    private LinearLayout dynamicLayout;

    private HorizontalScrollView shareScrollView;

    /**
     * Stores the given references as they are and replaces anything from an earlier call, so the
     * values in place when the Activity is created and clicked are the ones used.
     */
    public static void setShareWindow(SocializeConfig config, List<ShareItem> shareItemList,
                                      SharePanel sharePanel, BaseShareParam baseShareParam,
                                      ShareLisener listener) {
        mshareItemList = shareItemList;
        mBaseShareParam = baseShareParam;
        mlistener = listener;
        socializeConfig = config;
        msharePanel = sharePanel;
    }

    /**
     * Starts true so leaving the window any way other than the click handlers below (for example
     * the back key) reports a cancel from onDestroy; each click handler clears it before calling
     * finish.
     */
    private boolean cancelOnDestroy = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape picks the "_l" layout and every other orientation the "_p" layout; both must
        // contain the same view ids that initView looks up.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(ResourceUtil.getLayoutId(SocializeAPI.getContext(), "socialize_share_layout_l"));
        } else {
            setContentView(ResourceUtil.getLayoutId(SocializeAPI.getContext(), "socialize_share_layout_p"));
        }
        initView();
        initData();
    }

    private void initView() {
        socialize_content_ll = findViewById(ResourceUtil.getId(SocializeAPI.getContext(), "socialize_content_ll"));
        share_title = findViewById(ResourceUtil.getId(SocializeAPI.getContext(), "socialize_share_title"));
        cancle_bt = findViewById(ResourceUtil.getId(SocializeAPI.getContext(), "socialize_share_cancle"));
        bg = findViewById(ResourceUtil.getId(SocializeAPI.getContext(), "socialize_bg"));
        line = findViewById(ResourceUtil.getId(SocializeAPI.getContext(), "socialize_line"));
        shareItemLayout = findViewById(ResourceUtil.getId(SocializeAPI.getContext(), "socialize_share_hsv"));
        shareScrollView = findViewById(ResourceUtil.getId(SocializeAPI.getContext(), "socialize_share_scorollView"));
        dynamicLayout = findViewById(ResourceUtil.getId(SocializeAPI.getContext(), "socialize_dynamic_id"));
        // TextUtils.isEmpty is true for both null and "", so in either case the layout's own
        // default text stays.
        if (!TextUtils.isEmpty(msharePanel.getPageCancleTitle())) {
            cancle_bt.setText(msharePanel.getPageCancleTitle());
        }
        if (!TextUtils.isEmpty(msharePanel.getPageTitle())) {
            share_title.setText(msharePanel.getPageTitle());
        }
        // Because initView also runs from onConfigurationChanged, a rotation records another page
        // view.
        SocializeData.trackData("pageView", "panel", "share", null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // setContentView replaces the whole view tree, so the view fields and every listener are
        // stale until initView and initData bind them again on the new views.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(ResourceUtil.getLayoutId(SocializeAPI.getContext(), "socialize_share_layout_l"));
        } else {
            setContentView(ResourceUtil.getLayoutId(SocializeAPI.getContext(), "socialize_share_layout_p"));
        }
        initView();
        initData();
        super.onConfigurationChanged(newConfig);
    }

    private void initData() {
        // Only the first DYNAMIC item fills the separate dynamic block, and the loop then breaks.
        // With the list [DYNAMIC] the scroll row and divider are hidden; with [DYNAMIC, QQ] both
        // stay visible and QQ goes into the row.
        if (!mshareItemList.isEmpty()) {
            for (int i = 0; i < mshareItemList.size(); i++) {
                if (mshareItemList.get(i).getType().equals("DYNAMIC")) {
                    dynamicLayout.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    ImageView img_dynamic = dynamicLayout.findViewById(ResourceUtil.getId(SocializeAPI.getContext(), "socialize_shareboard_image"));
                    TextView tv_name_dynamic = dynamicLayout.findViewById(ResourceUtil.getId(SocializeAPI.getContext(), "socialize_shareboard_pltform_name"));

                    // The cache path is one folder per type, for example ".../cache/DYNAMIC/", or
                    // null when no external storage directory is available.
                    String dynamicCacheFile = getDefaultImageCacheFile(this, mshareItemList.get(i).getType());
                    //从网络下载缩略图
                    downLoadIconImage(mshareItemList.get(i).getType(), socializeConfig, this, mshareItemList.get(i).getBitmap(), dynamicCacheFile, img_dynamic);

                    tv_name_dynamic.setText(mshareItemList.get(i).getTextContent());
                    if (mshareItemList.size() == 1) {
                        shareScrollView.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
        cancle_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before finish so that onDestroy does not send a second onCancel after
                // this one.
                cancelOnDestroy = false;
                SocializeData.trackData("click", "cancel", "share", null);
                mlistener.onCancel("", ShareTransitHandler.CODE_CANCEL);
                finish();
            }
        });
        // Tapping the background outside the panel cancels just like the button, but records no
        // click event.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOnDestroy = false;
                mlistener.onCancel("", ShareTransitHandler.CODE_CANCEL);
                finish();
            }
        });

        dynamicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,String> param = new HashMap<>();
                param.put("type","6");
                SocializeData.trackData("click", "share", "share",param);
                // The window finishes before the handler runs, so the handler receives
                // SocializeAPI.getContext(), which must be an Activity or the cast throws.
                cancelOnDestroy = false;
                finish();
                DynamicHandler dynamicHandler = new DynamicHandler((Activity) SocializeAPI.getContext(), socializeConfig);
                dynamicHandler.shareDynamic((Activity) SocializeAPI.getContext(), mBaseShareParam, mlistener);
            }
        });
        initHorizontalScrollView();
    }

    private void initHorizontalScrollView() {
        // Clearing first stops a rebuild after a configuration change from adding every target a
        // second time.
        shareItemLayout.removeAllViews();
        for (ShareItem item : mshareItemList
        ) {
            // DYNAMIC items have their own block above the row, so they are left out of it.
            if (item.getType().equals("DYNAMIC")) {
                continue;
            }
            // Each target gets a fresh item view, inflated without a parent and added to the row
            // below.
            View view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(SocializeAPI.getContext(), "socialize_share_item"), null);
            ImageView img = view.findViewById(ResourceUtil.getId(SocializeAPI.getContext(), "socialize_shareboard_image"));
            TextView tv_name = view.findViewById(ResourceUtil.getId(SocializeAPI.getContext(), "socialize_shareboard_pltform_name"));
            String cacheFile = getDefaultImageCacheFile(this, item.getType());

            //从网络下载缩略图
            downLoadIconImage(item.getType(), socializeConfig, this, item.getBitmap(), cacheFile, img);

            tv_name.setText(item.getTextContent());
            shareItemLayout.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String,String> param = new HashMap<>();
                    cancelOnDestroy = false;
                    finish();
                    // Known types record a click with a numeric code: WEIXIN 1, WEIXIN_CIRCL 2, QQ
                    // 3, QZONE 4, SINA 5, DYNAMIC 6, TAPTAP 7. DYNAMIC and TAPTAP return after
                    // their own handler runs. Every other type, including one with no case and
                    // therefore no tracking, goes on to ShareTransitHandler.
                    if (!TextUtils.isEmpty(item.getType())) {
                        switch (item.getType()) {
                            case "WEIXIN":
                                param.put("type","1");
                                SocializeData.trackData("click", "share", "share",param);
                                break;
                            case "WEIXIN_CIRCL":
                                param.put("type","2");
                                SocializeData.trackData("click", "share", "share",param);
                                break;
                            case "QQ":
                                param.put("type","3");
                                SocializeData.trackData("click", "share", "share",param);
                                break;
                            case "QZONE":
                                param.put("type","4");
                                SocializeData.trackData("click", "share", "share",param);
                                break;
                            case "SINA":
                                param.put("type","5");
                                SocializeData.trackData("click", "share", "share",param);
                                break;
                            case "DYNAMIC":
                                param.put("type","6");
                                SocializeData.trackData("click", "share", "share",param);
                                DynamicHandler dynamicHandler = new DynamicHandler((Activity) SocializeAPI.getContext(), socializeConfig);
                                dynamicHandler.shareDynamic((Activity) SocializeAPI.getContext(), mBaseShareParam, mlistener);
                                return;
                            case "TAPTAP":
                                param.put("type","7");
                                SocializeData.trackData("click", "share", "share",param);
                                TapTapShareHandler handler = new TapTapShareHandler((Activity) SocializeAPI.getContext(), socializeConfig);
                                handler.share(mBaseShareParam, mlistener);
                                return;
                        }
                        // The transit handler uses SocializeAPI.msocializeconfig, not the
                        // socializeConfig passed to setShareWindow.
                        IShareHandler iShareHandler = new ShareTransitHandler((Activity) SocializeAPI.getContext(), SocializeAPI.msocializeconfig, item.getType());
                        try {
                            // When no share parameters were set, nothing is shared and, because
                            // cancelOnDestroy is already false, the listener gets no callback.
                            if (mBaseShareParam != null) {
                                iShareHandler.share(iShareHandler, mBaseShareParam, mlistener);
                            }
                        } catch (Exception e) {
                            // Any exception from the share call is reported as a failure tagged
                            // with the item's type rather than being thrown out of the click.
                            mlistener.onFailure(item.getType(), ShareTransitHandler.CODE_FAILED);
                        }
                    }
                }
            });
        }
    }

    /**
     * 下载icon
     */
    private void downLoadIconImage(final String type, SocializeConfig config, final Context context, String url, final String cachFilePath, final ImageView imageView) {
        // Without a config or context the downloader is not called, so the image view keeps
        // whatever the layout set.
        if (config == null || context == null) {
            return;
        }
        IImageDownloader downloader = config.getImageDownloader();
        // Target size handed to BitmapUtil.decodeFile for both the downloaded file and the cached
        // file.
        final float width = 44.0F;
        final float height = 44.0F;
        downloader.download(context, url, cachFilePath, new IImageDownloader.OnImageDownloadListener() {

            @Override
            public void onStart() {
                // Setting the bundled icon as soon as the download starts means a picture is shown
                // while the download is running.
                Log.e("dynmicLayout===","type=="+type);
                setDefaultImage(type,imageView);
            }

            @Override
            public void onSuccess(String targetPath) {
                //下载成功，直接设置图片
                Bitmap bitmap = BitmapUtil.decodeFile(targetPath, width, height);
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed(String reason) {
                //下载失败，或者因为其他原因未下载成功，尝试从缓存目录读取
                Bitmap bitmap = BitmapUtil.decodeFile(cachFilePath, width, height);
                if (bitmap == null) {
                    //未读取到，设置默认缩略图
                    setDefaultImage(type,imageView);
                } else {
                    //读取到了，直接设置图片
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void setDefaultImage(String type, ImageView imageView) {
        // Each known type maps to a drawable name looked up by ResourceUtil; a type with no case
        // leaves the image view unchanged.
        switch (type) {
            case "DYNAMIC":
                imageView.setImageBitmap(BitmapFactory.decodeResource(SocializeAPI.getContext().getResources(), ResourceUtil.getDrawableId(SocializeAPI.getContext(), "dt")));
                break;
            case "QQ":
                imageView.setImageBitmap(BitmapFactory.decodeResource(SocializeAPI.getContext().getResources(), ResourceUtil.getDrawableId(SocializeAPI.getContext(), "qq")));
                break;
            case "QZONE":
                imageView.setImageBitmap(BitmapFactory.decodeResource(SocializeAPI.getContext().getResources(), ResourceUtil.getDrawableId(SocializeAPI.getContext(), "qzone")));
                break;
            case "SINA":
                imageView.setImageBitmap(BitmapFactory.decodeResource(SocializeAPI.getContext().getResources(), ResourceUtil.getDrawableId(SocializeAPI.getContext(), "sina")));
                break;
            case "TAPTAP":
                imageView.setImageBitmap(BitmapFactory.decodeResource(SocializeAPI.getContext().getResources(), ResourceUtil.getDrawableId(SocializeAPI.getContext(), "taptap")));
                break;
            case "WEIXIN":
                imageView.setImageBitmap(BitmapFactory.decodeResource(SocializeAPI.getContext().getResources(), ResourceUtil.getDrawableId(SocializeAPI.getContext(), "wechat")));
                break;
            case "WEIXIN_CIRCL":
                imageView.setImageBitmap(BitmapFactory.decodeResource(SocializeAPI.getContext().getResources(), ResourceUtil.getDrawableId(SocializeAPI.getContext(), "wxcircle")));
                break;
        }
    }

    private String getDefaultImageCacheFile(Context context, String type) {
        // Prefers the app's external cache directory, then the external Pictures files directory,
        // and returns null when both are unavailable.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (cacheDir != null) {
            // The returned path ends with a separator, e.g. "<cacheDir>/QQ/". The result of mkdirs
            // is not checked, so the path is returned even if the folder could not be created.
            String path = cacheDir.getAbsolutePath() + File.separator + type + File.separator;
            File dir = new File(path);
            dir.mkdirs();
            return path;
        } else {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reached only when no click handler cleared the flag, so exits such as the back key are
        // still reported to the listener as a cancel.
        if (cancelOnDestroy) {
            mlistener.onCancel("", ShareTransitHandler.CODE_CANCEL);
        }
    }
}
