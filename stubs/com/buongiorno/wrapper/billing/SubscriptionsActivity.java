// Stand-in for the store's subscription screen: lists the subscriptions that the given package owns.
package com.buongiorno.wrapper.billing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SubscriptionsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent().getStringExtra("package");
        StringBuilder text = new StringBuilder("Subscriptions of " + packageName);
        for (SkuDetail item : dvwaa_2.getPurchases(packageName)) {
            if (item.type.equals("subs")) {
                text.append('\n').append(item);
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
