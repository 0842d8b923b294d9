/*
 * Loads the purchase list for a fixed package name when its button is clicked.
 * WebviewActivity.retrievePurchases runs on an AsyncTask worker thread, and that method posts the
 * result back to the UI thread to fill the given ListView.
 */
package com.talritia.webview;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class RetrievePurchasesClickListener implements View.OnClickListener {
    final WebviewActivity activity;
    final ListView listView;

    RetrievePurchasesClickListener(WebviewActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick(View view) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                activity.retrievePurchases("com.buongiorno.android.billingtest.trivialdrivesample.huawei", listView);
            }
        });
    }
}
