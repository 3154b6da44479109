/*
 * Shows a promo screen with the stored HTML promo text and a circle-cropped picture, both taken
 * from PromoData. Its OK button closes the screen and marks the promo as not to be shown again. In
 * demo flavors it also tints the action bar and the status bar with the company action color.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.util.transformation.CircleTransform;
import com.squareup.picasso.Picasso;

public class PromoActivity extends BaseAppCompatActivity {
    private Context mContext;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsTracker.sendEvent(mContext, R.string.newsScreen, "back_pressed", "");
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        AnalyticsTracker.sendScreen(mContext, R.string.newsScreen);

        // Inflated by hand so its views can be filled in before the whole view is set as the
        // content below.
        View view = getLayoutInflater().inflate(R.layout.activity_promo, null);

        ((TextView) view.findViewById(R.id.newsText)).setText(Html.fromHtml(PromoData.getPromoText(getApplicationContext())));
        // OK closes through onBackPressed, which also logs back_pressed, then applies a slide-down
        // transition and stores that the promo should no longer show.
        view.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.stay, R.anim.down);
                PromoData.setShowPromo(PromoActivity.this, false);
                AnalyticsTracker.sendEvent(mContext, R.string.newsScreen, "ok_pressed", "");
            }
        });

        ImageView imageView = (ImageView) view.findViewById(R.id.picture);

        // fit() waits until the ImageView has its measured size, centerCrop fills it, and
        // CircleTransform then rounds the result.
        Picasso.with(imageView.getContext())
               .load(PromoData.getPromoPic(mContext))
               .fit()
               .centerCrop()
               .transform(new CircleTransform())
               .into(imageView);

        setContentView(view);

        if (BuildConfig.FLAVOR.contains("demo")) {
            int color = Color.parseColor(CompanyData.getActionColor(this));
            Drawable colorDrawable = new ColorDrawable(color);
            Drawable bottomDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
            // The first layer is drawn at the bottom, so the action color shows with a transparent
            // layer over it.
            LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});

            getSupportActionBar().setBackgroundDrawable(ld);

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The window flags above are needed for the status bar color to show;
            // setStatusBarColor exists only from Lollipop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(color);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
