/*
 * A holder for one row of the favor table: its id, a title, a url and the url's MD5.
 */
package com.sx.downlib.domain;

public class FavorInfo {
    /**
     * 0 until the object is read back from the table. BaseDao uses it as the key for updata and
     * delete.
     */
    private int id;
    private String title;
    private String url;
    private String urlMd5;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlMd5() {
        return urlMd5;
    }

    public void setUrlMd5(String urlMd5) {
        this.urlMd5 = urlMd5;
    }
}
