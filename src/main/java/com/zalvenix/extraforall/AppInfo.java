/*
 * Holds one entry of the more-apps list: its fields are filled through setters, and only the name,
 * icon address and store package are read back. Sorting a list of entries orders it by myID alone,
 * through compareTo.
 */
package com.zalvenix.extraforall;

/**
 * One app of the more-apps list. Apps sort by myID, the place their owner gives them in the list.
 */
public class AppInfo implements Comparable<AppInfo> {
    private int id;
    private int myID;
    private String appName;
    private String appDesc;
    private String appIconUrl;
    private String marketUrl;

    public void setId(int id) {
        this.id = id;
    }

    public void setMyID(int myID) {
        this.myID = myID;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    /** The app's package name, used in its store links. */
    public String getMarketUrl() {
        return marketUrl;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    @Override
    public int compareTo(AppInfo other) {
        // Integer.compare gives the order without the overflow a subtraction could hit; for myIDs
        // 3, 1 and 2 a sort yields 1, 2, 3, and equal myIDs compare as 0.
        return Integer.compare(myID, other.myID);
    }
}
