/*
 * Gson fills data by field name; the JSON's pg has no field and is dropped, and a missing data key
 * leaves the list null.
 */
package com.sx.sxmvapp.live;

import java.util.List;

/**
 * One page of the live list, read by Gson: {"pg":1,"data":[{"title":"...","url":"..."}]}.
 */
public class LiveBeaInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
