/*
 * Works the same as RefreshListRunnable. It captures a ListView and a list at construction and,
 * when run, passes them to WebviewActivity.refreshList, which replaces that ListView's adapter.
 */
package com.talritia.webview;

import android.widget.ListView;

import java.util.ArrayList;

class RefreshListRunnable2 implements Runnable {
    final WebviewActivity activity;
    final ListView listView;
    final ArrayList list;

    RefreshListRunnable2(WebviewActivity activity, ListView listView, ArrayList list) {
        this.activity = activity;
        this.listView = listView;
        this.list = list;
    }

    @Override
    public void run() {
        activity.refreshList(listView, list);
    }
}
