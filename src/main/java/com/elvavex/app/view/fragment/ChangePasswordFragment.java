/*
 * Handles a change-password form with old, new and confirm fields. It checks input locally and
 * sends the request through ServiceHelper. The outcome comes from the statusCode in the response
 * body's meta: 200 stores the new password with the saved user name and clears the fields, 501
 * reports a wrong old password, and any other code or a network failure shows a generic error.
 * initViews must run before the submit listener is attached, because it assigns the field
 * references that ChangePassword reads.
 */
package com.elvavex.app.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elvavex.app.R;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.webservice.ServiceHelper;
import com.rey.material.widget.Button;

import lib.elvavexAssets.customui.widget.Fonts;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangePasswordFragment extends Fragment {

	EditText oldPassword, newPassword, confirmNewPassword;
	Button submit;

	/**
	 * The empty-field check comes first, then the match check, and only then is the server called.
	 * For example, new "abc" and confirm "abd" shows the mismatch toast and sends nothing.
	 */
	public void ChangePassword() {
		if (!oldPassword.getText().toString().equals("") && !newPassword.getText().toString().equals("") && !confirmNewPassword.getText().toString().equals("")) {
			if (!newPassword.getText().toString().equals(confirmNewPassword.getText().toString())) {
				Toaster.toast(getActivity(), R.string.edit_new_password_and_confirmation_password_be_the_same);
			} else {
				if (newPassword.getText().toString().equals(confirmNewPassword.getText().toString())) {
					ServiceHelper.getInstance().ChangePassword(oldPassword.getText().toString(), newPassword.getText().toString(), new Callback<SimpleResponse>() {
						@Override
						public void failure(RetrofitError retrofitError) {
							Toaster.toast(getActivity(), R.string.edit_change_pass_not_ok);
						}

						@Override
						public void success(SimpleResponse changePasswordResponse, Response response) {
							// This is the status code inside the response body, not the HTTP
							// status; a network or HTTP error goes to failure instead.
							if (changePasswordResponse.meta.statusCode == 200) {
								Toaster.toast(getActivity(), R.string.edit_change_pass_ok);
								// store the new password before the fields are cleared
								SettingProvider.getInstance(getActivity()).saveUser(SettingProvider.getInstance(getActivity()).getUserName(), newPassword.getText().toString());
								newPassword.setText("");
								oldPassword.setText("");
								confirmNewPassword.setText("");
							} else if (changePasswordResponse.meta.statusCode == 501) {
								Toaster.toast(getActivity(), R.string.edit_old_pass_not_valid);
							} else {
								Toaster.toast(getActivity(), R.string.edit_change_pass_not_ok);
							}
						}
					});
				} else {
					Toaster.toast(getActivity(), R.string.edit_new_password_and_confirmation_password_be_the_same);
				}
			}
		} else {
			Toaster.toast(getActivity(), R.string.edit_please_add_all_field);
		}
	}

	/**
	 * Looks up the three fields and the button, gives focus to the old-password field and asks the
	 * input method to show the keyboard for it, then applies the shared typeface to each view.
	 */
	public void initViews(View view) {
		oldPassword = (EditText) view.findViewById(R.id.old_password);
		oldPassword.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(oldPassword, InputMethodManager.SHOW_IMPLICIT);
		newPassword = (EditText) view.findViewById(R.id.new_password);
		confirmNewPassword = (EditText) view.findViewById(R.id.confirm_new_password);
		submit = (Button) view.findViewById(R.id.submit);
		Fonts.init(getActivity());
		oldPassword.setTypeface(Fonts.typeface);
		Fonts.init(getActivity());
		newPassword.setTypeface(Fonts.typeface);
		Fonts.init(getActivity());
		confirmNewPassword.setTypeface(Fonts.typeface);
		Fonts.init(getActivity());
		submit.setTypeface(Fonts.typeface);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_password, container, false);
		initViews(view);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChangePassword();
				// The request is asynchronous, so focus returns to the old-password field right
				// after the click, before success or failure runs.
				oldPassword.requestFocus();
			}
		});
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// oldPassword is null until onCreateView has run, so a visibility change before that only
		// passes through to super.
		if (isVisibleToUser && oldPassword != null)
			oldPassword.requestFocus();

		super.setUserVisibleHint(isVisibleToUser);
	}
}
