/*
 * Shows monthly and yearly subscription prices and starts a purchase for the chosen plan through
 * the billing processor held by MyApplication. Prices come from SKU details stored on the
 * application, and fixed fallback labels are shown when those are null. The purchase flow's result
 * returns through onActivityResult, where a result the processor handles closes this screen.
 */
package org.cynorix.appertizers.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;

import org.cynorix.appertizers.MyApplication;
import org.cynorix.appertizers.R;

public class PremiumActivity extends Activity {

    private final String TAG = "Billing";
    BillingProcessor bp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_premium);

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Either may be null when SKU details have not been loaded yet.
        SkuDetails monthlyDetails = MyApplication.getInstance().monthlySubsDetails;
        SkuDetails yearlyDetails = MyApplication.getInstance().yearlySubsDetails;
        Button monthButton = (Button) findViewById(R.id.monthButton);
        if (monthlyDetails != null) {
            monthButton.setText(monthlyDetails.priceText + "/month");
        } else {
            monthButton.setText("$0.99/month");
        }
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().billingProcessor.subscribe(PremiumActivity.this, "org.cynorix.appertizers.monthly");
            }
        });
        Button yearButton = (Button) findViewById(R.id.yearButton);
        if (yearlyDetails != null) {
            yearButton.setText(yearlyDetails.priceText + "/year");
        } else {
            yearButton.setText("$9.99/year");
        }
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().billingProcessor.subscribe(PremiumActivity.this, "org.cynorix.appertizers.yearly");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to a billing request, and then
        // the screen closes; other results go to the default handling.
        if (!MyApplication.getInstance().billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        else {
            finish();
        }
    }
}
