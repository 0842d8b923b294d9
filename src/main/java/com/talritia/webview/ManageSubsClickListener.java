/*
 * Forwards a panel button click to WebviewActivity.manageSubs, which runs on the UI thread because
 * click callbacks are delivered there.
 */
package com.talritia.webview;

import android.view.View;

class ManageSubsClickListener implements View.OnClickListener {
    final WebviewActivity activity;

    ManageSubsClickListener(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.manageSubs();
    }
}
