/*
 * Loads SKU details for a fixed package name when its button is clicked. The fetch through
 * WebviewActivity.retriveSkuDetails runs on an AsyncTask worker thread, and the result list is
 * then posted back to the UI thread for the given ListView.
 */
package com.talritia.webview;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class RetrieveSkuDetailsClickListener implements View.OnClickListener {

    final WebviewActivity activity;
    final ListView listView;

    RetrieveSkuDetailsClickListener(WebviewActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick(View view) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                activity.retriveSkuDetails("com.buongiorno.android.billingtest.trivialdrivesample.huawei", listView);
            }
        });
    }
}
