/*
 * Client for a cloud save service. Each public operation wraps its work in a Call and hands it to
 * execute, which runs it on one background thread and posts the outcome to the main thread.
 * Requests go through request, which adds game and user identity from CSConfig and falls back
 * across the configured hosts. json then unwraps the service's code/message/data envelope. init
 * must run before open or any request, and register fills the uid and token that later requests
 * carry.
 */
package com.gs.cloudstorage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gs.base.mvp.ICallback;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 云存档客户端：注册渠道账号，上传、下载、删除、拉取存档，打开存档管理页。
 * 身份、令牌和域名保存在 CSConfig；请求依次尝试 CSConfig.hosts 中的域名，结果在主线程回调。
 */
public class GSCloudStorage {

    public static final String PATH_REGISTER = "/api/client/register";
    public static final String PATH_UPLOAD = "/api/client/archive/upload";
    public static final String PATH_DOWNLOAD = "/api/client/archive/download";
    public static final String PATH_DELETE = "/api/client/archive/delete";
    public static final String PATH_LIST = "/api/client/archive/list";

    // 本地错误码（服务端错误码原样返回）
    public static final String CODE_LOCAL_FILE = "-1";
    public static final String CODE_NETWORK = "-2";
    public static final String CODE_NOT_INIT = "-3";

    /**
     * Volatile, together with the double check in getInstance, so only one instance is created and
     * other threads see it fully built.
     */
    private static volatile GSCloudStorage instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * A single thread, so operations run one at a time in submission order; a slow download delays
     * any later list fetch.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only in init. open dereferences it, so calling open before init fails.
     */
    private Context mContext;

    private GSCloudStorage() {
    }

