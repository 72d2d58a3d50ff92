/*
 * Holds the read-only data of the newest version: its number as text, a URL, remarks and a boolean
 * flag.
 */
package com.pelratix.aifeng.mehooh.bean;

/**
 * The newest app version (version/checkVersion.cs).
 */
public class VersionBean {
    private String version, url, remark;
    /**
     * A boolean, false unless the source sets it.
     */
    private boolean compel;

    public String getVersion() { return version; }

    public String getUrl() { return url; }

    public String getRemark() { return remark; }

    public boolean isCompel() { return compel; }
}
