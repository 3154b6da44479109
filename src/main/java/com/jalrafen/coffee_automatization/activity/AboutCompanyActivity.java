package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;

/**
 * Shows the company's name, description, phone, site and e-mails stored from the company info.
 * A tap on the phone opens the dialer with the number filled in.
 */
public class AboutCompanyActivity extends BaseAppCompatActivity {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AnalyticsTracker.sendScreen(mContext, R.string.aboutCompanyScreen);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_about_company);

        ((TextView) findViewById(R.id.title)).setText(CompanyData.getAppName(mContext));
        ((TextView) findViewById(R.id.description)).setText(CompanyData.getDescription(mContext));
        ((TextView) findViewById(R.id.site)).setText(CompanyData.getSite(mContext));
        ((TextView) findViewById(R.id.email)).setText(TextUtils.join("\n", CompanyData.getEmails(mContext)));

        final String phone = CompanyData.getPhone(mContext);
        TextView phoneView = (TextView) findViewById(R.id.phone);
        phoneView.setText(phone);
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.aboutCompanyScreen, "call_click", phone);
                try {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                } catch (Exception e) {
                    Toast.makeText(mContext, String.format(getString(R.string.cantCall), phone), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
