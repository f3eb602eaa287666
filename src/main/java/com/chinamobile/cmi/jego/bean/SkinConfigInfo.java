package com.chinamobile.cmi.jego.bean;

/**
 * One item of skin/skinconfig.xml: the theme number and the package of the skin APK.
 */
public class SkinConfigInfo {
    private String theme;
    private String packageName;

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
