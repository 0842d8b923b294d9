/*
 * Consumes the purchase of the SKU currently selected in the list, then reloads the purchases into
 * the same ListView. The work runs off the UI thread through AsyncTask.execute. A click does
 * nothing while no SKU is selected.
 */
package com.talritia.webview;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class ConsumePurchaseClickListener implements View.OnClickListener {
    final WebviewActivity activity;
    final ListView listView;

    @Override
    public void onClick(View view) {
        if (activity.skuDetail != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    activity.consumePurchase("com.buongiorno.android.billingtest.trivialdrivesample.huawei", activity.skuDetail.title, activity.skuDetail.productId, listView);
                }
            });
        }
    }

    ConsumePurchaseClickListener(WebviewActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }
}
