package com.velnetra.util;

public class PageRecord {

    private int pageId;
    private String title;
    private String url;
    private String thumbnail;
    private long timestamp;
    private String note;
    private int sortOrder;

    public PageRecord(int pageId, String title, String url, String thumbnail, long timestamp, String note, int sortOrder) {
        this.pageId = pageId;
        this.title = title;
        this.url = url;
        this.thumbnail = thumbnail;
        this.timestamp = timestamp;
        this.note = note;
        this.sortOrder = sortOrder;
    }

    public int getPageId() { return this.pageId; }
    public String getTitle() { return this.title; }
    public String getUrl() { return this.url; }
    public long getTimestamp() { return this.timestamp; }
    public int getSortOrder() { return this.sortOrder; }
}
