/*
 * Holds one page's seven values, all set once by the constructor and never changed afterwards.
 * Getters expose five of them; date and images are stored, but no method here reads them back.
 */
package com.velnetra.util;

public class PageRecord {

    private int memoId;
    private String title;
    private String description;
    private String date;
    private long timestamp;
    private String images;
    private int encrypted;

    public PageRecord(int memoId, String title, String description, String date, long timestamp, String images, int encrypted) {
        this.memoId = memoId;
        this.title = title;
        this.description = description;
        this.date = date;
        this.timestamp = timestamp;
        this.images = images;
        this.encrypted = encrypted;
    }

    public int getMemoId() { return this.memoId; }
    public String getTitle() { return this.title; }
    public String getDescription() { return this.description; }
    public long getTimestamp() { return this.timestamp; }
    public int getEncrypted() { return this.encrypted; }
}
