package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;

/**
 * Shows the confidentiality policy. OK accepts it with RESULT_OK; leaving with Back keeps the
 * default RESULT_CANCELED, which the order screen reads as not accepted.
 */
public class LicenceAgreementActivity extends BaseAppCompatActivity {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AnalyticsTracker.sendScreen(mContext, R.string.licenceScreen);
        setContentView(R.layout.activity_licence_agreement);

        findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.licenceScreen, "ok_pressed", "");
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.right);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsTracker.sendEvent(mContext, R.string.licenceScreen, "back_pressed", "");
        overridePendingTransition(R.anim.stay, R.anim.right);
    }
}
