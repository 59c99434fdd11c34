/*
 * Uploads the file in fixed-size chunks. doStep rebuilds the chunk index list, then for each index
 * reads that byte range from the file and PUTs it to the upload URL with part and range query
 * parameters. The first non-2xx response or IO error stops the loop, so the remaining chunks are
 * not sent. The merge step later numbers parts from the size of this list.
 */
package com.bilibili.upos.videoupload.internal;

import android.content.Context;

import com.bilibili.base.connectivity.ConnectivityMonitor;
import com.bilibili.upos.videoupload.UploadTaskInfo;
import com.bilibili.upos.videoupload.utils.LogUtils;
import com.bilibili.upos.videoupload.utils.UploadUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * step 3：按分片列表的顺序逐片上传。
 */
public class UploadChunkStepTask extends BaseStepTask {

    public UploadChunkStepTask(Context context, UploadTaskInfo taskInfo) {
        super(context, taskInfo);
    }

    /**
     * 默认顺序：0..n-1，n = ceil(文件长度 / 分片大小)。
     */
    public synchronized void createChunkList() {
        List<Integer> chunks = new ArrayList<>();
        for (int i = 0; i < chunkCount(); i++) {
            chunks.add(i);
        }
        mTaskInfo.setChunkList(chunks);
    }

    private int chunkCount() {
        // The chunk size is clamped to at least 1 to avoid dividing by zero. Ceiling division,
        // e.g. length 10485760 with chunk 4194304: (10485760 + 4194303) / 4194304 = 3 chunks.
        // Length 0 gives 0 chunks.
        int chunkSize = Math.max(1, mTaskInfo.getChunkSize());
        return (int) ((mTaskInfo.getFileLength() + chunkSize - 1) / chunkSize);
    }

    @Override
    public StepResultWrap doStep() {
        createChunkList();
        HttpUrl base = HttpUrl.parse(mTaskInfo.getUploadUrl());
        if (base == null) {
            return new StepResultWrap(StepResultWrap.INNER_ERROR);
        }
        long total = mTaskInfo.getFileLength();
        // Keeping this as a long makes chunk * chunkSize a long multiply, so offsets past 2 GB do
        // not overflow.
        long chunkSize = Math.max(1, mTaskInfo.getChunkSize());
        int chunks = chunkCount();
        try (RandomAccessFile file = new RandomAccessFile(mTaskInfo.getFilePath(), "r")) {
            for (int chunk : mTaskInfo.getChunkList()) {
                long start = chunk * chunkSize;
                // end is clamped to total, so the last chunk is short. In the example above, chunk
                // 2 covers 8388608 to 10485760, which is 2097152 bytes.
                long end = Math.min(start + chunkSize, total);
                byte[] data = new byte[(int) (end - start)];
                // readFully throws EOFException if the file is now shorter than the stored length.
                // The outer catch turns that into an error result.
                file.seek(start);
                file.readFully(data);
                // partNumber is 1-based and chunk is 0-based. start and end describe a half-open
                // byte range.
                HttpUrl url = base.newBuilder()
                        .addQueryParameter("partNumber", String.valueOf(chunk + 1))
                        .addQueryParameter("uploadId", mTaskInfo.getUploadId())
                        .addQueryParameter("chunk", String.valueOf(chunk))
                        .addQueryParameter("chunks", String.valueOf(chunks))
                        .addQueryParameter("size", String.valueOf(data.length))
                        .addQueryParameter("start", String.valueOf(start))
                        .addQueryParameter("end", String.valueOf(end))
                        .addQueryParameter("total", String.valueOf(total))
                        .build();
                Request request = new Request.Builder().url(url).put(RequestBody.create(null, data)).build();
                try (Response response = UploadUtils.httpClient().newCall(request).execute()) {
                    // Only the HTTP status is checked, and the response body is never read. The
                    // first failing chunk returns at once.
                    if (!response.isSuccessful()) {
                        LogUtils.logError("chunk " + chunk + " server error: " + response.code());
                        return new StepResultWrap(StepResultWrap.SERVER_ERROR);
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.logError("chunk upload io error: " + e);
            // The same rule as requestJson applies: an IO error counts as NO_NET only when no
            // network is active at that moment.
            return new StepResultWrap(ConnectivityMonitor.getInstance().isNetworkActive()
                    ? StepResultWrap.SERVER_ERROR : StepResultWrap.NO_NET);
        }
        return new StepResultWrap(StepResultWrap.SUCCESS);
    }
}
