/*
 * Starts a purchase of the SKU last tapped in the list. It hands that SKU's productId and type,
 * together with fixed values, to dvwaa_2.setInfo, then launches BillingActivity_ for a result with
 * request code 0. Nothing happens until SkuSelectListener has set activity.skuDetail.
 */
package com.talritia.webview;

import android.content.Intent;
import android.view.View;

import com.buongiorno.wrapper.MainApplication;
import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.dvwaa_2;

class BillingClickListener implements View.OnClickListener {
    final WebviewActivity activity;

    BillingClickListener(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.skuDetail != null) {
            dvwaa_2.setInfo(3, "com.buongiorno.android.billingtest.trivialdrivesample.huawei", activity.skuDetail.productId, activity.skuDetail.type, "d3v3l0p3r");
            StartActivity.startActivityForResult(activity, new Intent(MainApplication.context, BillingActivity_.class), 0);
        }
    }
}
