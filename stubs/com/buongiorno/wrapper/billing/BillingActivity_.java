// Stand-in for the billing library's purchase screen: it buys what setInfo asked for, which the unpaid
// store refuses (RESULT_CANCELED); only when test code has set dvwaa_2.paid does it become owned.
package com.buongiorno.wrapper.billing;

import android.app.Activity;
import android.os.Bundle;

public class BillingActivity_ extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(dvwaa_2.buy() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
