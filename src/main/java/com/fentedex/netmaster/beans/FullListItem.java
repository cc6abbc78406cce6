/*
 * Flat row model for the Wi-Fi list. It holds either label text or a network's scan data merged
 * with its stored record: password, speed history, safety test, location and connection history.
 * Only compareTo has logic; the rest are plain accessors, and several fields are only ever set
 * here. Sorting puts the connected network first and the others by signal level.
 */
package com.fentedex.netmaster.beans;

/**
 * One row of the Wi-Fi list: a group label (isLabel) or a scanned network merged with its stored
 * record. type: 1 saved, 2 open, 3 password needed. status: 1 not saved, 2 saved, 4 connected,
 * 5 connecting (3 also opens the operation menu).
 */
public class FullListItem implements Comparable<FullListItem> {
    /**
     * When true, only labelText is read by WifiListAdapter.
     */
    private boolean isLabel;
    private String labelText;
    private String ssid;
    private String bssid;
    private int level;
    private int type;
    private int status;
    /**
     * 1 means no password: no lock is shown and no password field. PasswordDialog requires at
     * least 5 characters for 2 and at least 8 for 3.
     */
    private int encryptionMode;
    private String frequency;
    private boolean savePassword;
    private boolean title;
    private String passWord;
    /**
     * Boxed types stay null when the stored record has no value, unlike the primitive fields,
     * which default to 0 or false.
     */
    private Long historySpeed;
    private Long historySpeedTime;
    private Long safeTestTime;
    private int safeTestResult;
    private Double longitude;
    private Double latitude;
    private Long lastConnectTime;
    private Integer connectTimes;
    private Integer lastConnectState;
    private Integer lastEncryptionMode;

    /** The connected network first, then the stronger signal. */
    @Override
    public int compareTo(FullListItem other) {
        // Only status 4 (connected) is pulled to the front; connecting (5) sorts with the rest by
        // level.
        boolean a = status == 4;
        boolean b = other.status == 4;
        if (a != b) {
            return a ? -1 : 1;
        }
        // Higher level first. Example: for levels -40 and -70, this item at -40 gets -70 - (-40) =
        // -30, so it comes before the other.
        return other.level - level;
    }

    public boolean isLabel() { return isLabel; }
    public void setIsLabel(boolean isLabel) { this.isLabel = isLabel; }
    public String getLabelText() { return labelText; }
    public void setLabelText(String labelText) { this.labelText = labelText; }
    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public String getBssid() { return bssid; }
    public void setBssid(String bssid) { this.bssid = bssid; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getEncryptionMode() { return encryptionMode; }
    public void setEncryptionMode(int encryptionMode) { this.encryptionMode = encryptionMode; }
    public void setFrequency(String frequency) { this.frequency = frequency; }
    public void setSavePassword(boolean savePassword) { this.savePassword = savePassword; }
    public void setTitle(boolean title) { this.title = title; }
    public String getPassWord() { return passWord; }
    public void setPassWord(String passWord) { this.passWord = passWord; }
    public void setHistorySpeed(Long historySpeed) { this.historySpeed = historySpeed; }
    public void setHistorySpeedTime(Long historySpeedTime) { this.historySpeedTime = historySpeedTime; }
    public Long getSafeTestTime() { return safeTestTime; }
    public void setSafeTestTime(Long safeTestTime) { this.safeTestTime = safeTestTime; }
    public void setSafeTestResult(int safeTestResult) { this.safeTestResult = safeTestResult; }
    public void setLongitude(Double longitude) { this.longitude = longitude; }
    public void setLatitude(Double latitude) { this.latitude = latitude; }
    public void setLastConnectTime(Long lastConnectTime) { this.lastConnectTime = lastConnectTime; }
    public void setConnectTimes(Integer connectTimes) { this.connectTimes = connectTimes; }
    public Integer getLastConnectState() { return lastConnectState; }
    public void setLastConnectState(Integer lastConnectState) { this.lastConnectState = lastConnectState; }
    public Integer getLastEncryptionMode() { return lastEncryptionMode; }
    public void setLastEncryptionMode(Integer lastEncryptionMode) { this.lastEncryptionMode = lastEncryptionMode; }
}
