/*
 * Wraps the GSCloudStorage SDK singleton so game code can open the archive manager, upload,
 * download and delete archives, and fetch cloud info through one lazily created instance. Each
 * public operation first asks the SDK whether it is registered. If it is not, the operation
 * registers using the user data stored by syncUserParam plus login parameters, and runs only once
 * registration succeeds. The SDK reports errors as strings, which convertErrorCode turns into
 * numeric ObraTixError values before they reach the caller's listener. The internal operations
 * also record tracking events for start, success and failure, and they notify the caller before
 * the success or failure event.
 */
package com.obratix.android.uo.utils;

import android.app.Activity;
import android.os.Bundle;

import com.obratix.android.uo.api.ObraTixProxyApi;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.CommonListener;
import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.shell.model.ObraTixError;
import com.gs.base.mvp.ICallback;
import com.gs.cloudstorage.GSCloudStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class CloudStorageUtil {
    /**
     * User data set by syncUserParam and read by register for the channel uid, the token and the
     * login parameters. It must be set before any operation that has to register, because register
     * uses it without a null check.
     */
    private UserParam mUserParam;
    /**
     * It is volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile CloudStorageUtil instance;
    // 是否初始化过
    private boolean mInited = false;

    private CloudStorageUtil() {
    }

    public static CloudStorageUtil getInstance() {
        // The outer check skips locking once the instance exists. The inner check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (CloudStorageUtil.class) {
                if (instance == null) {
                    instance = new CloudStorageUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Only a later call to register picks this up. If the SDK is already registered, the
     * operations skip register and keep the earlier registration.
     */
    public void syncUserParam(UserParam param) {
        LogUtils.d("同步用户信息");
        mUserParam = param;
    }

    /**
     * Static and independent of the singleton: it passes the game identifiers and a one-element
     * host list to the SDK's init.
     */
    public static void init(Activity activity, String gameCode, String gameVersion, String channelCode) {
        ArrayList<String> hostUrl = new ArrayList<>();
        hostUrl.add("https://api.biligame.net/cloud-storage");
        GSCloudStorage.getInstance().init(activity, gameCode, gameVersion, channelCode,
                hostUrl);
    }

    /**
     * Opens the SDK archive manager for a local path, note and play time, registering first when
     * needed. Success delivers an empty Bundle right after open is called, so it means open was
     * invoked, not that the user finished anything.
     */
    public void openArchiveManager(final Activity activity, final String nativePathOfIn, final String note, final long playtimeInSecond, final CommonListener callback) {
        LogUtils.i("cs->openArchiveManager.1");
        if (!GSCloudStorage.getInstance().isRegistered()) {
            // Registration is asynchronous, so open runs only from onSuccess. On failure the
            // caller gets the error and open is never called.
            getInstance().register(activity, new ICallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    LogUtils.i("cs->openArchiveManager.2");
                    LogUtils.i("云存档初始化成功");
                    GSCloudStorage.getInstance().open(nativePathOfIn, note, playtimeInSecond);
                    callback.onSuccess(new Bundle());
                }

                @Override
                public void onFailure(String msg, String errCode) {
                    LogUtils.i("cs->openArchiveManager.3");
                    LogUtils.i("云存档初始化失败");
                    ObraTixError error=new ObraTixError(convertErrorCode(errCode),msg);
                    callback.onFailed(error);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            LogUtils.i("cs->openArchiveManager.4");
            UOTrackUtil.trackCloudStorageEvent("cloudStorageOpen", null);
            GSCloudStorage.getInstance().open(nativePathOfIn, note, playtimeInSecond);
            callback.onSuccess(new Bundle());
        }
    }

    /**
     * Uploads the local archive into the given slot, registering first if needed. Both branches
     * end in uploadArchiveInternal, so the upload itself is written once.
     */
    public void uploadArchive(final Activity activity, final String nativePathOfIn, final String note, final long playtimeSecond, final String slot, final CallbackListener callback) {
        LogUtils.i("cs->uploadArchive.1");
        if (!GSCloudStorage.getInstance().isRegistered()) {
            LogUtils.i("cs->uploadArchive.2");
            getInstance().register(activity, new ICallback<Bundle>() {

                @Override
                public void onSuccess(Bundle result) {
                    LogUtils.i("cs->uploadArchive.3");
                    LogUtils.i("云存档初始化成功");
                    uploadArchiveInternal(nativePathOfIn, note, playtimeSecond, slot, callback);
                }

                @Override
                public void onFailure(String msg, String errCode) {
                    LogUtils.i("cs->uploadArchive.4");
                    LogUtils.i("云存档初始化失败");
                    ObraTixError error=new ObraTixError(convertErrorCode(errCode),msg);
                    callback.onFailed(error);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            LogUtils.i("cs->uploadArchive.5");
            uploadArchiveInternal(nativePathOfIn, note, playtimeSecond, slot, callback);
        }
    }

    private void uploadArchiveInternal(String nativePathOfIn, String note, long playtimeSecond, String slot, final CallbackListener callback) {
        UOTrackUtil.trackCloudStorageEvent("cloudStorageUploadArchiveStart", null);
        LogUtils.i("cs->uploadArchiveInternal.1");
        // The listener receives the SDK's result Bundle unchanged. The tracking event comes after
        // the callback, so an exception thrown by the listener would skip that event.
        GSCloudStorage.getInstance().upload(nativePathOfIn, note, playtimeSecond, slot, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                LogUtils.i("cs->uploadArchiveInternal.2");
                callback.onSuccess(result);
                UOTrackUtil.trackCloudStorageEvent("cloudStorageUploadArchiveSucc", null);
            }

            @Override
            public void onFailure(String msg, String errCode) {
                LogUtils.i("cs->uploadArchiveInternal.3");
                ObraTixError error=new ObraTixError(convertErrorCode(errCode),msg);
                callback.onFailed(error);
                UOTrackUtil.trackCloudStorageEvent("cloudStorageUploadArchiveFail", null);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 转化字符型errorCode到int
     */
    private int convertErrorCode(String sCode) {
        // Fallback for a null, non-numeric or out-of-int-range sCode. For example "1002" gives
        // 1002, while "timeout" or "99999999999" keeps this value.
        int code = -101928367;
        try {
            code = Integer.parseInt(sCode);
        } catch (Exception e) {
        }
        return code;
    }

    /**
     * Downloads the archive with archiveId into nativePathOfOut, using the same register-then-run
     * pattern as the other entry points.
     */
    public void downloadArchive(final Activity activity, final String archiveId, final String nativePathOfOut, final CommonListener callback) {
        LogUtils.i("cs->downloadArchive.1");
        if (!GSCloudStorage.getInstance().isRegistered()) {
            LogUtils.i("cs->downloadArchive.2");
            getInstance().register(activity, new ICallback<Bundle>() {

                @Override
                public void onSuccess(Bundle result) {
                    LogUtils.i("cs->downloadArchive.3");
                    LogUtils.i("云存档初始化成功");
                    downloadArchiveInternal(archiveId, nativePathOfOut, callback);
                }

                @Override
                public void onFailure(String msg, String errCode) {
                    LogUtils.i("cs->downloadArchive.4");
                    LogUtils.i("云存档初始化失败");
                    ObraTixError error=new ObraTixError(convertErrorCode(errCode),msg);
                    callback.onFailed(error);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            downloadArchiveInternal(archiveId, nativePathOfOut, callback);
        }
    }

    private void downloadArchiveInternal(String archiveId, String nativePathOfOut, final CommonListener callback) {
        UOTrackUtil.trackCloudStorageEvent("cloudStorageDownloadArchiveStart", null);
        // The start event is recorded before the request is sent. The SDK's result Bundle goes
        // straight to the listener, followed by the success or failure event.
        GSCloudStorage.getInstance().download(archiveId, nativePathOfOut, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                callback.onSuccess(result);
                UOTrackUtil.trackCloudStorageEvent("cloudStorageDownloadArchiveSucc", null);
            }

            @Override
            public void onFailure(String msg, String errCode) {
                ObraTixError error=new ObraTixError(convertErrorCode(errCode),msg);
                callback.onFailed(error);
                UOTrackUtil.trackCloudStorageEvent("cloudStorageDownloadArchiveFail", null);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Deletes a remote archive by id, registering first if needed. Unlike upload and download,
     * this path logs only the registration outcome.
     */
    public void deleteArchive(final Activity activity, final String archiveId, final CommonListener callback) {
        if (!GSCloudStorage.getInstance().isRegistered()) {
            getInstance().register(activity, new ICallback<Bundle>() {

                @Override
                public void onSuccess(Bundle result) {
                    LogUtils.i("云存档初始化成功");
                    deleteArchiveInternal(archiveId, callback);
                }

                @Override
                public void onFailure(String msg, String errCode) {
                    LogUtils.i("云存档初始化失败");
                    ObraTixError error=new ObraTixError(convertErrorCode(errCode),msg);
                    callback.onFailed(error);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            deleteArchiveInternal(archiveId, callback);
        }
    }

    private void deleteArchiveInternal(String archiveId, final CommonListener callback) {
        UOTrackUtil.trackCloudStorageEvent("cloudStorageDeleteArchiveStart", null);
        GSCloudStorage.getInstance().delete(archiveId, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                callback.onSuccess(result);
                UOTrackUtil.trackCloudStorageEvent("cloudStorageDeleteArchiveSucc", null);
            }

            @Override
            public void onFailure(String msg, String errCode) {
                ObraTixError error=new ObraTixError(convertErrorCode(errCode),msg);
                callback.onFailed(error);
                UOTrackUtil.trackCloudStorageEvent("cloudStorageDeleteArchiveFail", null);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Fetches cloud storage info, registering first when the SDK reports it is not registered.
     */
    public void fetchArchiveInfo(final Activity activity, final CommonListener callback) {
        if (!GSCloudStorage.getInstance().isRegistered()) {
            getInstance().register(activity, new ICallback<Bundle>() {

                @Override
                public void onSuccess(Bundle result) {
                    LogUtils.i("云存档初始化成功");
                    fetchInternal(callback);
                }

                @Override
                public void onFailure(String msg, String errCode) {
                    LogUtils.i("云存档初始化失败");
                    ObraTixError error=new ObraTixError(convertErrorCode(errCode),msg);
                    callback.onFailed(error);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            fetchInternal(callback);
        }
    }

    /**
     * The SDK's info Bundle is passed to the listener as is, so the listener must read whatever
     * keys the SDK puts in it.
     */
    private void fetchInternal(final CommonListener callback) {
        UOTrackUtil.trackCloudStorageEvent("cloudStorageFetchInfoStart", null);
        GSCloudStorage.getInstance().fetchCloudInfo(new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                callback.onSuccess(result);
                UOTrackUtil.trackCloudStorageEvent("cloudStorageFetchInfoSucc", null);
            }

            @Override
            public void onFailure(String msg, String errCode) {
                ObraTixError error=new ObraTixError(convertErrorCode(errCode),msg);
                callback.onFailed(error);
                UOTrackUtil.trackCloudStorageEvent("cloudStorageFetchInfoFail", null);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Called on the singleton from each entry point's unregistered branch. The callback passed in
     * decides which operation runs after the SDK confirms registration.
     */
    private void register(final Activity activity, final ICallback<Bundle> callback) {
        UOTrackUtil.trackCloudStorageEvent("cloudStorageRegister", null);
        List<BasicNameValuePair> loginParams = ObraTixProxyApi.getLoginParams(activity, mUserParam);
        Map<String, String> extMap = new HashMap<String, String>();
        // A null list leaves extMap empty and null pairs are skipped. If two pairs share a name,
        // the later one wins because HashMap.put overwrites the earlier value.
        if (loginParams != null) {
            for (int i = 0; i < loginParams.size(); i++) {
                if (loginParams.get(i) != null) {
                    extMap.put(loginParams.get(i).getName(), loginParams.get(i).getValue());
                }
            }
        }
        // Reads channelUid and channelToken directly, so this throws a NullPointerException unless
        // syncUserParam has already stored a non-null UserParam.
        GSCloudStorage.getInstance().register(mUserParam.channelUid, mUserParam.channelToken, extMap,
                callback);
    }

    /**
     * Clears the SDK's registration info with null values and records a tracking event. The next
     * operation's isRegistered check then decides whether it registers again.
     */
    public void resetRegisterState() {
        GSCloudStorage.getInstance().resetRegisterInfo(null, null, null);
        UOTrackUtil.trackCloudStorageEvent("cloudStorageReset", null);
    }
}
