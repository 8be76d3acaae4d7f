/*
 * Runs a sign-up form. It wires eight custom input fields to live validation, loads a captcha
 * image from the server, and offers a searchable dial-code popup whose first selection comes from
 * a server lookup of the caller's country. Every field is checked by checkEditor on text change
 * and on focus loss, and the first failing rule supplies the error message. Pressing join
 * re-checks all required fields and requires a decoded captcha bitmap, then sends a
 * RegistrationRequest. The reply's error code either opens VerifyCodeFragment, marks the field it
 * concerns, or shows a toast. createCcpMenu must run before reqCurCountryCode because the country
 * callback reads code_adapter, which only createCcpMenu builds.
 */
package israel14.mobile.fragments.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import israel14.mobile.R;
import israel14.mobile.activities.LoginActivity;
import israel14.mobile.adapters.CountryCodeAdapter;
import israel14.mobile.server.ServerApi;
import israel14.mobile.server.model.request.RegistrationRequest;
import israel14.mobile.tools.SessionTool;
import israel14.mobile.tools.ToastManager;
import israel14.mobile.utils.CommonUtil;
import israel14.mobile.utils.Constant;
import israel14.mobile.utils.CustomEditText;
import israel14.mobile.utils.UiUtils;
import israel14.mobile.utils.VerifyUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFragment extends Fragment {

	SharedPreferences logindetails;
	/**
	 * Static handle to the fragment whose view was created most recently. It is set in
	 * onCreateView and cleared in onDestroy.
	 */
	public static RegistrationFragment instance = null;
	CustomEditText r_name, r_email, r_reemail, r_password, r_repassword, r_phone, r_referral, r_captcha;
	Button pass_show1, pass_show2;
	ProgressDialog pDialog = null;
	ImageView show_captcha, get_captcha;
	/**
	 * Last decoded captcha image. registration refuses to proceed while this is null, for example
	 * when the server's bytes could not be decoded.
	 */
	Bitmap bmp = null;
	LinearLayout back_button_activity;
	CountryCodeAdapter code_adapter;
	EditText edit_code_search;
	ListView listview_code_list;
	PopupWindow pw_country_code;
	Button btn_country_code;
	ScrollView scrollContainer;
	ImageView img_code_arrow;
	ImageView img_country_flag = null;
	TextView m_join_us;
	/**
	 * Country name looked up in the adapter when the server gives no usable country or the given
	 * name is not in the list.
	 */
	String DEFAULT_COUNTRYNAME = "Israel";
	/**
	 * List row currently drawn in bold, kept so the next highlight can restore it to the normal
	 * typeface.
	 */
	private View mCountryBeforeView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_registration, container, false);
		instance = this;
		r_name = view.findViewById(R.id.reg_name);		addInputWatcher(r_name, true);
		r_email = view.findViewById(R.id.reg_email);	addInputWatcher(r_email, true);
		r_reemail = view.findViewById(R.id.reg_confirm_email);	addInputWatcher(r_reemail, true);
		r_password = view.findViewById(R.id.reg_password);	addInputWatcher(r_password, true);
		r_repassword = view.findViewById(R.id.reg_confirm_password);	addInputWatcher(r_repassword, true);
		r_phone = view.findViewById(R.id.reg_phone);	addInputWatcher(r_phone, true);
		// Referral is the only field passed required=false, so checkEditor accepts any content in
		// it.
		r_referral = view.findViewById(R.id.reg_referral_code);	addInputWatcher(r_referral, false);
		r_captcha = view.findViewById(R.id.reg_set_captcha);	addInputWatcher(r_captcha, true);
		
		pass_show1 = view.findViewById(R.id.reg_pass_show1);		pass_show1.setOnClickListener(btnClickListener);
		pass_show2 = view.findViewById(R.id.reg_pass_show2);		pass_show2.setOnClickListener(btnClickListener);
		back_button_activity = view.findViewById(R.id.back_button_activity_register);
		logindetails = getContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE);

		show_captcha = view.findViewById(R.id.show_captcha);
		get_captcha = view.findViewById(R.id.get_captcha);	get_captcha.setOnClickListener(btnClickListener);
		btn_country_code = view.findViewById(R.id.register_btn_country_code);	btn_country_code.setOnClickListener(btnClickListener);

		back_button_activity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				CommonUtil.hideIME(v);
				getActivity().onBackPressed();
			}
		});

		scrollContainer = view.findViewById(R.id.nav_scrollview);
		img_code_arrow = view.findViewById(R.id.register_img_code_arrow);
		img_country_flag = view.findViewById(R.id.register_img_flag);

		r_name.requestFocus();
		// A fresh captcha is requested every time the view is created, using the session UUID that
		// registration later sends as sid.
		changeCapture();
		m_join_us = view.findViewById(R.id.reg_join_us);		m_join_us.setOnClickListener(btnClickListener);

		// Must come before reqCurCountryCode, since setCurrentCountryCode reads code_adapter and
		// the popup list is built here.
		createCcpMenu();
		reqCurCountryCode();

		return view;
	}
	
	/**
	 * Fetches a captcha for the session UUID and copies the returned stream into memory before
	 * decoding, because BitmapFactory.decodeByteArray needs the whole byte array. A null result is
	 * treated as a network failure: a toast is shown and bmp and the image are left unchanged.
	 */
	private void changeCapture() {
        ServerApi.General.refreshCapture(getActivity(), SessionTool.getInstance().getUuid(), result -> {
            if (result == null) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
                return;
            }
            Log.i("devoloTest", "result: " + result);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            try {
                // Reads until read returns -1 at end of stream. Only len bytes of each chunk are
                // written, so a short final read of 300 bytes adds 300 bytes, not 1024.
                for (int len; (len = result.read(buffer)) != -1; ) {
                    bos.write(buffer, 0, len);
                }
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            byte[] captchaImageData = bos.toByteArray();
            bmp = BitmapFactory.decodeByteArray(captchaImageData, 0, captchaImageData.length);
            if (bmp != null && !bmp.isRecycled()) {
                show_captcha.setImageBitmap(bmp);
            }
            show_captcha.setImageBitmap(bmp);

            // The stream is closed after decoding whether or not reading failed. An IOException
            // mid-read leaves only the bytes copied so far, and those may not decode.
            try {
                result.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
	}

	/**
	 * Asks the server for the caller's country and preselects its dial code. The two sentinel
	 * strings mean network failures and only raise a toast. Any other reply is parsed as JSON, and
	 * an unparsable body becomes an empty object, so the error lookup fails and the default
	 * country is used.
	 */
	private void reqCurCountryCode() {
		ServerApi.General.proxyCheck(getActivity(), result -> {
			if (result.equals("network_error")) {
				ToastManager.showNetworkIssue(getActivity().getApplicationContext());
			} else if (result.equals("network_error_111")) {
				ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
			} else {
				JSONObject resjson = null;
				try {
					resjson = new JSONObject(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
					resjson = new JSONObject();
				}
				// Stays -1 when the "error" key is missing or not an integer, which sends control
				// to the default-country line below.
				Integer errorid = -1;
				try {
					errorid = resjson.getInt("error");
				} catch(JSONException pe) {
				}

				if (errorid == 0) {
					String cur_cc = null;
					try { cur_cc = resjson.getString("country"); } catch(JSONException e) {}
					if (cur_cc != null && cur_cc != "") {
						// Only the text before the first hyphen is used as the country name, so a
						// value "A-B" yields "A".
						String[] arr = cur_cc.split("-");
						if (arr != null) {
							if (arr.length > 0) {
								procCurCountryCodeResponse(arr[0]);
								return;
							}
						}
					}
			    }		        
		        // Reached for any non-zero error, a missing country value, or a split with no
		        // parts.
		        setCurrentCountryCode(DEFAULT_COUNTRYNAME);
			}
		});
	}

	private void procCurCountryCodeResponse(String result) {
		if (result != null && result != "") {
			setCurrentCountryCode(result);
		} else {
			setCurrentCountryCode(DEFAULT_COUNTRYNAME);
		}
	}

	/**
	 * Resolves a country name to an adapter row. It falls back to DEFAULT_COUNTRYNAME, then to row
	 * 0 if neither name is found. It then shows that row's dial code on the button and its flag. A
	 * null code or flag leaves the earlier text or image in place.
	 */
	private void setCurrentCountryCode(String curcode_name) {		
		int curpos = code_adapter.searchPosition(curcode_name);
		if (curpos == -1) {
			curpos = code_adapter.searchPosition(DEFAULT_COUNTRYNAME);
			if (curpos == -1) curpos = 0;
		}

		String cur_cc = code_adapter.getCountryCode(curpos);
		if (cur_cc != null) btn_country_code.setText(cur_cc);

		Bitmap flagbmp = code_adapter.getFlagImage(curpos);
		if (flagbmp != null) img_country_flag.setImageBitmap(flagbmp);
	}

	/**
	 * Builds the dial-code popup once: a search field that filters the adapter, the country list,
	 * and the PopupWindow holding them. Picking a row copies its code and flag onto the form and
	 * dismisses the popup. Any dismissal turns the arrow back down and returns focus to the
	 * button.
	 */
	private void createCcpMenu() {
		LayoutInflater layoutInflater 
		 = (LayoutInflater)getActivity()
		  .getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.country_code_list_layout, null);

		edit_code_search = popupView.findViewById(R.id.cc_edit_search);
		edit_code_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke passes the whole current query to updateList.
				code_adapter.updateList(String.valueOf(s));
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		edit_code_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) (getContext().getSystemService(getContext().INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } else {
                    // Gaining focus clears the query. That setText fires the watcher above, so the
                    // filter resets through updateList("").
                    edit_code_search.setText("");
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
            }
        });

		listview_code_list = popupView.findViewById(R.id.cc_code_list);
		listview_code_list.setOnItemClickListener((parent, view, position, id) -> {
            Bitmap flagbmp = code_adapter.getFlagImage(position);
            if (flagbmp != null) img_country_flag.setImageBitmap(flagbmp);

            btn_country_code.setText(code_adapter.getCountryCode(position));

            pw_country_code.dismiss();

            btn_country_code.requestFocus();
        });

		pw_country_code = new PopupWindow(getContext());		
		// Focusable so the search field inside the popup can receive keyboard input.
		pw_country_code.setFocusable(true);

		pw_country_code.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		pw_country_code.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		pw_country_code.setContentView(popupView);
		pw_country_code.setOnDismissListener(() -> {
            img_code_arrow.setBackgroundResource(R.drawable.arrow_down);

            btn_country_code.requestFocus();
        });

		// Created after the list listeners are attached and before reqCurCountryCode or any row
		// callback can read it.
		code_adapter = new CountryCodeAdapter(getContext(), R.layout.country_code_layout);
		listview_code_list.setAdapter(code_adapter);
		listview_code_list.requestFocus();
		// When a row becomes selected, it is drawn bold and the previously highlighted row goes
		// back to the default typeface. Exceptions, such as a row without a code view, are printed
		// and ignored.
		listview_code_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected( AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    if (mCountryBeforeView != null) {
                        TextView tv = mCountryBeforeView.findViewById(R.id.code);
                        tv.setTypeface(Typeface.DEFAULT);
                        tv.setTextColor(getResources().getColor(R.color.black));
                    }

                    TextView tv = view.findViewById(R.id.code);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    tv.setTextColor(getResources().getColor(android.R.color.black));

                    mCountryBeforeView = view;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
		// On focus gain the first visible child is bolded and remembered. On focus loss the
		// remembered row is un-bolded. Any exception is printed and swallowed.
		listview_code_list.setOnFocusChangeListener((v, hasFocus) -> {
            try {
                View item = null;
                TextView tv;
                if (!hasFocus) {
                    tv = mCountryBeforeView.findViewById(R.id.code);
                    tv.setTypeface(Typeface.DEFAULT);
                    tv.setTextColor(getResources().getColor(R.color.black));
                } else {
                    item = listview_code_list.getChildAt(0);
                    tv = item.findViewById(R.id.code);

                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    tv.setTextColor(getResources().getColor(android.R.color.black));

                    mCountryBeforeView = item;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
	}

	/**
	 * Text changes trigger validation only once editor.isModified() is true. Losing focus always
	 * validates. Gaining focus revalidates only a field that already shows an error.
	 */
	void addInputWatcher(CustomEditText editor, boolean required) {
		editor.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (editor.isModified()) {
					checkEditor(editor, required);
				}
			}
			public void afterTextChanged(Editable s) {
			}
		});
		editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus || editor.hasError()) {
					checkEditor(editor, required);
				}
			}
		});
	}
	/**
	 * Returns true when the field passes. Optional fields always pass, and an empty optional field
	 * is marked successful. Required fields run all four checks, and the first failure in the
	 * order required, length, filter, equality picks the message. For example, a confirm-password
	 * "abc" fails length (3 < 4), so the length message wins even if it also differs from the
	 * password.
	 */
	boolean checkEditor(CustomEditText editor, boolean required) {
		if (required == false) {
			if (editor.getText().toString().isEmpty()) {
				editor.setSuccess();
			}
			return true;
		}

		// -1 means no problem. Each check returns either a string resource id or -1.
		int result = -1;
		boolean isrequired = checkRequire(editor);
		int isrightlength = checkLength(editor);
		int isvalidfilter = checkFilter(editor);
		int isequalto = checkEqualTo(editor);

		if (isrequired) {
			result = R.string.register_required_error;
		} else if (isrightlength != -1) {
			result = isrightlength;
		} else if (isvalidfilter != -1) {
			result = isvalidfilter;
		} else if (isequalto != -1) {
			result = isequalto;
		}

		if (result == -1) {
			editor.setSuccess();
		} else {
			editor.setError(result);
		}

		return result == -1;
	}

	/**
	 * Only the listed ids can report true, and they do so when their text is empty. Any other id,
	 * such as the referral field, is never treated as missing.
	 */
	boolean checkRequire(CustomEditText editor) {
		String settext = editor.getText().toString();
		boolean isrequired = false;
		switch (editor.getId()) {
			case R.id.reg_name :
			case R.id.reg_email:				case R.id.reg_confirm_email:
			case R.id.reg_password:				case R.id.reg_confirm_password:
			case R.id.reg_phone:
			case R.id.reg_set_captcha:
				isrequired = settext.isEmpty();
				break;
		}
		return isrequired;
	}

	/**
	 * Passwords need at least 4 characters and the phone at least 5, so "1234" passes as a
	 * password but fails as a phone number.
	 */
	int checkLength(CustomEditText editor) {
		String settext = editor.getText().toString();
		int problem_id = -1;
		switch (editor.getId()) {
			case R.id.reg_password:				case R.id.reg_confirm_password:
				problem_id = settext.length() < 4 ? R.string.register_password_length_error : -1;
				break;
			case R.id.reg_phone:
				problem_id = settext.length() < 5 ? R.string.register_phone_length_error : -1;
				break;
		}
		return problem_id;
	}

	/**
	 * Format rules are delegated to VerifyUtil. The captcha field has no case here, so it gets no
	 * format check.
	 */
	int checkFilter(CustomEditText editor) {
		String settext = editor.getText().toString();
		int problem_id = -1;
		switch (editor.getId()) {
			case R.id.reg_name :
				problem_id = VerifyUtil.isValidName(settext) ? -1 : R.string.register_name_filter_error;
				break;
			case R.id.reg_email:				case R.id.reg_confirm_email:
				problem_id = VerifyUtil.isValidEmail(settext) ? -1 : R.string.register_email_filter_error;
				break;
			case R.id.reg_password:				case R.id.reg_confirm_password:
				problem_id = VerifyUtil.isValidPassword(settext) ? -1 : R.string.register_password_filter_error;
				break;
			case R.id.reg_phone:
				problem_id = VerifyUtil.isValidPhoneNumber(settext) ? -1 : R.string.register_phone_filter_error;
				break;
		}
		return problem_id;
	}

	/**
	 * Confirmation fields must match the primary field's current text through String.equals, so
	 * case and spaces must match exactly.
	 */
	int checkEqualTo(CustomEditText editor) {
		String settext = editor.getText().toString();
		int problem_id = -1;
		switch (editor.getId()) {
			case R.id.reg_confirm_email:
				problem_id = settext.equals(r_email.getText().toString()) ? -1 : R.string.register_email_equalto_error;
				break;
			case R.id.reg_confirm_password:
				problem_id = settext.equals(r_password.getText().toString()) ? -1 : R.string.register_password_equalto_error;
				break;
		}
		return problem_id;
	}

	/**
	 * One listener is shared by the country button, both show-password buttons, the captcha
	 * refresh and join, and is dispatched by view id.
	 */
	View.OnClickListener btnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {
				case R.id.register_btn_country_code: {
					// Hides the keyboard before the popup opens over the form.
					InputMethodManager imm = (InputMethodManager) (getContext().getSystemService(getContext().INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(btn_country_code.getWindowToken(), 0);
					displayCountryCode();
				}
				break;
				case R.id.reg_pass_show1:
				case R.id.reg_pass_show2:
					changeInputType(v.getId());
					break;
				case R.id.get_captcha:
					changeCapture();
					break;
				case R.id.reg_join_us: {
					InputMethodManager imm = (InputMethodManager) (getContext().getSystemService(getContext().INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(btn_country_code.getWindowToken(), 0);
					registration();
				}
				break;
			}
		}
	};

	/**
	 * Clears any leftover query and resets the filter, so the popup always opens on the full list.
	 * It is anchored to the button, shifted left by the button's width and down by 5 pixels.
	 */
	private void displayCountryCode() {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		if (!edit_code_search.getText().toString().isEmpty()) {
			edit_code_search.setText("");
			code_adapter.updateList("");
		}
		img_code_arrow.setBackgroundResource(R.drawable.arrow_up);
		pw_country_code.showAsDropDown(btn_country_code, -btn_country_code.getWidth(), 5);
	}

	/**
	 * The button id selects which password field and which label to toggle. An empty field does
	 * nothing, so the label keeps its text. The current mode is detected by the transformation
	 * method's lowercased toString containing "password".
	 */
	private void changeInputType(int viewid) {
		EditText edit_password = viewid == R.id.reg_pass_show1 ? r_password : r_repassword;
		Button show_password = viewid == R.id.reg_pass_show1 ? pass_show1 : pass_show2;
		String _str_inputtype = edit_password.getTransformationMethod().toString().toLowerCase();
		if (edit_password.getText().toString().isEmpty()) {
			return;
		} if (_str_inputtype.indexOf("password") != -1) {
			edit_password.setTransformationMethod(SingleLineTransformationMethod.getInstance());
			show_password.setText(getResources().getString(R.string.register_hide_pass));
		} else {
			edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			show_password.setText(getResources().getString(R.string.register_show_pass));
		}
	}

	/**
	 * All seven required fields are checked. &= on booleans does not short-circuit, so every field
	 * gets its error shown, not just the first bad one. A missing captcha image adds a toast and
	 * also blocks the request.
	 */
	private void registration() {
		String name = r_name.getText().toString();
		String email = r_email.getText().toString();
		String re_email = r_reemail.getText().toString();
		String password = r_password.getText().toString();
		String re_password = r_repassword.getText().toString();
		String phone = r_phone.getText().toString();
		String referral = r_referral.getText().toString();
		String captcha = r_captcha.getText().toString();

		boolean proceed = true;
		proceed &= checkEditor(r_name, true);
		proceed &= checkEditor(r_email, true);
		proceed &= checkEditor(r_reemail, true);
		proceed &= checkEditor(r_password, true);
		proceed &= checkEditor(r_repassword, true);
		proceed &= checkEditor(r_phone, true);
		proceed &= checkEditor(r_captcha, true);

		proceed &= (bmp != null);
		if (bmp == null) {
			UiUtils.showToast(getContext(), R.string.registration_no_capture_code_image);
		}
		if (proceed == false) return;

		RegistrationRequest params = new RegistrationRequest();
		params.name = name;
		params.email = email;
		params.reEmail = re_email;
		params.password = password;
		params.rePassword = re_password;
		// The dial code is whatever text setCurrentCountryCode or the popup last wrote to the
		// button.
		params.phoneArea = btn_country_code.getText().toString();
		params.phone = phone;
		params.referral = referral;
		params.cookieKey = Constant.getDeviceUUID(getContext());
		params.captcha = captcha;
		params.sid = SessionTool.getInstance().getUuid();

        ServerApi.Auth.registration(getActivity(), params, result -> {
            if (result.equals("network_error")) {
                ToastManager.showNetworkIssue(getActivity().getApplicationContext());
            } else if (result.equals("network_error_111")) {
                ToastManager.showText(getActivity().getApplicationContext(), getString(R.string.network_error_890));
            } else {
                // If the body is not JSON, jobj stays null and jobj.getInt throws. The catch below
                // turns that into Constant.UNKNOWN_ERROR.
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
				Integer errorid = -1;
				try {
					errorid = jobj.getInt("error");
				} catch(Exception pe) {
					errorid = Constant.UNKNOWN_ERROR;
				}

                try {
                    // On success, LoginActivity switches to VerifyCodeFragment and no field is
                    // changed.
                    if (errorid == Constant.SUCCESS) {
                        getLoginActivity().showFragment(new VerifyCodeFragment(), true);
						return;
					}

                    // For 11000, the result.error array is turned into text and searched for
                    // sub-codes in a fixed order, so only the first match is shown. An array
                    // holding both 404 and 401 marks only the name field, because 401 is tested
                    // first.
                    if (errorid == 11000) {
                        result = jobj.getJSONObject("result").getJSONArray("error").toString();
                        if (result.contains("401")) {
                            r_name.setError(R.string.registration_error_11000_401);
                        } else if (result.contains("402")) {
                            r_name.setError(R.string.registration_error_11000_402);
                        } else if (result.contains("403")) {
                            r_name.setError(R.string.registration_error_11000_403);
                        } else if (result.contains("404")) {
                            r_email.setError(R.string.registration_error_11000_404);
                        } else if (result.contains("405")) {
                            r_phone.setError(R.string.registration_error_11000_405);
                        } else if (result.contains("406")) {
                            r_phone.setError(R.string.registration_error_11000_406);
                        } else if (result.contains("407")) {
                            r_password.setError(R.string.registration_error_11000_407);
                        } else if (result.contains("408")) {
                            r_password.setError(R.string.registration_error_11000_408);
                        } else if (result.contains("409")) {
                            r_repassword.setError(R.string.registration_error_11000_409);
                        } else if (result.contains("421")) {
                            r_referral.setError(R.string.registration_error_11000_421);
                        }
                        return;
                    }

                    // The optional ipaddress value, when present, is appended on its own line
                    // after a label.
                    if (errorid == 58403) {
                        String ipaddress = jobj.optString("ipaddress", null);
                        UiUtils.showToast(getContext(),
                                getResources().getString(R.string.registration_error_58403) + (ipaddress != null ?
                                        "\n" + getResources().getString(R.string.ipaddress) + " " + ipaddress : ""), true);
                        return;
                    }

                    if (errorid == 11111) {
                        UiUtils.showToast(getContext(), R.string.registration_error_11111);
                        return;
                    }

                    if (errorid == 11112) {
                        UiUtils.showToast(getContext(), R.string.registration_error_11112);
                        return;
                    }

                    if (errorid == 11113) {
                        r_email.setError(getResources().getString(R.string.registration_error_11113));
                        return;
                    }

                    if (errorid == 11114) {
                        r_phone.setError(getResources().getString(R.string.registration_error_11114));
                        return;
                    }

                    if (errorid == 11007) {
                        r_captcha.setError(getResources().getString(R.string.registration_error_11007));
                        return;
                    }
                    if (errorid == 11017) {
                        r_email.setError(getResources().getString(R.string.registration_error_11017));
                        return;
                    }

                    // A code that matches none of the branches above and is not UNKNOWN_ERROR
                    // falls through without any message.
                    if (errorid == Constant.UNKNOWN_ERROR) {
                        UiUtils.showToast(getContext(), R.string.registration_error_unknown);
                        return;
                    }

                } catch (Exception pe) {
					// Any JSON failure inside the branches ends here with a generic toast, for
					// example a missing "result" object under 11000.
					pe.printStackTrace();
                    Toast.makeText(getContext(), "Some exception error occured", Toast.LENGTH_SHORT).show();
                }

            }
        });
	}

	/**
	 * Casts the host activity, so the fragment must be attached to a LoginActivity or this throws
	 * ClassCastException.
	 */
	private LoginActivity getLoginActivity() {
		return (LoginActivity) getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static handle stops it from holding on to the destroyed fragment.
		instance = null;
	}
}
