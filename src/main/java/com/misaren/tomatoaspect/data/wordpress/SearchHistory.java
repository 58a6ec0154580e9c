/*
 * Holds one search text and an id; the public constructor sets only the text, so id stays 0 on a
 * new record.
 */
package com.misaren.tomatoaspect.data.wordpress;

/**
 * 一条搜索记录，存在本地数据库（LocalDataSource）里；id 由数据库在保存时给出
 */
public class SearchHistory {

    private int id;
    private String content;

    private SearchHistory() {
    }

    public SearchHistory(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
