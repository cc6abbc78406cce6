/*
 * Plain entity that WifiConfigurationBeanDao reads and writes field by field, one field per table
 * column. Boxed types mark values that may be absent and are stored as NULL. The two primitives,
 * safeTestResult and isCommonWifi, always have a value and map to the NOT NULL columns.
 */
package com.fentedex.netmaster.domain;

/** greenDAO entity: what is stored about one Wi-Fi network (table WIFI_CONFIGURATION_BEAN). */
public class WifiConfigurationBean {
    /**
     * Null until the entity is inserted; the DAO then sets it to the row id, and getKey returns
     * it.
     */
    private Long id;
    private String ssid;
    private String bssid;
    private String passWord;
    /**
     * Boxed, so a state that was never set is stored as NULL instead of 0.
     */
    private Integer lastConnectState;
    private Long lastConnectTime;
    private Integer connectTimes;
    private Integer lastEncryptionMode;
    /**
     * A new bean holds 0 here, so it is saved as 0 if never set.
     */
    private int safeTestResult;
    private Long safeTestTime;
    private Long historySpeed;
    private Long historySpeedTime;
    /**
     * Latitude and longitude are separate REAL columns, and each one can be NULL on its own.
     */
    private Double latitude;
    private Double longitude;
    /**
     * A new bean holds false here, so it is stored as 0 unless set.
     */
    private boolean isCommonWifi;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public String getBssid() { return bssid; }
    public void setBssid(String bssid) { this.bssid = bssid; }
    public String getPassWord() { return passWord; }
    public void setPassWord(String passWord) { this.passWord = passWord; }
    public Integer getLastConnectState() { return lastConnectState; }
    public void setLastConnectState(Integer lastConnectState) { this.lastConnectState = lastConnectState; }
    public Long getLastConnectTime() { return lastConnectTime; }
    public void setLastConnectTime(Long lastConnectTime) { this.lastConnectTime = lastConnectTime; }
    public Integer getConnectTimes() { return connectTimes; }
    public void setConnectTimes(Integer connectTimes) { this.connectTimes = connectTimes; }
    public Integer getLastEncryptionMode() { return lastEncryptionMode; }
    public void setLastEncryptionMode(Integer lastEncryptionMode) { this.lastEncryptionMode = lastEncryptionMode; }
    public int getSafeTestResult() { return safeTestResult; }
    public void setSafeTestResult(int safeTestResult) { this.safeTestResult = safeTestResult; }
    public Long getSafeTestTime() { return safeTestTime; }
    public void setSafeTestTime(Long safeTestTime) { this.safeTestTime = safeTestTime; }
    public Long getHistorySpeed() { return historySpeed; }
    public void setHistorySpeed(Long historySpeed) { this.historySpeed = historySpeed; }
    public Long getHistorySpeedTime() { return historySpeedTime; }
    public void setHistorySpeedTime(Long historySpeedTime) { this.historySpeedTime = historySpeedTime; }
    public Double getLatitude() { return latitude; }
    public void setLatitude(Double latitude) { this.latitude = latitude; }
    public Double getLongitude() { return longitude; }
    public void setLongitude(Double longitude) { this.longitude = longitude; }
    /**
     * Named getIsCommonWifi rather than isCommonWifi; bindValues calls it by this name.
     */
    public boolean getIsCommonWifi() { return isCommonWifi; }
    public void setIsCommonWifi(boolean isCommonWifi) { this.isCommonWifi = isCommonWifi; }
}
