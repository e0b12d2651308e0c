package com.seltatra.hide.presenter;

/**
 * Lists the phone's apps that can be imported.
 */
public interface ImportPresenter {
    void loadApps();
}
