/*
 * Holds one installed app's label, package name, icon and lock flag for a row of the app list.
 * Each field is plain and unchecked, so it stays null or false until its setter runs. The lock
 * flag has a setter but no getter.
 */
package com.misabex.flashalerts;

import android.graphics.drawable.Drawable;

/**
 * One row of MainActivity's app list.
 */
public class AppInfo {
    private String appName;
    private String packageName;
    private Drawable appIcon;
    private boolean lock;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
