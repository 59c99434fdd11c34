package com.obratix.android.uo.model;

/*
 "type": "v2#HistoryResult",
 "etag": "...",
 "hasNextPage": true,
 "nextPageToken": "...",
 "maxResults": 1,
 "queryPeriod": 3,
 "purchaseHistories": "json"
 */
public class HistoryModel {

    /**
     * When true, pass nextPageToken in the next request to fetch the following page.
     */
    public boolean hasNextPage;
    public int maxResults;
    public String nextPageToken;
    public int queryPeriod;
    /**
     * Kept as raw JSON text; the history entries are parsed elsewhere.
     */
    public String	purchaseHistories;

}
