package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.ShareIntentListAdapter;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.util.Helper;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class ShareActivity extends BaseAppCompatActivity {

    /**
     * Fetched in onResume; onActivityResult forwards to it so the Facebook login and publish flows
     * receive their results.
     */
    private SimpleFacebook mSimpleFacebook;

    private TextView title;

    private Toolbar toolbar;

    private TextView description;

    private Button shareButton;
    /**
     * Always this activity; share casts it to Activity for the adapter.
     */
    private Context mContext;

    @Override
    public void onResume() {
        super.onResume();

        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Passes the result to SimpleFacebook first so its login or permission request can finish
        // before the normal handling.
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        mContext = this;

        // initialize facebook configuration
        Permission[] permissions = new Permission[] {
                Permission.PUBLISH_ACTION
        };

        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getString(R.string.facebook_app_id))
                .setNamespace("sromkuapp")
                .setPermissions(permissions)
                .build();

        // Sets the global configuration in onCreate, which runs before onResume calls
        // SimpleFacebook.getInstance.
        SimpleFacebook.setConfiguration(configuration);

        // initViews must run first, because setUpViews and setUpActionBar use the fields it
        // assigns.
        initViews();
        setUpViews();
        setUpActionBar();
        AnalyticsTracker.sendScreen(mContext,R.string.share_screen);

    }

    private void setUpActionBar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.share);
    }

    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        description = (TextView) findViewById(R.id.description);
        title = (TextView) findViewById(R.id.title);
        shareButton = (Button) findViewById(R.id.share_button);
        // The order summary area in activity_share is not used here.
        findViewById(R.id.order_layout).setVisibility(View.GONE);
    }

    private void setUpViews(){
        description.setText(CompanyData.getShareDescription(this));
        title.setText(CompanyData.getShareTitle(this));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.sendEvent(mContext, R.string.share_screen, "share_click", "");
                // If the stored share info is not valid JSON, no chooser dialog appears and a
                // connection error is shown.
                try {
                    Log.e("share_info",CompanyData.getShareInfo(mContext));
                    share(new JSONObject(CompanyData.getShareInfo(mContext)));
                }catch (Exception ex){
                    ex.printStackTrace();
                    Helper.toast(mContext, getString(R.string.internetFailed));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void share(final JSONObject jsonObject){


        final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("image/*");

        final List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(sendIntent, 0);
        Collections.reverse(resolveInfos);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        final ShareIntentListAdapter adapter = new ShareIntentListAdapter((Activity) mContext, R.layout.social_adapter, resolveInfos.toArray());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                // Looks up the chosen app by dialog position in the adapter, which holds the
                // reversed ResolveInfo array.
                ResolveInfo resolveInfo = (ResolveInfo) adapter.getItem(which);
                String shareText = jsonObject.optString("text");
                JSONArray urlArray = jsonObject.optJSONArray("urls");
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                intent.setType("image/*");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.appName));
                String packageName = resolveInfo.activityInfo.packageName;
                // The code returned for the package is used as an index into the "urls" array, so
                // that array needs one object with a "url" field at each index that
                // packageToSNCode can return.
                int socialNetworkCode = Helper.packageToSNCode(packageName);
                String url = urlArray.optJSONObject(socialNetworkCode).optString("url");
                // For example, text "Our coffee" and url "U" give "Our coffee\nU"; with a
                // "promo_code" of "ABC", a third line is added that holds the share_promocode
                // string, a space and "ABC".
                String text = shareText + "\n" + url;
                if(jsonObject.has("promo_code")){
                    text = text + "\n" + getString(R.string.share_promocode) + " " + jsonObject.optString("promo_code");
                }
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                // Attaches the image URI from Helper.convertImageToURI as the stream, so the
                // receiving app gets the picture together with the text.
                intent.putExtra(android.content.Intent.EXTRA_STREAM, Helper.convertImageToURI(mContext));
                // Any package name containing "facebook" skips the prepared intent and posts a
                // feed through SimpleFacebook with the same text and link; the analytics event is
                // only sent when publishing completes.
                if(resolveInfo.activityInfo.packageName.contains("facebook")){
                    OnPublishListener onPublishListener = new OnPublishListener() {

                        @Override
                        public void onComplete(String response) {
                            Log.i("facebook", "Published successfully. The new post id = " + response);
                            AnalyticsTracker.sendEvent(mContext, R.string.share_screen, "share_fb", response);
                        }
                    };
                    Feed feed = new Feed.Builder()
                            .setName(getString(R.string.appName))
                            .setDescription(shareText)
                            .setLink(url)
                            .build();
                    mSimpleFacebook.publish(feed, true, onPublishListener);
                }else {
                    mContext.startActivity(intent);
                    AnalyticsTracker.sendEvent(mContext, R.string.share_screen, "share_network_choice", resolveInfo.activityInfo.packageName.toString());
                }
            }
        });
        // Cancelling with the Back key or a tap outside the dialog only records the event; nothing
        // is shared.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                AnalyticsTracker.sendEvent(mContext, R.string.share_screen, "share_dialog_cancelled", "");
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
