/*
 * A holder for one row of the searchkey table: its id and one keyword string.
 */
package com.sx.downlib.domain;

public class SearchHistory {
    private int id;
    private String searchKeyWords;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Reads and writes the searchKeyWords field and its column.
     */
    public String getAKewWords() {
        return searchKeyWords;
    }

    public void setAKewWords(String searchKeyWords) {
        this.searchKeyWords = searchKeyWords;
    }
}
