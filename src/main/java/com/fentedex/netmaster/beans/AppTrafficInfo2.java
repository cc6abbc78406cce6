/*
 * Carries one app's identity, its traffic counters from the last sample and the speeds worked out
 * from them, both as display text and as numbers. compareTo orders by the summed numeric speeds,
 * highest first, so sorting a list puts the busiest app on top. AppSpeedAdapter shows the text
 * fields as they are and sets ignoreApp when the user ignores the app.
 */
package com.fentedex.netmaster.beans;

/**
 * A running app on the network speed screen: its counters at the last sample and the speeds
 * measured from them. Sorts fastest (download + upload) first.
 */
public class AppTrafficInfo2 implements Comparable<AppTrafficInfo2> {
    private String name;
    private String version;
    private long date;
    private boolean systemApp;
    private String pName;
    private int uid;
    private long size;
    /**
     * Byte counters and time of the previous sample, the base later speeds are measured from.
     */
    private long lastDownData;
    private long lastUpData;
    private long lastRefreshTime;
    /**
     * Display text, shown as-is after the arrow. The long fields below hold the numeric speeds
     * used for sorting.
     */
    private String downSpeed;
    private String upSpeed;
    private long downSpeedLong;
    private long upSpeedLong;
    private int tcpEstablishedCount;
    private int tcpListenCount;
    private boolean ignoreApp;

    @Override
    public int compareTo(AppTrafficInfo2 other) {
        long mine = downSpeedLong + upSpeedLong;
        long theirs = other.downSpeedLong + other.upSpeedLong;
        // Compares rather than subtracts, so large sums can't overflow into the wrong sign.
        // Example: 500+100 against 200+200 gives -1, placing this app first.
        return mine > theirs ? -1 : (mine == theirs ? 0 : 1);
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setVersion(String version) { this.version = version; }
    public void setDate(long date) { this.date = date; }
    public void setSystemApp(boolean systemApp) { this.systemApp = systemApp; }
    public String getpName() { return pName; }
    public void setpName(String pName) { this.pName = pName; }
    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getLastDownData() { return lastDownData; }
    public void setLastDownData(long lastDownData) { this.lastDownData = lastDownData; }
    public long getLastUpData() { return lastUpData; }
    public void setLastUpData(long lastUpData) { this.lastUpData = lastUpData; }
    public long getLastRefreshTime() { return lastRefreshTime; }
    public void setLastRefreshTime(long lastRefreshTime) { this.lastRefreshTime = lastRefreshTime; }
    public String getDownSpeed() { return downSpeed; }
    public void setDownSpeed(String downSpeed) { this.downSpeed = downSpeed; }
    public String getUpSpeed() { return upSpeed; }
    public void setUpSpeed(String upSpeed) { this.upSpeed = upSpeed; }
    public long getDownSpeedLong() { return downSpeedLong; }
    public void setDownSpeedLong(long downSpeedLong) { this.downSpeedLong = downSpeedLong; }
    public long getUpSpeedLong() { return upSpeedLong; }
    public void setUpSpeedLong(long upSpeedLong) { this.upSpeedLong = upSpeedLong; }
    public int getTcpEstablishedCount() { return tcpEstablishedCount; }
    public void setTcpEstablishedCount(int tcpEstablishedCount) { this.tcpEstablishedCount = tcpEstablishedCount; }
    public int getTcpListenCount() { return tcpListenCount; }
    public void setTcpListenCount(int tcpListenCount) { this.tcpListenCount = tcpListenCount; }
    public boolean isIgnoreApp() { return ignoreApp; }
    public void setIgnoreApp(boolean ignoreApp) { this.ignoreApp = ignoreApp; }
}
