// Stand-in for UpdateApp's UpdateAppBean: what the update check found.
package com.vector.update_app;

public class UpdateAppBean {
    private String update, newVersion, apkFileUrl, updateLog;
    private boolean constraint;

    public UpdateAppBean setUpdate(String update) {
        this.update = update;
        return this;
    }

    public UpdateAppBean setNewVersion(String newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    public UpdateAppBean setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
        return this;
    }

    public UpdateAppBean setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
        return this;
    }

    public UpdateAppBean setConstraint(boolean constraint) {
        this.constraint = constraint;
        return this;
    }

    boolean isUpdate() {
        return "Yes".equals(update);
    }

    /**
     * These getters are package-private in this stub, while the library's are public.
     */
    String getNewVersion() {
        return newVersion;
    }

    String getApkFileUrl() {
        return apkFileUrl;
    }

    String getUpdateLog() {
        return updateLog;
    }

    boolean isConstraint() {
        return constraint;
    }
}
