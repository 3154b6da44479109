/*
 * Collects a delivery address from a city spinner, a street field with server-backed autocomplete,
 * and house, flat and comment fields. Every edit to street, house or flat re-runs
 * setUpConfirmButton, which swaps the button between a confirm handler and one that only warns
 * about the first missing field. Street edits clear the picked suggestion held in address and send
 * a Volley request tagged with the activity, cancelling earlier ones. Confirm or back calls
 * saveAddress, which builds or updates address and appends it to UserData; the Street is then
 * returned in the result intent. When launched with USER_ADDRESS_ADD_TAG set to true, the passed
 * Street prefills the form and its old entry is dropped from the saved list on confirm.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Address;
import com.jalrafen.coffee_automatization.model.Coordinates;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.AutoCompleteRequest;

import java.util.ArrayList;
import java.util.List;

public class DeliveryAddressActivity extends BaseAppCompatActivity {

  private Spinner city;
  private AutoCompleteTextView street;
  private Button button;
  private EditText home;
  private EditText apartment;
  private EditText comment;
  private ArrayAdapter<String> citiesAdapter;
  private ArrayAdapter<Street> adapter;
  /**
   * Street picked from the suggestions, or built by saveAddress; null after any street edit until
   * a suggestion is clicked or saveAddress runs.
   */
  private Street address;
  /**
   * Address being edited; non-null only when the add tag extra is true and a Street extra was
   * passed.
   */
  private Street currentStreet;
  private Context mContext;
  private VolleyRequestQueue queue;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_delivery_address);

    city = (Spinner) findViewById(R.id.city);
    street = (AutoCompleteTextView) findViewById(R.id.street);
    home = (EditText) findViewById(R.id.home);
    button = (Button) findViewById(R.id.continueButton);
    apartment = (EditText) findViewById(R.id.apartment);
    comment = (EditText) findViewById(R.id.comment);
    mContext = this;
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    if (getIntent().hasExtra("USER_ADDRESS_ADD_TAG") &&
      getIntent().getBooleanExtra("USER_ADDRESS_ADD_TAG", false)) {
      currentStreet = getIntent().getParcelableExtra("STREET_EXTRA");
    } else {
      currentStreet = null;
    }
    // The activity itself is used as the request tag, so cancelAll(this) in loadAutocompleteValues
    // drops only this screen's pending lookups.
    queue = VolleyRequestQueue.getInstance(mContext);

    // Prefilling in setUpViews fires the text watchers, which call setUpConfirmButton, so the
    // button view must already be bound; the explicit call below covers the case where nothing was
    // prefilled.
    setUpViews();
    setUpConfirmButton();
    // Demo flavors tint the action bar and status bar with the company action color;
    // Color.parseColor throws IllegalArgumentException if that string is not a valid color.
    if(BuildConfig.FLAVOR.contains("demo")){
      int color = Color.parseColor(CompanyData.getActionColor(this));
      Drawable colorDrawable = new ColorDrawable(color);
      Drawable bottomDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
      LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});

      getSupportActionBar().setBackgroundDrawable(ld);
      Window window = getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// finally change the color
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.setStatusBarColor(color);
      }
    }
  }

  private void setUpViews() {
    List<String> deliveryCities = CompanyData.getDeliveryCities(mContext);

    // The spinner is backed by the company's delivery cities; later code reads
    // city.getSelectedItem() and assumes one is selected.
    citiesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, deliveryCities);
    citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    city.setAdapter(citiesAdapter);
    city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String city = (String) parent.getAdapter().getItem(position);

        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_show", "");
        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_selected", city);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_show", "");
        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_closed", "");
      }
    });

    // Starts empty; each autocomplete response replaces this adapter with a new one.
    adapter = new ArrayAdapter<Street>(this, android.R.layout.simple_list_item_1, new ArrayList<Street>());
    adapter.clear();
    adapter.notifyDataSetChanged();
    street.setAdapter(adapter);
    street.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Forgets the picked suggestion, so typed text is never paired with a stale Street;
        // saveAddress then builds a fresh one from the fields.
        address = null;
        // One request per keystroke; loadAutocompleteValues cancels the previous one first, so
        // only the latest text gets suggestions.
        loadAutocompleteValues(city.getSelectedItem().toString(), s.toString());
        setUpConfirmButton();
        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "street_text_changed", "" + s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    street.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeps the whole Street object; saveAddress later overwrites its house, flat and comment
        // but keeps its city and street.
        address = (Street) parent.getAdapter().getItem(position);
      }
    });

    apartment.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        setUpConfirmButton();
        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "apartment_text_changed", "" + s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    home.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        setUpConfirmButton();
        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "home_text_changed", "" + s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    comment.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "address_comment_changed", "" + s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    // Edit mode: selects the spinner index whose name equals the saved city, then fills the
    // fields; setting the street text triggers its watcher, which starts an autocomplete lookup.
    if (currentStreet != null) {
      for (int i = 0; i < deliveryCities.size(); i++) {
        if (deliveryCities.get(i).equals(currentStreet.getAddress().getCity())) {
          city.setSelection(i);
        }
      }
      street.setText(currentStreet.getAddress().getStreet());
      // Puts the cursor after the last character of the prefilled street.
      street.setSelection(currentStreet.getAddress().getStreet().length());
      apartment.setText(currentStreet.getAddress().flat);
      home.setText(currentStreet.getAddress().getHome());
      comment.setText(currentStreet.getComment());
    }
  }

  /**
   * Active only when house, flat and street are all non-empty; each call replaces the click
   * listener, so the newest field state always decides what a tap does.
   */
  private void setUpConfirmButton() {
    if (!TextUtils.isEmpty(home.getText())
      && !TextUtils.isEmpty(apartment.getText())
      && !TextUtils.isEmpty(street.getText())) {
      button.setBackgroundResource(R.drawable.selector_button_order);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Must run first, because it creates or updates address, which goes into the result
          // below.
          saveAddress();

          Intent result = new Intent();
          result.putExtra("street", address);
          setResult(Activity.RESULT_OK, result);
          if (getIntent().hasExtra("USER_ADDRESS_ADD_TAG") &&
            getIntent().getBooleanExtra("USER_ADDRESS_ADD_TAG", false)) {
            getIntent().removeExtra("USER_ADDRESS_ADD_TAG");
            List<Street> streetList = UserData.getUserAddresses(mContext);
            // Drops the entry being edited, so the list keeps the newly added version rather than
            // both.
            streetList.remove(currentStreet);
            UserData.setUserAddresses(mContext, streetList);
          }
          // address is non-null here: this handler exists only while street and house are
          // non-empty, which is what saveAddress needs to fill it.
          UserData.setDeliveryStreet(mContext, address);
          if(address!=null)
          AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "confirm_pressed", address.toString());
          finish();
        }
      });
    } else {
      button.setBackgroundResource(R.drawable.selector_button_order_gray);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reports only the first missing field, in the order street, house, flat.
          if (TextUtils.isEmpty(street.getText())) {
            Toast.makeText(DeliveryAddressActivity.this, getString(R.string.streetNotInput), Toast.LENGTH_LONG).show();
          } else if (TextUtils.isEmpty(home.getText())) {
            Toast.makeText(DeliveryAddressActivity.this, getString(R.string.homeNotInput), Toast.LENGTH_LONG).show();
          } else {
            Toast.makeText(DeliveryAddressActivity.this, getString(R.string.flatNotInput), Toast.LENGTH_LONG).show();
          }
        }
      });
    }
    // In demo flavors a flat action color replaces either selector, so enabled and disabled states
    // look the same.
    if(BuildConfig.FLAVOR.contains("demo")) {
      int color = Color.parseColor(CompanyData.getActionColor(this));
      button.setBackgroundColor(color);
    }
  }

  /**
   * Cancels pending lookups, then queues a request for city and typed text; on success the
   * suggestion list is replaced, and on failure it is only logged.
   */
  private void loadAutocompleteValues(final String city, final String address) {

    try {
      queue.cancelAll(this);
      Request<List<Street>> request = new AutoCompleteRequest(mContext, city, address, new Response.Listener<List<Street>>() {
        @Override
        public void onResponse(List<Street> response) {
          Log.e("autocomplete response", "success " + response.size());
          // The old adapter is cleared before a new one wraps the response list and is attached to
          // the street field.
          adapter.clear();
          adapter = new ArrayAdapter<Street>(DeliveryAddressActivity.this, android.R.layout.simple_list_item_1, response);
          adapter.notifyDataSetChanged();
          street.setAdapter(adapter);
          if (response.size() > 0) {
            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_show", "");
          }
          // Records suggestion-list selection in analytics only; choosing a Street is handled by
          // the item click listener.
          street.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              Street street = (Street) parent.getAdapter().getItem(position);
              AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_show", "");
              AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_selected", street.toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
              AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_show", "");
              AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_closed", "");
            }
          });
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          Log.e("ERROR", "autocomplete");
          error.printStackTrace();
        }
      });
      // Same tag that cancelAll(this) matches.
      request.setTag(this);
      queue.add(request);
    } catch (Exception e) {
      Log.e("ERROR", "load auto");
      e.printStackTrace();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The action bar Up button behaves exactly like the system back button.
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onBackPressed() {
    // In edit mode (extra present, whatever its value) back discards the changes and sets no
    // result; otherwise it saves and returns RESULT_OK with address, which is null if street or
    // house was empty.
    if (getIntent().hasExtra("USER_ADDRESS_ADD_TAG")) {
      getIntent().removeExtra("USER_ADDRESS_ADD_TAG");
    } else {
      saveAddress();

      Intent result = new Intent();
      result.putExtra("street", address);
      setResult(Activity.RESULT_OK, result);
      if(address!=null)
      AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "back_confirm_pressed", address.toString());
    }
    super.onBackPressed();
    // Applied after super.onBackPressed so the closing screen uses the right-slide exit animation.
    overridePendingTransition(R.anim.stay, R.anim.right);
  }

  /**
   * Saves only when street and house are non-empty; flat may be empty here. With no picked
   * suggestion it builds a new Street from the fields; otherwise it updates the picked one's
   * house, flat and comment.
   */
  private void saveAddress() {
    if (!street.getText().toString().isEmpty()
      && !home.getText().toString().isEmpty()) {
      if (address == null) {
        address = new Street();
        address.setComment(comment.getText().toString());
        address.setAddress(new Address(city.getSelectedItem().toString(), street.getText().toString(),
          home.getText().toString(), apartment.getText().toString()));
      } else {
        address.getAddress().setHome(home.getText().toString());
        address.getAddress().setFlat(apartment.getText().toString());
        address.setComment(comment.getText().toString());
      }
      // Also appends a separate Street to the user's saved addresses, with empty Coordinates and
      // the typed street text, so the stored entry can differ from the Street returned in the
      // result.
      UserData.addUserAddress(mContext, new Street(new Coordinates(),
        new Address(city.getSelectedItem().toString(), street.getText().toString(),
          home.getText().toString(), apartment.getText().toString()), comment.getText().toString()));
    }
  }
}
