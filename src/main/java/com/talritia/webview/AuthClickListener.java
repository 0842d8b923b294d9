/*
 * Handles a panel button click by running dvwaa_2.doAuthActions with the activity's context on an
 * AsyncTask worker thread, so the UI thread never waits on it; any exception it throws is caught
 * and dropped.
 */
package com.talritia.webview;

import android.os.AsyncTask;
import android.view.View;

import com.buongiorno.wrapper.billing.dvwaa_2;

class AuthClickListener implements View.OnClickListener {
    final WebviewActivity activity;

    AuthClickListener(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dvwaa_2.doAuthActions(activity.context);
                } catch (Exception e) {
                }
            }
        });
    }
}
