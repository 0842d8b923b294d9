/*
 * Marks a tapped row as selected and stores its item as the activity's current skuDetail, which
 * the buy and consume buttons then read. The cast requires the adapter's item at that position to
 * be a SkuDetail.
 */
package com.talritia.webview;

import android.view.View;
import android.widget.AdapterView;

import com.buongiorno.wrapper.billing.SkuDetail;

class SkuSelectListener implements AdapterView.OnItemClickListener {
    final WebviewActivity activity;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        view.setSelected(true);
        activity.skuDetail = (SkuDetail) adapterView.getItemAtPosition(position);
    }

    SkuSelectListener(WebviewActivity activity) {
        this.activity = activity;
    }
}
