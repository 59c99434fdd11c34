package com.android.data.sdk.domain.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;

/**
 * <pre>
 *     desc   : schema host list model
 * </pre>
 */
public class SchemaHostList {

    /**
     * Heartbeat requests use httpList/httpsList and report-data requests use the free lists. The
     * setters ignore any other type, and bestSchemaHost treats it as heartbeat.
     */
    public static final int TYPE_HEART_BEAT = 0;
    public static final int TYPE_REPORT_DATA = 1;

    /**
     * Decides only which list of each http/https pair the getters return. It starts as https.
     */
    private boolean isHttps = true;

    /**
     * Rebuilt on each getConfigSchemaHostList call as all https entries followed by all http
     * entries. That method returns this list itself, so a later call clears and refills what an
     * earlier caller holds.
     */
    private ArrayList<String> httpLists = new ArrayList<>();//Config Host List
    private LinkedList<String> httpList = new LinkedList<>();
    private LinkedList<String> httpsList = new LinkedList<>();

    private LinkedList<String> httpFreeList;
    private LinkedList<String> httpsFreeList;

    /**
     * Every array must be non-null, because Arrays.asList throws on null. Array order becomes list
     * order, and the head is the preferred host.
     */
    public SchemaHostList(String[] httpSchemaHost, String[] httpsSchemaHost,
                          String[] httpFreeSchemaHost, String[] httpsFreeSchemaHost) {

        //init http schema list
        httpList.addAll(Arrays.asList(httpSchemaHost));
        //init https schema list
        httpsList.addAll(Arrays.asList(httpsSchemaHost));
        //init free http schema list
        httpFreeList = new LinkedList<>();
        httpsFreeList = new LinkedList<>();

        httpFreeList.addAll(Arrays.asList(httpFreeSchemaHost));
        //init free https schema list
        httpsFreeList.addAll(Arrays.asList(httpsFreeSchemaHost));

        // Fills the combined config list from the initial entries.
        getConfigSchemaHostList();//整合
    }

    /**
     * set http schema list
     *
     * @param httpSchemaHost http url string
     */
    synchronized public SchemaHostList setHttpList(String httpSchemaHost, int type) {
        switch (type) {
            case TYPE_HEART_BEAT:
                parse(httpList, httpSchemaHost);
                break;
            case TYPE_REPORT_DATA:
                parse(httpFreeList, httpSchemaHost);
                break;
            default:
                break;
        }
        return this;
    }

    /**
     * set https schema list
     *
     * @param httpsSchemaHost https url string
     */
    synchronized public SchemaHostList setHttpsList(String httpsSchemaHost, int type) {
        switch (type) {
            case TYPE_HEART_BEAT:
                parse(httpsList, httpsSchemaHost);
                break;
            case TYPE_REPORT_DATA:
                parse(httpsFreeList, httpsSchemaHost);
                break;
            default:
                break;
        }
        return this;
    }


    /**
     * set https toggle
     *
     * @param isHttps https toggle
     */
    synchronized public void setHttpsToggle(int isHttps) {
        // Only 1 selects https; 0 and every other value select http.
        this.isHttps = isHttps == 1;
    }

    /**
     * get http or https schema host list
     *
     * @return schema host list
     */
    synchronized public ArrayList<String> getSchemaHostList() {
        // Copies are returned so callers can walk them while sort reorders the live lists.
        if (isHttps) {
            return new ArrayList<>(httpsList);
        }
        return new ArrayList<>(httpList);
    }

    /**
     * get actually http or https schema host list
     *
     * @return schema host list
     */
    synchronized public ArrayList<String> getSchemaFreeHostList() {
        if (isHttps) {
            return new ArrayList<>(httpsFreeList);
        }
        return new ArrayList<>(httpFreeList);
    }

    /**
     * get schema string
     *
     * @param httpUrl  http url
     * @param httpsUrl https url
     * @return schema string
     */
    synchronized public String getSchema(String httpUrl, String httpsUrl) {
        if (isHttps) {
            return httpsUrl;
        }
        return httpUrl;
    }

