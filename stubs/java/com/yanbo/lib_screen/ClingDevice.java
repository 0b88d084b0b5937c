// Stand-in for a lib_screen DLNA renderer: records the URL and title it is told to play.
package com.yanbo.lib_screen;

public class ClingDevice {
    private final String name;
    private String playUrl;
    private String playTitle;

    public ClingDevice(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public void play(String url, String title) {
        playUrl = url;
        playTitle = title;
    }

    public String getPlayUrl() { return playUrl; }

    public String getPlayTitle() { return playTitle; }
}
