/*
 * Activity that lists cloud archives for one local save file and lets the user upload, download or
 * delete them through the GSCloudStorage singleton. The path, note and playtime come from the
 * Intent that GSCloudStorage.open builds. refresh rebuilds the list from fetchCloudInfo. Each
 * action reports through Result, which refreshes again after uploads and deletes.
 */
package com.gs.cloudstorage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.gs.base.mvp.ICallback;
import com.obratix.android.proxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 存档管理页：列出云端存档，上传当前本地存档，点选存档可下载覆盖本地存档或删除
 */
public class GSCloudArchiveActivity extends Activity {

    public static final String EXTRA_PATH = "cs_path";
    public static final String EXTRA_NOTE = "cs_note";
    public static final String EXTRA_PLAYTIME = "cs_playtime";

    /**
     * Holds the archive id for each row at the same index as the adapter entry, so a clicked
     * position maps straight to its id. Both lists are cleared and filled together.
     */
    private final List<String> archiveIds = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_activity_archive);
        // The local save file that every upload reads and every download overwrites. If the extra
        // is absent it is null, which GSCloudStorage sends on as an empty path.
        path = getIntent().getStringExtra(EXTRA_PATH);
        final String note = getIntent().getStringExtra(EXTRA_NOTE);
        // A missing playtime extra defaults to 0.
        final long playtime = getIntent().getLongExtra(EXTRA_PLAYTIME, 0);

        ListView listView = findViewById(R.id.lv_cs_archives);
        listView.setEmptyView(findViewById(R.id.tv_cs_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showActions(archiveIds.get(position));
            }
        });
        findViewById(R.id.btn_cs_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // slot is passed as null, which the upload request sends as an empty value.
                // Result(true) reloads the list after a successful upload.
                GSCloudStorage.getInstance().upload(path, note, playtime, null, new Result(true));
            }
        });
        refresh();
    }

    private void showActions(final String archiveId) {
        new AlertDialog.Builder(this)
                .setItems(new String[]{getString(R.string.cs_download), getString(R.string.cs_delete)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is download and item 1 is delete, matching the order of the items
                        // array. Download uses Result(false) because the cloud list does not
                        // change.
                        if (which == 0) {
                            GSCloudStorage.getInstance().download(archiveId, path, new Result(false));
                        } else {
                            GSCloudStorage.getInstance().delete(archiveId, new Result(true));
                        }
                    }
                })
                .setNegativeButton(R.string.cs_cancel, null)
                .show();
    }

    private void refresh() {
        GSCloudStorage.getInstance().fetchCloudInfo(new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                // Cleared before parsing so a refresh never duplicates rows. If parsing fails part
                // way, the rows parsed so far stay shown.
                archiveIds.clear();
                adapter.clear();
                try {
                    // The archives value is JSON array text produced by fetchCloudInfo.
                    JSONArray archives = new JSONArray(data.getString("archives"));
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    for (int i = 0; i < archives.length(); i++) {
                        JSONObject archive = archives.getJSONObject(i);
                        archiveIds.add(archive.getString("archive_id"));
                        // playtime is divided by 60 using integer division, so 150 shows as 2.
                        // ctime is read as milliseconds since the epoch.
                        adapter.add(getString(R.string.cs_item, archive.optString("note"), archive.optLong("playtime") / 60,
                                format.format(new Date(archive.optLong("ctime")))));
                    }
                } catch (Exception e) {
                    // Any parse error, including a missing archive_id, becomes a failure toast
                    // instead of a crash.
                    toast(getString(R.string.cs_failed, e.getMessage()));
                }
            }

            @Override
            public void onFailure(String msg, String errCode) {
                toast(getString(R.string.cs_failed, msg));
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 操作结果提示，listChanged 时刷新列表
     */
    private class Result implements ICallback<Bundle> {
        /**
         * True for actions that change the cloud list, so their success triggers refresh.
         */
        private final boolean listChanged;

        Result(boolean listChanged) {
            this.listChanged = listChanged;
        }

        @Override
        public void onSuccess(Bundle data) {
            toast(getString(R.string.cs_done));
            if (listChanged) {
                refresh();
            }
        }

        @Override
        public void onFailure(String msg, String errCode) {
            toast(getString(R.string.cs_failed, msg));
        }

        @Override
        public void onComplete() {
        }
    }
}
