// Stand-in for UpdateApp's UpdateCallback: turns the server's answer into an UpdateAppBean and reacts to it.
package com.vector.update_app;

public abstract class UpdateCallback {
    protected abstract UpdateAppBean parseJson(String json);

    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialogFragment();
    }

    protected void noNewApp(String error) {
    }

    public void onBefore() {
    }

    public void onAfter() {
    }
}
