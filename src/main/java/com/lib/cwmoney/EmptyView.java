/*
 * Shows a password prompt and reports to its caller through the activity result. OK returns
 * RESULT_OK when the typed text matches main.keyPWD. It also returns RESULT_OK when the text
 * matches the last six characters of the device id, after first clearing the stored password.
 * Cancel returns RESULT_CANCELED, and Back finishes the activity and calls main.exit. The class
 * shares static state in main: keyPWD, pwdchk, keyVib, and the language and background settings.
 */
package com.lib.cwmoney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmptyView extends Activity {
	private Button btnOK, btnCancel;

	private TextView dEdPass;

	Intent intent;

	private TelephonyManager telMgr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 語系
		main.setLang(this, main.keyLang);
		// 設定版面
		setContentView(R.layout.emptyview);

		intent = getIntent();

		// pwdchk is cleared on entry and again on Back; nothing in this class sets it true.
		main.pwdchk = false;

		// 背景改變
		LinearLayout layoutbg = (LinearLayout) findViewById(R.id.bg_emptyview);

		if (layoutbg != null) {
			// A getBG result of -1 keeps the layout's own background, and a resource that cannot
			// be applied is ignored.
			if (main.getBG() != -1) {
				try {
					layoutbg.setBackgroundResource(main.getBG());
				} catch (Exception e) {
				}
			}
		}

		btnOK = (Button) findViewById(R.id.mPassOK);
		btnCancel = (Button) findViewById(R.id.mPassCancel);

		btnOK.setOnClickListener(OnBtnClick);
		btnCancel.setOnClickListener(OnBtnClick);

		dEdPass = (EditText) findViewById(R.id.iPass);

	}

	// 按鈕監聽式
	private View.OnClickListener OnBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 是否啟用鍵盤震動
			if (main.keyVib) {
				// 呼叫系統服務震動物件
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// 震動
				vibrator.vibrate(main.vibrate);
			}

			if (v == btnOK) {
				String SER = "";
				String IMEI = "";

				// 取裝置序號末六碼,可用來重設密碼
				try {
					// Any failure reading the device id, including a null id, is swallowed and
					// leaves SER empty, as does an id shorter than six characters; either case
					// disables the reset branch. Example: "123456789012345" gives SER "012345".
					telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					IMEI = telMgr.getDeviceId();
					if (IMEI.length() >= 6) {
						SER = IMEI.substring(IMEI.length() - 6, IMEI.length());
					}
				} catch (Exception e) {
				}

				if (dEdPass.getText().toString()
						.equalsIgnoreCase(main.keyPWD)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(dEdPass.getWindowToken(), 0);

					setResult(RESULT_OK, intent);
					EmptyView.this.finish();
				} else {
					// The reset branch stores an empty keyPWD under "keyPWD" in the default
					// SharedPreferences and still returns RESULT_OK, so the caller is let through
					// this time too.
					if (SER.length() == 6
							&& dEdPass.getText().toString()
									.equalsIgnoreCase(SER)) {
						// 取得SharedPreferences(設定檔)
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(EmptyView.this);

						// 儲存設定
						// 密碼
						main.keyPWD = "";

						SharedPreferences.Editor PE = sp.edit();
						PE.putString("keyPWD", main.keyPWD);
						PE.commit();

						main.mMakeTextToast(
								EmptyView.this,
								EmptyView.this.getResources().getString(
										R.string.empty_pwdreset), false);

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(dEdPass.getWindowToken(), 0);

						setResult(RESULT_OK, intent);
						EmptyView.this.finish();

					} else {
						dEdPass.setText("");
						main.mMakeTextToast(
								EmptyView.this,
								EmptyView.this.getResources().getString(
										R.string.empty_pwd), false);
					}
				}

			} else if (v == btnCancel) {
				setResult(RESULT_CANCELED, intent);
				EmptyView.this.finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Key repeat counts are never negative, so every Back press lands here; after main.exit
		// the method returns false, leaving the key unconsumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() >= 0) {
			main.pwdchk = false;
			finish();
			main.exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
