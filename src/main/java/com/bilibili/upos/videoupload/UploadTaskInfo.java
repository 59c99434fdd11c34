/*
 * Mutable record shared by an UpOSTask and its step tasks. It holds fixed inputs from the builder,
 * plus progress state and server values that steps fill in as they run. Fields that change are
 * volatile because executor threads write them and other threads read them, including the main
 * thread in callbacks. Lists are replaced whole through setters, and the string helpers join them
 * with commas.
 */
package com.bilibili.upos.videoupload;

import android.text.TextUtils;

import com.bilibili.upos.videoupload.internal.StepTaskFactory;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 一个 UpOSTask 的状态：文件、当前步骤，以及预上传、初始化得到的服务端信息。
 */
public class UploadTaskInfo {

    /**
     * Waiting until UpOSTask.start, uploading while steps run, then success or fail.
     */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_UPLOADING = 1;
    public static final int STATUS_SUCCESS = 6;
    public static final int STATUS_FAIL = 7;

    /**
     * Seeded with the clock when the class loads and incremented once per task, so ids are
     * distinct within one process.
     */
    private static final AtomicLong sIdSeed = new AtomicLong(System.currentTimeMillis());
    /**
     * One factory serves every task.
     */
    private static final StepTaskFactory sStepTaskFactory = new StepTaskFactory();

    private final long mId = sIdSeed.incrementAndGet();
    private final String mFilePath;
    private final String mProfile;
    private final String mMetaProfile;
    private final UploadProvider mUploadProvider;
    private volatile int mCurrentStep;
    /**
     * Starts from the builder's read and can be replaced later through setFileLength.
     */
    private volatile long mFileLength;
    private volatile int mStatus = STATUS_WAITING;
    private volatile int mError;
    /**
     * Null until setMetaUrl is called, unlike the other strings, which start empty.
     */
    private volatile String mMetaUrl;
    /**
     * Starts empty, which getUploadUrl treats the same as not yet pre-uploaded.
     */
    private volatile String mUposUri = "";
    /**
     * An empty list rather than null, so getUploadUrl and getEndpointString work before
     * pre-upload.
     */
    private volatile List<String> mEndpoints = Collections.emptyList();
    private volatile String mBizId = "";
    private volatile int mChunkSize;
    private volatile int mThreads;
    /**
     * Empty until set, so getChunkString gives an empty string.
     */
    private volatile List<Integer> mChunkList = Collections.emptyList();
    private volatile String mUploadId = "";
    private volatile String mKey = "";
    private volatile String mBucket = "";

    UploadTaskInfo(String filePath, String profile, String metaProfile, UploadProvider provider, long fileLength) {
        mFilePath = filePath;
        mProfile = profile;
        // A null meta profile becomes empty, so callers can test it with isEmpty.
        mMetaProfile = metaProfile == null ? "" : metaProfile;
        mUploadProvider = provider;
        mFileLength = fileLength;
    }

    public long getId() {
        return mId;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getFileName() {
        // Last path segment only: /sdcard/a/v.mp4 gives v.mp4.
        return new File(mFilePath).getName();
    }

    public String getProfile() {
        return mProfile;
    }

    public String getMetaProfile() {
        return mMetaProfile;
    }

    public UploadProvider getUploadProvider() {
        return mUploadProvider;
    }

    public StepTaskFactory getStepTaskFactory() {
        return sStepTaskFactory;
    }

    public int getCurrentStep() {
        return mCurrentStep;
    }

    public void setCurrentStep(int step) {
        mCurrentStep = step;
    }

    public long getFileLength() {
        return mFileLength;
    }

    public void setFileLength(long fileLength) {
        mFileLength = fileLength;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getError() {
        return mError;
    }

    public void setError(int error) {
        mError = error;
    }

    /**
     * 视频 meta 文件的 upos_uri，预上传时一并发送。
     */
    public String getMetaUrl() {
        return mMetaUrl;
    }

    public void setMetaUrl(String metaUrl) {
        mMetaUrl = metaUrl;
    }

    public String getUposUri() {
        return mUposUri;
    }

    public void setUposUri(String uposUri) {
        mUposUri = uposUri;
    }

    public void setEndpoints(List<String> endpoints) {
        mEndpoints = endpoints;
    }

    public String getEndpointString() {
        // Example: endpoints //a and //b give //a,//b.
        return TextUtils.join(",", mEndpoints);
    }

    /**
     * 第一个上传节点加上 upos_uri 的路径；未预上传时为 null。
     */
    public String getUploadUrl() {
        if (mEndpoints.isEmpty() || TextUtils.isEmpty(mUposUri)) {
            return null;
        }
        return mEndpoints.get(0) + "/" + mUposUri.replaceFirst("^upos://", "");
    }

    public String getBizId() {
        return mBizId;
    }

    public void setBizId(String bizId) {
        mBizId = bizId;
    }

    /**
     * 每个分片的字节数。
     */
    public int getChunkSize() {
        return mChunkSize;
    }

    public void setChunkSize(int chunkSize) {
        mChunkSize = chunkSize;
    }

    public int getThreads() {
        return mThreads;
    }

    public void setThreads(int threads) {
        mThreads = threads;
    }

    public List<Integer> getChunkList() {
        return mChunkList;
    }

    public void setChunkList(List<Integer> chunkList) {
        mChunkList = chunkList;
    }

    public String getChunkString() {
        // Example: chunks 0, 1 and 2 give 0,1,2.
        return TextUtils.join(",", mChunkList);
    }

    public String getUploadId() {
        return mUploadId;
    }

    public void setUploadId(String uploadId) {
        mUploadId = uploadId;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getBucket() {
        return mBucket;
    }

    public void setBucket(String bucket) {
        mBucket = bucket;
    }

    /**
     * 上传线路，预上传时以 r 参数发送。
     */
    public String getFrom() {
        // Constant, independent of any task state.
        return "upos";
    }
}
