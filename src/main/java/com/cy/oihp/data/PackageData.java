/*
 * Plain holder filled through its setters, with no checks on any value. isEmpty() lets a reader
 * tell a freshly made instance from one that holds data.
 */
package com.cy.oihp.data;

/**
 * The installed package's name, version and install times, as LocalConfig stores them.
 */
public class PackageData {

    private String PackageName;
    private int VersionCode;
    private String VersionName;
    private long FirstInstallTime;
    private long LastUpdateTime;

    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String packageName) {
        PackageName = packageName;
    }

    public int getVersionCode() {
        return VersionCode;
    }

    public void setVersionCode(int versionCode) {
        VersionCode = versionCode;
    }

    public String getVersionName() {
        return VersionName;
    }

    public void setVersionName(String versionName) {
        VersionName = versionName;
    }

    public long getFirstInstallTime() {
        return FirstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        FirstInstallTime = firstInstallTime;
    }

    public long getLastUpdateTime() {
        return LastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        LastUpdateTime = lastUpdateTime;
    }

    /** True when nothing is set: no name, no versions, no times. */
    public boolean isEmpty() {
        // A zero counts as unset: new PackageData() gives true, and after setVersionCode(1) alone
        // it gives false.
        return PackageName == null && VersionCode == 0 && VersionName == null
                && FirstInstallTime == 0 && LastUpdateTime == 0;
    }
}
