/*
 * A holder for one row of the muser table. It has its id, a uuid, a username and password, and
 * eight flags that MuserDao stores as INTEGER 1 or 0 and reads back as true for any non-zero
 * value.
 */
package com.sx.downlib.domain;

/** Row of the user table; the app keeps its one user in row 1. */
public class MuserInfo {
    /**
     * 0 until the object is read back from the table. A positive id makes BaseDao.add insert under
     * that exact id.
     */
    private int id;
    private String uuid;
    private String username;
    private String userpass;
    /**
     * The eight flags below each map to an INTEGER column of the same name. All are false by
     * default until they are set or loaded.
     */
    private boolean ishebing;
    private boolean isYs;
    private boolean isNight;
    private boolean isWuhen;
    private boolean autoplay;
    private boolean istbs;
    private boolean isDkplay;
    private boolean isaddfavo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpass() {
        return userpass;
    }

    public void setUserpass(String userpass) {
        this.userpass = userpass;
    }

    public boolean getIshebing() {
        return ishebing;
    }

    public void setIshebing(boolean ishebing) {
        this.ishebing = ishebing;
    }

    public boolean getIsYs() {
        return isYs;
    }

    public void setIsYs(boolean isYs) {
        this.isYs = isYs;
    }

    public boolean getIsNight() {
        return isNight;
    }

    public void setIsNight(boolean isNight) {
        this.isNight = isNight;
    }

    public boolean getIsWuhen() {
        return isWuhen;
    }

    public void setIsWuhen(boolean isWuhen) {
        this.isWuhen = isWuhen;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public boolean getIstbs() {
        return istbs;
    }

    public void setIstbs(boolean istbs) {
        this.istbs = istbs;
    }

    public boolean getIsDkplay() {
        return isDkplay;
    }

    public void setIsDkplay(boolean isDkplay) {
        this.isDkplay = isDkplay;
    }

    public boolean getIsaddfavo() {
        return isaddfavo;
    }

    public void setIsaddfavo(boolean isaddfavo) {
        this.isaddfavo = isaddfavo;
    }
}
