// Stand-in for com.fanjun.keeplive.config.ForegroundNotification (KeepLive library, not served).
package com.fanjun.keeplive.config;

public class ForegroundNotification {
    public final String title;
    public final String description;
    public final int iconRes;
    public final ForegroundNotificationClickListener clickListener;

    public ForegroundNotification(String title, String description, int iconRes,
                                  ForegroundNotificationClickListener clickListener) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.clickListener = clickListener;
    }
}
