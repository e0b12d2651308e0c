package com.seltatra.hide.contract;

import com.seltatra.hide.bean.SelectedAppInfo;

import java.util.List;

/**
 * The import screen as its presenter sees it.
 */
public interface ImportContract {

    interface ImportView {
        void showLoading();

        void showApps(List<SelectedAppInfo> apps);
    }
}
