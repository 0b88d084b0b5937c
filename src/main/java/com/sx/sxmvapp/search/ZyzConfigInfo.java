/*
 * Holds the search-line config that Gson builds from JSON by matching field names, so capitalized
 * fields such as Data and XL_BaseUrl must match the JSON keys as written. The activity reads only
 * Data: each entry gives a line's name, base URL and ac value, and its list index is the line
 * number passed through the activity's messages.
 */
package com.sx.sxmvapp.search;

import java.util.List;

public class ZyzConfigInfo {

    private String Msg;
    private int Code;
    private boolean ishebing;
    private int XL_Num;
    private String jxurl;
    private String Username;
    private String uuid;
    private int htime;
    private List<XianluBean> Data;

    public List<XianluBean> getData() {
        return Data;
    }

    public void setData(List<XianluBean> data) {
        Data = data;
    }

    public void setXL_Num(int XL_Num) {
        this.XL_Num = XL_Num;
    }

    public int getXL_Num() {
        return XL_Num;
    }

    public void setUsername(String username) {
        this.Username = username;
    }

    public String getUsername() {
        return Username;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setHtime(int htime) {
        this.htime = htime;
    }

    public int getHtime() {
        return htime;
    }


    /**
     * One search line; its fields have no setters and are filled only by Gson.
     */
    public static class XianluBean {
        private String XL_Name;
        private String XL_BaseUrl;
        private String XL_AC;

        public String getXL_Name() {
            return XL_Name;
        }

        public String getXL_BaseUrl() {
            return XL_BaseUrl;
        }

        public String getXL_AC() {
            return XL_AC;
        }
    }

    public String getJxUrl(){
        return jxurl;
    }

    public void setIshebing(boolean ishebing) {
        this.ishebing = ishebing;
    }

    public boolean getIshebing() {
        return ishebing;
    }
}
