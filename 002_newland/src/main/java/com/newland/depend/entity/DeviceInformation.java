/*
 * Plain holder for the device details given to PosManagerDelegate.onGetDeviceInfo: serial number,
 * firmware, application and boot versions, battery level, and whether printing and an LCD are
 * supported. The strings stay null, and the int and booleans read 0 and false, until set.
 */
package com.newland.depend.entity;

public class DeviceInformation {
    private String sn;
    private String firmwareVer;
    private String appVer;
    private String bootVersion;
    private int battery;
    private boolean isSupportPrint;
    private boolean isSupportLCD;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getBootVersion() {
        return bootVersion;
    }

    public void setBootVersion(String bootVersion) {
        this.bootVersion = bootVersion;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public boolean isSupportPrint() {
        return isSupportPrint;
    }

    /**
     * The setters for the two boolean flags drop the "is" prefix, following the usual bean naming
     * for boolean properties.
     */
    public void setSupportPrint(boolean supportPrint) {
        isSupportPrint = supportPrint;
    }

    public boolean isSupportLCD() {
        return isSupportLCD;
    }

    public void setSupportLCD(boolean supportLCD) {
        isSupportLCD = supportLCD;
    }
}
