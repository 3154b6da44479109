/*
 * Shows a share prompt whose title and description come from cached company data and, when
 * confirmed, opens a second list dialog of apps that accept an image send. Picking an app either
 * publishes a feed post through SimpleFacebook, when the package name contains "facebook", or
 * launches that app with the text, a link, an optional promo code and an image. The share info
 * JSON is read from CompanyData on each positive click. SimpleFacebook is configured in onCreate
 * and its instance is fetched in onResume, so both must run before a publish or an activity result
 * arrives. Each user step is sent to AnalyticsTracker under the screen chosen in onCreate.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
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

public class ShareDialogFragment extends DialogFragment {
    public static final String TAG = "share-dialog-fragment-tag";

    /**
     * Obtained in onResume for the current activity; onActivityResult forwards to it so the
     * results of requests it started reach it.
     */
    private SimpleFacebook mSimpleFacebook;
    /**
     * The outer share prompt; the chooser callbacks dismiss it once a share is sent or the chooser
     * is cancelled.
     */
    private AlertDialog mDialog;
    /**
     * String resource id passed as the screen to every analytics event this fragment sends.
     */
    private int shareScreen;
    /**
     * Returns a fragment with no arguments, so onCreate picks the plain share screen unless the
     * caller adds a "from_order" argument.
     */
    public static ShareDialogFragment newInstance() {
        return new ShareDialogFragment();
    }

    public ShareDialogFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the presence of the "from_order" key matters, not its value.
        if (getArguments() != null && getArguments().containsKey("from_order")) {
            shareScreen = R.string.advice_share_screen;
            Log.d("TAGG", "ADVICE");
        } else {
            shareScreen = R.string.share_screen;
            Log.d("TAGG", "NEADVICE");
        }

        // Only the publish permission is requested. The configuration is stored statically on
        // SimpleFacebook, so it applies to later getInstance calls, including the one in onResume.
        Permission[] permissions = new Permission[] { Permission.PUBLISH_ACTION };
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getString(R.string.facebook_app_id))
                .setNamespace("sromkuapp")
                .setPermissions(permissions)
                .build();

        SimpleFacebook.setConfiguration(configuration);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relies on onResume having set the instance first.
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSimpleFacebook = SimpleFacebook.getInstance(getActivity());
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built with no title or message; the inflated layout supplies both texts.
        mDialog = new AlertDialog.Builder(getActivity()).create();
                final View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_share, null);
                final TextView title = (TextView) rootView.findViewById(R.id.share_dialog_title);
                final TextView description = (TextView) rootView.findViewById(R.id.share_dialog_description);
                title.setText(CompanyData.getShareTitle(getActivity()));
                description.setText(CompanyData.getShareDescription(getActivity()));

        // The listener is empty because onStart replaces this button's click handling once the
        // dialog is shown.
        mDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Поделиться", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Нет, спасибо", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logged before dismissing; a cancel by back press or outside touch is
                        // logged separately as share_dialog_dismiss by the listener set in
                        // onStart.
                        AnalyticsTracker.sendEvent(getActivity(), shareScreen, "share_dialog_cancel", "");
                        dialog.dismiss();
                    }
                }
        );
        mDialog.setView(rootView);
        mDialog.setCancelable(true);


        return mDialog;
    }


    @Override
    public void onStart() {
        super.onStart();

        // replace the positive button's click handling so it opens the share chooser
        // instead of dismissing the dialog
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // getButton only returns the button after the dialog has been shown, which
            // super.onStart does, so this lookup must stay after that call.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.sendEvent(getActivity(), shareScreen, "share_dialog_click", "");
                    try {
                        // A failure while parsing the share info or building the chooser is shown
                        // as a connection error. The share dialog stays open.
                        share(new JSONObject(CompanyData.getShareInfo(getActivity())));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Helper.toast(getActivity(), getString(R.string.internetFailed));
                    }
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    AnalyticsTracker.sendEvent(getActivity(), shareScreen, "share_dialog_dismiss", "");
                }
            });
            positiveButton.setTextColor(getResources().getColor(R.color.main));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.button_gray));
        }
    }

    public void share(final JSONObject jsonObject) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");

        final List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(sendIntent, 0);
        // Reverses the package manager's order in place; the adapter gets this reversed array, so
        // the click position indexes the same order.
        Collections.reverse(activityList);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final ShareIntentListAdapter adapter = new ShareIntentListAdapter(getActivity(), R.layout.social_adapter, activityList.toArray());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row, mapped back to its ResolveInfo through the adapter.
                ResolveInfo info = (ResolveInfo) adapter.getItem(which);
                String shareText = jsonObject.optString("text");
                JSONArray urls = jsonObject.optJSONArray("urls");
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Targets the chosen component directly, so no system chooser appears.
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                intent.setType("image/*");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.appName));
                // The code from Helper is used as the index into the urls array, so the link that
                // is shared depends on the chosen package.
                int choice = Helper.packageToSNCode(info.activityInfo.packageName);
                String url = urls.optJSONObject(choice).optString("url");
                // Example: text "Try us", url "u" and promo_code "A1" give "Try us\nu\n" followed
                // by the share_promocode string and " A1".
                shareText += "\n" + url;
                if (jsonObject.has("promo_code")) {
                    shareText += "\n" + getString(R.string.share_promocode) + " " + jsonObject.optString("promo_code");
                }

                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.putExtra(Intent.EXTRA_STREAM, Helper.convertImageToURI(getActivity()));
                // A package whose name contains "facebook" gets a SimpleFacebook feed post with
                // the same text and link instead of an app launch.
                if (info.activityInfo.packageName.contains("facebook")) {
                    OnPublishListener onPublishListener = new OnPublishListener() {
                        @Override
                        public void onComplete(String response) {
                            super.onComplete(response);
                            AnalyticsTracker.sendEvent(getActivity(), shareScreen, "share_fb", response);
                            // The share prompt closes only once publishing completes.
                            mDialog.dismiss();
                        };
                    };
                    Feed feed = new Feed.Builder()
                            .setName(getString(R.string.appName))
                            .setDescription(shareText)
                            .setLink(url)
                            .build();
                    mSimpleFacebook.publish(feed, true, onPublishListener);
                }
                else {
                    // The chosen package name is the event label.
                    AnalyticsTracker.sendEvent(getActivity(), shareScreen, "share_network_choice", info.activityInfo.packageName);
                    getActivity().startActivity(intent);
                    mDialog.dismiss();
                }
            }
        });

        // Cancelling the chooser also closes the share prompt, so the user returns to the screen
        // underneath.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AnalyticsTracker.sendEvent(getActivity(), shareScreen, "share_network_dialog_cancel", "");
                dialog.dismiss();
                mDialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
