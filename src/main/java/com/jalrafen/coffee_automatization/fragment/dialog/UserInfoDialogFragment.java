/*
 * Builds a cancelable alert dialog in which the user edits name, phone, email, an optional
 * contract number and any extra profile fields defined in cached data, then saves them on OK.
 * onCreate loads the extra field groups and the request queue. onCreateDialog inflates one row per
 * field, prefills each from cached user or module data, and tags each extra-field EditText with
 * its Field so the OK handler can write each value back under the same key. After saving, the
 * dialog is dismissed, the listener is notified, a ClientRequest is queued and an analytics event
 * is sent.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.type4additionalfiels.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.type4additionalfiels.Field;
import com.jalrafen.coffee_automatization.model.type4additionalfiels.Group;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.ClientRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDialogFragment extends DialogFragment {

	public final static String TAG = "UserInfoDialogFragment";

	public interface UserInfoSetUpListener{

		void updateOrderButtonStateDialog();

	}

	private Context context;
	private View viewMail;
	private View viewName;
	private View viewPhone;
	private View viewExtra;
	private View viewExtra1;
	private View viewExtra2;

	/**
	 * A no-op default lets the OK handler call the listener without a null check when setCallback
	 * is never called.
	 */
	private UserInfoSetUpListener callback = new UserInfoSetUpListener() {
		@Override
		public void updateOrderButtonStateDialog() {
		}
	};

	public static UserInfoDialogFragment newInstance() {
		return new UserInfoDialogFragment();
	}

	private VolleyRequestQueue queue;

	private AdditionalProfileFields additionalProfileFields;

	private  List<Group> groups;
	/**
	 * EditTexts for the extra fields in display order; filled by onCreateDialog and read by the OK
	 * handler, each tagged with its Field.
	 */
	private  List<EditText> views;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		views = new ArrayList<>();
		additionalProfileFields = LoadedData.getAdditionalFields(context);
		// With no cached extra fields, an empty group list keeps later loops from running.
		groups = (additionalProfileFields == null) ? new ArrayList<Group>() : additionalProfileFields.getGroups();
		queue = VolleyRequestQueue.getInstance(context);
	}

	public void setCallback(UserInfoSetUpListener callback) {
		this.callback = callback;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs after super.onStart, which shows the dialog; the AlertDialog builds its buttons
		// only then, so coloring the positive button must come here and not in onCreateDialog.
		AlertDialog d = (AlertDialog)getDialog();
		if (d != null)
			d.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.main));
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog alert = new AlertDialog.Builder(context).create();

		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Root container; rows are added in the order name, phone, mail, optional contract number,
		// then each extra field.
		final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.empty_layout, null);

		viewName = inflater.inflate(R.layout.profile_item_name, null);
		viewPhone = inflater.inflate(R.layout.profile_item_phone, null);
		viewMail = inflater.inflate(R.layout.profile_item_email, null);
		viewExtra = inflater.inflate(R.layout.profile_item_contract_number, null);
		viewExtra1 = inflater.inflate(R.layout.profile_item_contract_number, null);
		viewExtra2 = inflater.inflate(R.layout.profile_item_contract_number, null);

		final EditText nameEditText = ((EditText) viewName.findViewById(R.id.editText));
		final EditText phoneEditText = ((EditText) viewPhone.findViewById(R.id.editText));
		final EditText mailEditText = ((EditText) viewMail.findViewById(R.id.editText));
		final EditText extraEditText = ((EditText) viewExtra.findViewById(R.id.editText));
		final EditText extraEditText1 = ((EditText) viewExtra1.findViewById(R.id.editText));
		final EditText extraEditText2 = ((EditText) viewExtra2.findViewById(R.id.editText));

		view.addView(viewName);
		view.addView(viewPhone);
		view.addView(viewMail);

		// The contract number field is shown only in one specific client build
		if (BuildConfig.FLAVOR.contains("clientbuildtwo"))
			view.addView(viewExtra);

		String name = UserData.getUserName(context);
		nameEditText.setText(name);
		// Puts the cursor after the prefilled text so typing appends.
		nameEditText.setSelection(name.length());
		nameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, "name_entered", ""+s.toString());
			}
		});
		String phoneNumber = UserData.getUserPhone(context);
		phoneEditText.setText(phoneNumber);
        // An empty stored phone is prefilled with the country prefix "+7" and the cursor after its
        // 2 characters; the OK handler treats a bare "+7" as no phone.
        if(phoneNumber.isEmpty()) {
            phoneEditText.setText("+7");
            phoneEditText.setSelection(2);
        } else {
            phoneEditText.setSelection(phoneNumber.length());
        }

		// The base watcher formats the number as it is typed; the overrides only add an analytics
		// event once each change is applied.
		phoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher(){

			@Override
			public synchronized void beforeTextChanged(CharSequence s, int start, int count, int after) {
				super.beforeTextChanged(s, start, count, after);
			}

			@Override
			public synchronized void onTextChanged(CharSequence s, int start, int before, int count) {
				super.onTextChanged(s, start, before, count);
			}

			@Override
			public synchronized void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, "phone_entered", ""+s.toString());
			}
		});
		String mailAddress = UserData.getUserMail(context);
		mailEditText.setText(mailAddress);
		mailEditText.setSelection(mailAddress.length());
		mailEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, "mail_entered", ""+s.toString());
			}
		});

		if (additionalProfileFields != null ){

			for (Group group: groups){

				List<Field> fields = group.getFields();

				// Fields are ordered by Field's own comparison before rows are inflated, so rows
				// appear in that order.
				Collections.sort(fields);

				for (Field field: fields ){

					final View fieldView = inflater.inflate(R.layout.profile_item_contract_number, null);
					EditText editText = ((EditText) fieldView.findViewById(R.id.editText));

					editText.setHint(field.getTitle());

					// The cached value is keyed by module type, group key and field key; the OK
					// handler stores under the same triple.
					String info =  ModulesData.getModuleInfo(additionalProfileFields.getType(), group.getGroupField(), field.getField(), context);

					editText.setText(info);

					// Copies the group key onto the Field because the OK handler only has the tag
					// and needs the key to rebuild the storage key.
					field.setGroupField(group.getGroupField());

					editText.setTag(field);

					views.add(editText);

					view.addView(fieldView);
				}

			}
		}

		// Prefilled even when its row is not added; the OK handler then writes this same value
		// back, so a hidden contract number stays unchanged.
		final String contractNumber = UserData.getContractNumber(getActivity());
		extraEditText.setText(contractNumber);
		extraEditText.setSelection(contractNumber.length());

		alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String phone = phoneEditText.getText().toString();
				String name = nameEditText.getText().toString();
				String mail = mailEditText.getText().toString();
				String contractNumber = extraEditText.getText().toString();
				UserData.setUserName(context, name);
				// Clears the phone when it is only the prefix or has no digit: "+7" and "abc" both
				// become "", while "+7 999" is kept.
				if (phone.equals("+7") || !phone.matches(".*[0-9].*")) {
					phone = "";
				}
				UserData.setUserPhone(context, phone);
				UserData.setUserMail(context, mail);
				UserData.setContractNumber(context, contractNumber);
				for (EditText editText : views){

					// views is filled only when additionalProfileFields is non-null, so this loop
					// body never runs with it null.
					int type = additionalProfileFields.getType();

					Field field = (Field) editText.getTag();
					ModulesData.setModuleInfo(type, field.getGroupField(), field.getField(), editText.getText().toString(), context);
				}
				// Builds a flat object from field key to text for UserData; two fields with the
				// same key in different groups leave only the later one.
				try {
					JSONObject additionalFields = new JSONObject();
                    for(EditText editText : views){
                        String fieldName = ((Field) editText.getTag()).getField();
                        additionalFields.putOpt(fieldName, editText.getText());
                    }
                    UserData.setAddFields(context, additionalFields.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Every value is stored in UserData and ModulesData before this point, so the
				// listener runs with the new values already saved.
				dialog.dismiss();
				callback.updateOrderButtonStateDialog();

				queue.add(new ClientRequest(context));

				AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, "ok_pressed", "");
			}
		});
		// Focuses the first empty stored value among name, phone and mail; this checks the stored
		// phone, so an empty phone still gets focus even though its field shows "+7".
		if (TextUtils.isEmpty(name)) {
			nameEditText.requestFocus();
		} else if (TextUtils.isEmpty(phoneNumber)) {
			phoneEditText.requestFocus();
		} else if (TextUtils.isEmpty(mailAddress)) {
			mailEditText.requestFocus();
		}

		alert.setView(view);
		// Cancelling with back or an outside tap discards edits, since values are saved only in
		// the OK handler.
		alert.setCancelable(true);
		return alert;
	}

}
