/*
 * Shows one past order in detail and lets the user call the venue, cancel the order or repeat it.
 * onCreate loads the order through getOrder, either parsed from the "order" intent extra or picked
 * from the stored history by the chosen index, and then fills the title, status, payment state,
 * item list, total, ready time, venue, phone and map from it. onResume reads that same order
 * field, builds the shared progress dialog used by the cancel handlers, and shows one-time popups
 * driven by intent extras. Cancelling sends a ReturnRequest through the shared Volley queue with a
 * reason code. Repeating copies the order into the current order and returns to MainActivity.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bluelinelabs.logansquare.LoganSquare;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.HistoryAdapter;
import com.jalrafen.coffee_automatization.cache.ActivitiesCommunicationData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.fragment.dialog.ShareDialogFragment;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.ReturnRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.CustomAlertDialog;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class HistoryOrderActivity extends BaseAppCompatActivity {
    /**
     * Loaded once by getOrder and shared by every method here. Because getOrder only fills it
     * while it is null, later calls from onResume keep the first loaded order.
     */
    private OrderHistory order;
    private TextView orderNumber;
    private Context mContext;
    private TextView sumLabel;
    private TextView timeView;
    private ListView listViewOrder;
    private TextView venueView;
    private TextView phoneLabel;
    private View phoneLayout;
    /**
     * Venues cached by LoadedData. Its size decides whether the map is set up and which cancel
     * layout is used: one or zero venues picks the one-venue dialog.
     */
    private List<Venue> venuesList;
    /**
     * Created lazily in onResume and shown by each cancel choice before its request is queued. It
     * is also handed to ReturnRequest, so it must exist before cancelDialog's listeners can run.
     */
    private ProgressDialog progressDialog;
    private Button buttonCancel;
    /**
     * Kept from onCreateOptionsMenu so that onOptionsItemSelected can hide the repeat action. It
     * stays null until the menu has been created.
     */
    private Menu menu;
    private RelativeLayout mapLayout;
    /**
     * Volley queue obtained from VolleyRequestQueue.getInstance. Cancel requests are added to it,
     * and onDestroy calls cancelAll on it.
     */
    private VolleyRequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        orderNumber = (TextView) findViewById(R.id.orderNumber);
        listViewOrder = (ListView) findViewById(R.id.listViewOrder);
        sumLabel = (TextView) findViewById(R.id.totalSumLabel);
        timeView = (TextView) findViewById(R.id.clockTitle);
        phoneLayout = findViewById(R.id.phoneLayout);

        mContext=this;
        queue = VolleyRequestQueue.getInstance(mContext);

        venuesList= LoadedData.getVenues(mContext);

        //send screen report for analytics
        AnalyticsTracker.sendScreen(mContext, R.string.orderHistoryScreen);

        // Must run before the title is set below, because every later step dereferences order.
        getOrder();

        // The title prefers the order's own number and falls back to its ID when the number is
        // empty; the orderNumber text below uses the same rule.
        if(TextUtils.isEmpty(order.getNumber())){
            getSupportActionBar().setTitle(getString(R.string.order) + "#" + order.getOrderID());
        } else {
            getSupportActionBar().setTitle(getString(R.string.order) + "#" + order.getNumber());
        }

        //enabling actionbar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //demo flavor: recolor action bar and status bar
        if (BuildConfig.FLAVOR.contains("demo")) {
            // The action bar gets a layer of the company colour over a transparent layer. The
            // status bar is tinted with the same colour only on Lollipop and later, because
            // setStatusBarColor exists only there and needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set
            // with the translucent flag cleared.
            int color = Color.parseColor(CompanyData.getActionColor(this));
            Drawable colorDrawable = new ColorDrawable(color);
            Drawable bottomDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
            LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});
            getSupportActionBar().setBackgroundDrawable(ld);

            Window window = HistoryOrderActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(color);
            }
        }

        if(TextUtils.isEmpty(order.getNumber())){
            orderNumber.setText("#" + order.getOrderID());
        } else {
            orderNumber.setText("#" + order.getNumber());
        }
        orderNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // This call relies on mContext and order both being set above, since it reads the status
        // from order and strings through mContext.
        updateData();
        listViewOrder.setAdapter(new HistoryAdapter(mContext, order.getItems()));
        // Resizes the list to fit all its rows, presumably so the whole screen can scroll inside
        // the outer ScrollView rather than the list scrolling on its own.
        Helper.setListViewHeightBasedOnChildren(listViewOrder, true);
        // The sum is formatted by getFinalSum, which drops a zero fraction, so a total of 150.0
        // shows as " 150 " followed by the currency string.
        sumLabel.setText(" " + getFinalSum(order) + " " + getString(R.string.rubles));
        timeView.setText(getString(R.string.readyAt) + " " + Helper.dateString(new Date(order.getDeliveryTime())));

        Venue findVenue=null;
        // A linear search for the venue whose ID equals the order's venue ID. It stops at the
        // first match and leaves findVenue null when nothing matches.
        for (Venue venue : LoadedData.getVenues(mContext)){
            if(venue.getId().equals(order.getVenueID())){
                findVenue =venue;
                break;
            }
        }
        // The phone row is shown only when the venue was found and has a non-empty phone to call;
        // in every other case it is hidden.
        if (findVenue!=null && !TextUtils.isEmpty(findVenue.getCalledPhone())) {
            phoneLabel = (TextView) findViewById(R.id.phoneTitle);
            phoneLabel.setText(findVenue.getCalledPhone());
            final Venue finalFindVenue = findVenue;
            phoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.sendEvent(HistoryOrderActivity.this, R.string.orderHistoryScreen, "call_click", "" + finalFindVenue.getCalledPhone());
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed. If starting the dialer throws, the catch shows the
                        // cantCall message formatted with the number.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + finalFindVenue.getCalledPhone()));
                        startActivity(callIntent);
                        overridePendingTransition(R.anim.stay, R.anim.right);
                    } catch (Exception e) {
                        Toast.makeText(HistoryOrderActivity.this, String.format(getString(R.string.cantCall), finalFindVenue.getCalledPhone()), Toast.LENGTH_LONG).show();
                    }
                }
            });
            phoneLayout.setVisibility(View.VISIBLE);
        } else {
            phoneLayout.setVisibility(View.GONE);
        }

        venueView = (TextView) findViewById(R.id.venueTitle);
        // Delivery type 2 shows the order's own address instead of a venue address. For other
        // types, a missing venue shows a fixed Russian "not found" text and hides the phone row
        // again.
        if (order.getDeliveryType() == 2){
            venueView.setText(order.getAddress());
        } else {
            if (findVenue==null){
                venueView.setText("Не найдено");
                findViewById(R.id.phoneLayout).setVisibility(View.GONE);
            } else {
                venueView.setText(findVenue.getAddress());
            }
        }

        // The map is set up only when there is more than one venue and the order's venue was
        // found. setUpMap then applies its own further checks.
        if (venuesList.size() > 1 && findVenue != null) {
            setUpMap(findVenue);
        } else {
            mapLayout = (RelativeLayout) findViewById(R.id.inviteLayout);
            mapLayout.setVisibility(View.GONE);
        }

        buttonCancel = (Button) findViewById(R.id.cancelButton);
        // The cancel button works only for status 0 and when the backend is not IIKO_APP;
        // otherwise it is hidden. The dialog variant depends on whether there is at most one
        // venue.
        if (order.getStatus() == 0 && CompanyData.getBackEnd(mContext) != CompanyData.IIKO_APP) {
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDialog(venuesList.size() <= 1);
                }
            });
        } else {
            buttonCancel.setVisibility(View.GONE);
        }

        //demo flavor: recolor big texts
        if (BuildConfig.FLAVOR.contains("demo")) {
            int color = Color.parseColor(CompanyData.getActionColor(mContext));
            orderNumber.setTextColor(color);
            ((TextView)findViewById(R.id.totalLabel)).setTextColor(color);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, after onCreate on first start. getOrder here only loads when order
        // is still null.
        mContext=this;

        //reading order from argument or global value
        getOrder();

        //progress dialog
        if(progressDialog==null) {
            // Non-cancelable so that the user cannot dismiss it while a cancel request is in
            // flight.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.cancelingOrder));
            progressDialog.setCancelable(false);
        }

        //cancel button
        if(buttonCancel==null) {
            buttonCancel = (Button) findViewById(R.id.cancelButton);
        }

        //if new order, show popup
        if(getIntent().getBooleanExtra("new_order", false)){
            orderPlacedPopup();
            // The extra is removed after the toast, so a later resume of the same intent does not
            // show the popup again.
            getIntent().removeExtra("new_order");
        }


        // Shown once, not again when the screen resumes.
        if(getIntent().getBooleanExtra("show_share", false)){
            shareDialog();
            getIntent().removeExtra("show_share");
        }

        // A repeat that left this screen in place offers the repeat action again.
        invalidateOptionsMenu();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    public void updateData() {
        //status of delivery
        TextView textViewStatus = (TextView) findViewById(R.id.orderStatus);
        // Statuses 0, 1, 2, 3 and 5 each set their own label, and 2 and 3 also turn the text red.
        // Any other value, such as 4, leaves the layout's default text unchanged.
        int statusType = order.getStatus();
        if (statusType == 0) {
            textViewStatus.setText(mContext.getString(R.string.new_order));
        } else if (statusType == 1) {
            textViewStatus.setText(mContext.getString(R.string.order_ready));
        } else if (statusType == 2) {
            textViewStatus.setText(mContext.getString(R.string.order_canceled_client));
            textViewStatus.setTextColor(Color.RED);
        } else if (statusType == 3) {
            textViewStatus.setText(mContext.getString(R.string.order_canceled_barista));
            textViewStatus.setTextColor(Color.RED);
        } else if (statusType == 5) {
            textViewStatus.setText(mContext.getString(R.string.order_confirmed));
        }

        //payment type 0 counts as not payed, any other as payed
        int paymentType = order.getPaymentType();
        TextView textViewPayment = (TextView) findViewById(R.id.textViewPayment);
        ImageView imageViewPayment = (ImageView) findViewById(R.id.imageViewPayment);
        // Status decides first: status 1 always shows paid, and 2 or 3 always show not paid. For
        // any other status, a payment type equal to CASH_TYPE shows not paid, and every other type
        // shows paid.
        if (statusType == 1) {
            imageViewPayment.setImageResource(R.drawable.done);
            textViewPayment.setText(getString(R.string.payed));
        } else if (statusType == 3 || statusType == 2) {
            imageViewPayment.setImageResource(R.drawable.undone);
            textViewPayment.setText(getString(R.string.notPayed));
        } else {
            if (paymentType != PaymentTypesData.CASH_TYPE) {
                imageViewPayment.setImageResource(R.drawable.done);
                textViewPayment.setText(getString(R.string.payed));
            } else {
                imageViewPayment.setImageResource(R.drawable.undone);
                textViewPayment.setText(getString(R.string.notPayed));
            }
        }
    }

    //reading passed order as String and parsing it
    private void getOrder(){
        // Loads only once. If the extra exists but LoganSquare cannot parse it, the IOException
        // falls back to the same history lookup used when there is no extra. That lookup indexes
        // the list read from the database with the index stored by ActivitiesCommunicationData.
        if (order==null) {
            if (getIntent().hasExtra("order")) {
                try {
                    order = LoganSquare.parse(getIntent().getStringExtra("order"), OrderHistory.class);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    List<OrderHistory> data = OrdersHistoryDataBase.readHistoryFromDataBase(mContext);
                    order = data.get(ActivitiesCommunicationData.getChosenOrder(mContext));
                }
            } else {
                List<OrderHistory> data = OrdersHistoryDataBase.readHistoryFromDataBase(mContext);
                order = data.get(ActivitiesCommunicationData.getChosenOrder(mContext));
            }
        }
    }

    private void setUpMap(Venue venue) {
        //checking if in which case invitation must be shown
        if (order.getDeliveryType() != 2 && !getIntent().hasExtra("frommenu") && !getIntent().hasExtra("from_push") && venue!=null) {
            //determine address
            TextView tv = (TextView) findViewById(R.id.inviteTextView);
            tv.setText(getString(R.string.invite) + " " + venue.getAddress());

            //get access to map
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
            if (mapFragment != null) {
                // The map may be null if the map service is unavailable, in which case the marker
                // and camera steps are skipped but the invite text still shows.
                final GoogleMap map = mapFragment.getMap();
                if (map != null) {
                    map.setMyLocationEnabled(true);
                    LatLng coords = new LatLng(venue.getLat(),venue.getLon());
                    MarkerOptions options = new MarkerOptions()
                            .visible(true)
                            .position(coords)
                            .title(venue.getTitle());
                    map.addMarker(options);

                    // Zoom level 17 centres closely on the venue marker.
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(coords, 17);
                    map.animateCamera(update);

                    map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                        @Override
                        public boolean onMyLocationButtonClick() {
                            try {
                                Location loc = map.getMyLocation();
                                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 17);
                                map.animateCamera(update);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return true;
                        }
                    });
                }
            }

            //scroll to bot
            final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
            // Posted so that the scroll runs after layout, when the ScrollView knows its full
            // content height and can reach the map at the bottom.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } else {
            findViewById(R.id.inviteLayout).setVisibility(View.GONE);
        }
    }

    //copies this order into the current order and opens it in the main activity
    public void checkOrderAndRepeatIfPossible(){
        // A local dialog that shadows the field. It is shown and dismissed within the same call on
        // the UI thread.
        final ProgressDialog progressDialog=new ProgressDialog(mContext);
        progressDialog.setMessage("Пожалуйста, подождите");
        progressDialog.show();
        Log.e("repeat",order.toString());
        // CurrentOrder.repeat builds the new current order from this history order, and OrderData
        // stores it for MainActivity. The log line records whether repeat returned null.
        CurrentOrder currentOrder=CurrentOrder.repeat(this, order);
        Log.e("wow repeat not null", "" + (currentOrder != null));
        OrderData.setCurrentOrder(mContext, currentOrder);
        progressDialog.dismiss();
        // The "order_fragment" extra is sent to MainActivity. CLEAR_TOP brings an existing
        // MainActivity instance forward and removes the activities above it, including this one.
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("order_fragment", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    /**
     * Builds the cancel-reason dialog. Each choice sends a ReturnRequest with a reason code: 0, 1
     * and 2 for the fixed layouts with an empty reason, and 3 for the free-text reason. The
     * one-venue layout leaves the second choice without a listener.
     */
    public void cancelDialog(boolean onlyOneVenue) {
        AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "cancel_order_button_pressed", order.getOrderID() + ", " + UserData.getClientID(mContext));
        final AlertDialog dialog = new CustomAlertDialog(this);
        View dialogView;
        if(onlyOneVenue) {
            dialogView = getLayoutInflater().inflate(R.layout.cancel_one_venue_dialog, null);
        } else {
            dialogView = getLayoutInflater().inflate(R.layout.cancel_dialog, null);
        }
        final EditText reasonEditText = (EditText) dialogView.findViewById(R.id.reasonTextView);

        final Button cancelButton = (Button) dialogView.findViewById(R.id.cancelDialogButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog, cancel button and this activity are passed into the request
                // together with the order and the typed reason text.
                progressDialog.show();
                queue.add(new ReturnRequest(mContext, order, progressDialog, buttonCancel, HistoryOrderActivity.this, 3, reasonEditText.getText().toString()));
                AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "cancel_reason_pressed", 3+": "+reasonEditText.getText().toString());
                dialog.dismiss();
            }
        });

        LinearLayout firstLayout = (LinearLayout) dialogView.findViewById(R.id.firstLayout);
        LinearLayout secondLayout = (LinearLayout) dialogView.findViewById(R.id.secondLayout);
        LinearLayout thirdLayout = (LinearLayout) dialogView.findViewById(R.id.thirdLayout);
        LinearLayout fourthLayout=(LinearLayout)dialogView.findViewById(R.id.fourthLayout);

        firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                queue.add(new ReturnRequest(mContext, order, progressDialog, buttonCancel, HistoryOrderActivity.this, 0, ""));
                AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "cancel_reason_pressed", 0+"");
                dialog.dismiss();
            }
        });
        if(!onlyOneVenue) {
            secondLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.show();
                    queue.add(new ReturnRequest(mContext, order, progressDialog, buttonCancel, HistoryOrderActivity.this, 1, ""));
                    AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "cancel_reason_pressed", 1+"");
                    dialog.dismiss();
                }
            });
        }
        thirdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                queue.add(new ReturnRequest(mContext, order, progressDialog, buttonCancel, HistoryOrderActivity.this, 2, ""));
                AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "cancel_reason_pressed", 2+"");
                dialog.dismiss();
            }
        });
        fourthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fourth choice sends nothing itself. It toggles the reason field and its send
                // button between visible and gone, so a reason code of 3 can only be sent after
                // this has been tapped once.
                if(reasonEditText.getVisibility()==View.VISIBLE){
                    reasonEditText.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                } else {
                    reasonEditText.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.setCancelable(true);
        dialog.setView(dialogView);
        dialog.show();
    }

    private void orderPlacedPopup(){
        Toast.makeText(this, getString(R.string.order_placed), Toast.LENGTH_LONG).show();
    }

    private String getFinalSum(OrderHistory order) {
        // Adds the delivery price to the total. A whole result drops its fraction (150.0 becomes
        // "150"), and anything else keeps Java's double text (99.5 stays "99.5").
        double sum=order.getTotal()+order.getDeliveryPrice();
        return ((sum-(int)sum==0)?((int)sum)+"":sum+"");
    }

    private void shareDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Any share dialog already showing under the same tag is removed in this transaction, so
        // only one copy is on screen at a time.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("share-dialog-fragment-tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ShareDialogFragment dialogFragment = ShareDialogFragment.newInstance();
        Bundle args = new Bundle();
        // The "from_order" flag is passed in the fragment's arguments for ShareDialogFragment to
        // read.
        args.putBoolean("from_order", true);
        dialogFragment.setArguments(args);
        dialogFragment.show(ft, "share-dialog-fragment-tag");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, when this activity is finished with the shared queue.
        queue.cancelAll();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack(true);
                break;
            case R.id.action_repeat:
                // The action is hidden before repeating so that a second tap cannot start another
                // repeat. onResume's invalidateOptionsMenu rebuilds the menu and makes the action
                // visible again.
                menu.findItem(R.id.action_repeat).setVisible(false);
                checkOrderAndRepeatIfPossible();
                AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "repeat_order_button_pressed", order.getOrderID()+", "+ UserData.getClientID(mContext));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        //hiding repeat action for one specific flavor
        this.menu = menu;
        // Flavors whose name contains "samplestore" never show the repeat action; all others show
        // it on every menu rebuild.
        if(BuildConfig.FLAVOR.contains("samplestore")){
            menu.findItem(R.id.action_repeat).setVisible(false);
        } else {
            menu.findItem(R.id.action_repeat).setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    void goBack(boolean fromArrow){
        if(fromArrow){
            AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "back_arrow_pressed", "");
        } else {
            AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "back_pressed", "");
        }
        boolean fromNotification;
        // The extra defaults to true, so an intent without "notification" takes the parent-stack
        // route as well.
        fromNotification=getIntent().getBooleanExtra("notification", true);
        if(fromNotification) {
            try {
                // Rebuilds the parent task stack so that Up lands on MainActivity's history
                // fragment. If this throws, for example when no parent activity is declared and
                // the intent is null, the catch starts MainActivity directly and stores HISTORY
                // through ActivitiesCommunicationData instead.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                upIntent.putExtra("fragment", MainActivity.HISTORY);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntentWithParentStack(upIntent);
                stackBuilder.startActivities();

                overridePendingTransition(R.anim.stay, R.anim.right);
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent(this, MainActivity.class);
                ActivitiesCommunicationData.setFromFragment(mContext, MainActivity.HISTORY);
                startActivity(intent);

                overridePendingTransition(R.anim.stay, R.anim.right);
            }
        } else {
            // Plain back finishes this screen. The HISTORY fragment marker is stored for
            // MainActivity to read when it comes back.
            super.onBackPressed();
            ActivitiesCommunicationData.setFromFragment(mContext, MainActivity.HISTORY);
            overridePendingTransition(R.anim.stay, R.anim.right);
        }
    }

    @Override
    public void onBackPressed() {
        // goBack sends the back_pressed event.
        goBack(false);
    }
}
