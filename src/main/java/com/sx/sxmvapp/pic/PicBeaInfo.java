/*
 * Gson maps each JSON key onto the field with the same name, so renaming a field stops it from
 * being filled; pg is ignored and absent keys leave fields null.
 */
package com.sx.sxmvapp.pic;

import java.util.List;

/**
 * One page of picture sets, read by Gson:
 * {"pg":1,"data":[{"pid":"5","title":"...","pic":"cover url","urls":"url#url","ref":"referer"}]}.
 * urls is already '#'-joined, as PicPageActivity's PICURLS extra wants it.
 */
public class PicBeaInfo {
    /**
     * Null when the page has no data key.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String pid;
        private String title;
        private String pic;
        /**
         * Kept as one string and never split here.
         */
        private String urls;
        private String ref;

        public String getPid() {
            return pid;
        }

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public String getUrls() {
            return urls;
        }

        public String getRef() {
            return ref;
        }
    }
}