    public static GSCloudStorage getInstance() {
        if (instance == null) {
            synchronized (GSCloudStorage.class) {
                if (instance == null) {
                    instance = new GSCloudStorage();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, String gameCode, String gameVersion, String channelCode, ArrayList<String> hosts) {
        // The application context is kept so the singleton does not hold on to the Activity.
        mContext = activity.getApplicationContext();
        CSConfig.gameId = gameCode;
        CSConfig.gameVersion = gameVersion;
        CSConfig.channelId = channelCode;
        CSConfig.resetHosts(hosts);
    }

    public boolean isRegistered() {
        // A register reply missing uid or access_token stores "", which leaves this false.
        return !TextUtils.isEmpty(CSConfig.uid) && !TextUtils.isEmpty(CSConfig.accessToken);
    }

    /**
     * 设置（传 null 即清除）注册信息，清除后下次操作需重新注册
     */
    public void resetRegisterInfo(String uid, String accessToken, Map<String, String> ext) {
        CSConfig.uid = uid;
        CSConfig.accessToken = accessToken;
        CSConfig.ext = ext;
    }

    /**
     * 用渠道账号换取云存档身份，成功后 isRegistered 为 true
     */
    public void register(final String channelUid, final String channelToken, final Map<String, String> ext, final ICallback<Bundle> callback) {
        execute(callback, new Call() {
            @Override
            public Bundle run() throws Exception {
                FormBody.Builder form = new FormBody.Builder();
                // Extra form fields are added first. Entries with a null key or value are skipped
                // instead of failing the request.
                if (ext != null) {
                    for (Map.Entry<String, String> e : ext.entrySet()) {
                        if (e.getKey() != null && e.getValue() != null) {
                            form.add(e.getKey(), e.getValue());
                        }
                    }
                }
                form.add("channel_uid", nonNull(channelUid)).add("channel_token", nonNull(channelToken));
                JSONObject data = json(request(PATH_REGISTER, null, form.build()));
                // optString gives "" for missing fields, so a reply without access_token still
                // reaches onSuccess while isRegistered stays false.
                resetRegisterInfo(data.optString("uid"), data.optString("access_token"), ext);
                Bundle bundle = new Bundle();
                bundle.putString("uid", CSConfig.uid);
                return bundle;
            }
        });
    }

    /**
     * 打开存档管理页，path 为本地存档文件，上传和下载都针对它
     */
    public void open(String path, String note, long playtime) {
        Intent intent = new Intent(mContext, GSCloudArchiveActivity.class);
        intent.putExtra(GSCloudArchiveActivity.EXTRA_PATH, path);
        intent.putExtra(GSCloudArchiveActivity.EXTRA_NOTE, note);
        intent.putExtra(GSCloudArchiveActivity.EXTRA_PLAYTIME, playtime);
        // Needed because the Activity is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 上传本地存档文件，成功返回 archive_id
     */
    public void upload(final String path, final String note, final long playtime, final String slot, final ICallback<Bundle> callback) {
        execute(callback, new Call() {
            @Override
            public Bundle run() throws Exception {
                File file = new File(nonNull(path));
                // Checked before any network call, so a null or wrong path fails with
                // CODE_LOCAL_FILE and nothing is sent.
                if (!file.isFile()) {
                    throw new CloudException("存档文件不存在", CODE_LOCAL_FILE);
                }
                // Insertion order puts note, playtime and slot into the URL in that order. A null
                // note or slot is sent as an empty value.
                Map<String, String> query = new LinkedHashMap<>();
                query.put("note", nonNull(note));
                query.put("playtime", String.valueOf(playtime));
                query.put("slot", nonNull(slot));
                // The file is read when the request body is written, so it must still exist at
                // that point.
                RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                JSONObject data = json(request(PATH_UPLOAD, query, body));
                Bundle bundle = new Bundle();
                bundle.putString("archive_id", data.optString("archive_id"));
                return bundle;
            }
        });
    }

    /**
     * 下载存档写入 outPath
     */
    public void download(final String archiveId, final String outPath, final ICallback<Bundle> callback) {
        execute(callback, new Call() {
            @Override
            public Bundle run() throws Exception {
                Map<String, String> query = new LinkedHashMap<>();
                query.put("archive_id", nonNull(archiveId));
                try (Response response = request(PATH_DOWNLOAD, query, null)) {
                    MediaType type = response.body().contentType();
                    // A JSON reply is treated as the service envelope, so a server error code
                    // reaches onFailure instead of being saved as the archive.
                    if (type != null && "json".equals(type.subtype())) {
                        json(response);
                    }
                    // A non-2xx reply without a JSON body fails with its HTTP status as the code;
                    // for example, 404 becomes "404".
                    if (!response.isSuccessful()) {
                        throw new CloudException("存档下载失败", String.valueOf(response.code()));
                    }
                    File out = new File(nonNull(outPath));
                    if (out.getParentFile() != null) {
                        out.getParentFile().mkdirs();
                    }
                    // Any IOException here, whether from opening the file or reading the body, is
                    // reported as CODE_LOCAL_FILE.
                    try (OutputStream os = new FileOutputStream(out)) {
                        os.write(response.body().bytes());
                    } catch (IOException e) {
                        throw new CloudException("存档写入失败", CODE_LOCAL_FILE);
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("archive_id", archiveId);
                bundle.putString("path", outPath);
                return bundle;
            }
        });
    }

    public void delete(final String archiveId, final ICallback<Bundle> callback) {
        execute(callback, new Call() {
            @Override
            public Bundle run() throws Exception {
                // json throws on a non-zero service code; the data it returns is not used.
                json(request(PATH_DELETE, null, new FormBody.Builder().add("archive_id", nonNull(archiveId)).build()));
                Bundle bundle = new Bundle();
                bundle.putString("archive_id", archiveId);
                return bundle;
            }
        });
    }

    /**
     * 拉取当前用户的存档列表，"archives" 为 JSON 数组文本
     */
    public void fetchCloudInfo(final ICallback<Bundle> callback) {
        execute(callback, new Call() {
            @Override
            public Bundle run() throws Exception {
                JSONObject data = json(request(PATH_LIST, null, null));
                Bundle bundle = new Bundle();
                // Turned back into text because a Bundle cannot hold a JSONArray; the activity
                // parses it again.
                bundle.putString("archives", data.optJSONArray("archives").toString());
                return bundle;
            }
        });
    }

    /**
     * Work run on the executor. The returned Bundle is the success payload, and any exception
     * becomes a failure.
     */
    private interface Call {
        Bundle run() throws Exception;
    }

    private static class CloudException extends Exception {
        final String code;

        CloudException(String msg, String code) {
            super(msg);
            this.code = code;
        }
    }

    private void execute(final ICallback<Bundle> callback, final Call call) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle result = null;
                String msg = null, code = null;
                try {
                    result = call.run();
                } catch (CloudException e) {
                    msg = e.getMessage();
                    code = e.code;
                } catch (Exception e) {
                    // String.valueOf turns a null message into "null". Every failure that is not a
                    // CloudException, such as a connection error or an unparsable reply, is
                    // reported as CODE_NETWORK.
                    msg = String.valueOf(e.getMessage());
                    code = CODE_NETWORK;
                }
                final Bundle data = result;
                final String errMsg = msg, errCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback the work still runs and its result is dropped.
                        if (callback == null) {
                            return;
                        }
                        // A null errCode marks success, since every CloudException built here
                        // carries a non-null code.
                        if (errCode == null) {
                            callback.onSuccess(data);
                        } else {
                            callback.onFailure(errMsg, errCode);
                        }
                        callback.onComplete();
                    }
                });
            }
        });
    }

    /**
     * 发送请求，查询参数带上游戏和用户身份；body 不为 null 时 POST，否则 GET。
     * 依次尝试各个域名，全部连接失败时抛出最后的异常
     */
    private Response request(String path, Map<String, String> query, RequestBody body) throws Exception {
        List<String> hosts;
        // Copied under the list's lock so the loop works on a fixed snapshot even if the host list
        // is replaced meanwhile.
        synchronized (CSConfig.hosts) {
            hosts = new ArrayList<>(CSConfig.hosts);
        }
        if (hosts.isEmpty()) {
            throw new CloudException("云存档未初始化", CODE_NOT_INIT);
        }
        IOException last = null;
        // Only an IOException moves on to the next host; an HTTP error reply is returned as it is.
        // With two hosts, where the first refuses the connection and the second answers 500, the
        // 500 response is returned.
        for (String host : hosts) {
            // The path is appended to the host string, so each host is a base URL. A malformed
            // result makes HttpUrl.get throw, which ends the loop. Identity fields are sent as
            // empty values before register.
            HttpUrl.Builder url = HttpUrl.get(host + path).newBuilder()
                    .addQueryParameter("game_id", nonNull(CSConfig.gameId))
                    .addQueryParameter("channel_id", nonNull(CSConfig.channelId))
                    .addQueryParameter("game_version", nonNull(CSConfig.gameVersion))
                    .addQueryParameter("uid", nonNull(CSConfig.uid))
                    .addQueryParameter("access_token", nonNull(CSConfig.accessToken));
            if (query != null) {
                for (Map.Entry<String, String> e : query.entrySet()) {
                    url.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            Request.Builder builder = new Request.Builder().url(url.build());
            if (body != null) {
                builder.post(body);
            }
            try {
                return client.newCall(builder.build()).execute();
            } catch (IOException e) {
                last = e;
            }
        }
        // last is non-null here because the list is non-empty and each pass either returns or
        // records its IOException.
        throw last;
    }

    /**
     * 读取 {"code":0,"message":..,"data":{..}}，code 非 0 时抛出带服务端错误码的异常
     */
    private static JSONObject json(Response response) throws Exception {
        String text;
        try {
            // The response is closed even when reading the body fails, so callers need not close
            // it.
            text = response.body().string();
        } finally {
            response.close();
        }
        JSONObject object = new JSONObject(text);
        // A reply without a code field counts as -1, so it fails with code "-1".
        int code = object.optInt("code", -1);
        if (code != 0) {
            throw new CloudException(object.optString("message"), String.valueOf(code));
        }
        JSONObject data = object.optJSONObject("data");
        // An empty object lets callers call optString on a reply without data and get "".
        return data != null ? data : new JSONObject();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