    /**
     * 将https和htt放在备份队列中
     */
    synchronized public ArrayList<String> getConfigSchemaHostList() {
        // For example, https [a, b] and http [c] give [a, b, c].
        httpLists.clear();
        if (httpsList != null && httpsList.size() > 0) {
            httpLists.addAll(httpsList);
        }
        if (httpList != null && httpList.size() > 0) {
            httpLists.addAll(httpList);
        }
        return httpLists;
    }

    /**
     * 从备份队列中获取最好用的host
     */
    synchronized public String bestConfigSchemaHost() {
        // An empty combined list yields an empty string rather than an exception.
        if (httpLists == null || httpLists.size() <= 0) {
            return "";
        }
        return httpLists.get(0);
    }

    /**
     * sort schema host according to schema
     *
     * @param schema schema string，value:http or https
     * @param host   host string
     */
    synchronized public void sortSchemaHosts(String schema, String host) {
        if (TextUtils.isEmpty(schema) || TextUtils.isEmpty(host)) {
            return;
        }

        // Only list selection lowercases the schema; schemaHost keeps the original case, so an
        // entry matches only with exactly the same text. A schema other than http or https leaves
        // saved null, and nothing moves.
        String schemaHost = schema + "://" + host;
        LinkedList<String> saved = null;
        if (TextUtils.equals(schema.toLowerCase(Locale.getDefault()), "http")) {
            saved = httpList;
        } else if (TextUtils.equals(schema.toLowerCase(Locale.getDefault()), "https")) {
            saved = httpsList;
        }
        sort(saved, schemaHost);

    }

    /**
     * sort free schema host according to schema
     *
     * @param schema schema string，value:http or https
     * @param host   host string
     */
    synchronized public void sortSchemaFreeHosts(String schema, String host) {
        if (TextUtils.isEmpty(schema) || TextUtils.isEmpty(host)) {
            return;
        }
        LinkedList<String> saved = null;
        String schemaHost = schema + "://" + host;//url
        if (TextUtils.equals(schema.toLowerCase(Locale.getDefault()), "http")) {
            saved = httpFreeList;
        } else if (TextUtils.equals(schema.toLowerCase(Locale.getDefault()), "https")) {
            saved = httpsFreeList;
        }
        sort(saved, schemaHost);
    }

    /**
     * Rotates the list left until schemaHost is at the head, keeping the cyclic order: [a, b, c]
     * with c gives [c, a, b]. If no entry matches, len rotations restore the original order.
     * Callers already hold the lock.
     */
    private void sort(LinkedList<String> target, String schemaHost) {
        if (target != null) {
            int len = target.size();
            for (int i = 0; i < len; i++) {
                String data = target.getFirst();
                if (TextUtils.equals(data, schemaHost)) {
                    break;
                }
                target.addLast(data);//将数据放在队列的尾部
                target.removeFirst();//删除队列的头元素
            }
        }
    }

    /**
     * get best http or https schema host
     *
     * @return schema host
     */
    synchronized public String bestSchemaHost(int type) {
        // get(0) throws IndexOutOfBoundsException when the selected list is empty.
        String schema = "";
        switch (type) {
            case TYPE_HEART_BEAT:
                schema = isHttps ? httpsList.get(0) : httpList.get(0);
                break;
            case TYPE_REPORT_DATA:
                schema = isHttps ? httpsFreeList.get(0) : httpFreeList.get(0);
                break;
            default:
                schema = isHttps ? httpsList.get(0) : httpList.get(0);
                break;

        }
        return schema;
    }

    /**
     * parse the schemes
     *
     * @param target  result schemes
     * @param schemas schemes string
     */
    private void parse(LinkedList<String> target, String schemas) {
        // Splits on commas without trimming. Walking back to front with addFirst puts the entries
        // at the head in the given order, and an existing duplicate is moved rather than added
        // twice: [x, y] with "y,z" gives [y, z, x]. A null string throws.
        String[] split = schemas.split(",");
        //从后向前 然后依次添加到头部，实现允许接口从前向后传递，但是添加的时候依然添加到头部
        for (int i = split.length - 1; i >= 0; i--) {
            String schemaHost = split[i];
            if (target.contains(schemaHost)) {
                target.remove(schemaHost);//将将相同的host删除，再重新在头部添加
            }
            target.addFirst(schemaHost);//构造的时候添加一次
        }
    }
}
