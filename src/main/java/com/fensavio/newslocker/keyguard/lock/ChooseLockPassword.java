/*
 * Lets the user set a numeric lock code on a custom on-screen keypad. The code is entered once and
 * then again to confirm, and only a matching second entry is stored. Input reaches handlePassword
 * through the PasswordCheckListener callback onCheckPassword, and handlePassword moves the
 * activity between PasswordStage values. setStage records the stage and refreshes the header
 * through updateHeader. The first entry is kept in firstPin and, together with the stage name,
 * survives recreation through the saved instance state.
 */
package com.fensavio.newslocker.keyguard.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.util.AppConfig;
import com.fensavio.newslocker.util.PrefsManager;

public class ChooseLockPassword extends Activity implements View.OnClickListener,
		PasswordCheckListener {
	/**
	 * Static, so one Handler serves every instance; a delayed header update posted by showMessage
	 * can run after its activity is gone, which is why the callback checks destroyed.
	 */
	private static Handler handler = new Handler();

	Bitmap bitmap;

	private PasswordEntryView passwordEntry = null;
	/**
	 * Defaults that onCreate replaces with the lockscreen.password_min and lockscreen.password_max
	 * extras when present; minLength decides when updateHeader shows the continue prompt.
	 */
	private int minLength = 4;
	private int maxLength = 16;
	/**
	 * Saved with the code by LockInitializer.savePassword; the lockscreen.password_type extra
	 * overrides this default of 1.
	 */
	private int passwordType = 1;
	private PasswordStage stage = PasswordStage.Introduction;
	private TextView headerText = null;
	/**
	 * First accepted entry, held between the Introduction and NeedToConfirm stages; null until an
	 * entry is accepted.
	 */
	private String firstPin = null;
	private LinearLayout keyboardLayout = null;
	private PasswordKeypadController keyboard = null;
	private boolean showAltHeader = false;

	/**
	 * Set in onDestroy so that a showMessage callback still queued on the static handler does not
	 * touch the released views.
	 */
	boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(AppConfig.translucentStatus){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		passwordType = getIntent().getIntExtra(
				"lockscreen.password_type", passwordType);
		minLength = getIntent().getIntExtra("lockscreen.password_min",
				minLength);
		maxLength = getIntent().getIntExtra("lockscreen.password_max",
				maxLength);
		setupViews();
		// Only a fresh start is put into Introduction here; after recreation
		// onRestoreInstanceState restores the stage and firstPin instead.
		if (savedInstanceState == null) {
			setStage(PasswordStage.Introduction);
		}
	}

	private void setupViews() {
		View view = LayoutInflater.from(ChooseLockPassword.this).inflate(R.layout.choose_lock_password, null);
		view.setBackgroundColor(this.getResources().getColor(R.color.client_setting_bg));
		setContentView(view);
		// Disable IME on our window since we provide our own keyboard
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		View 	v1 = (View)findViewById(R.id.lock_choose_lock_password_title);
		ImageView backImage = (ImageView)v1.findViewById(R.id.lock_back_title_image);
		backImage.setOnClickListener(this);
		TextView titleText = (TextView)v1.findViewById(R.id.lock_back_tile_text);
		titleText.setText(R.string.security_num_lock_title);
		titleText.setOnClickListener(this);
		keyboardLayout = (LinearLayout) findViewById(R.id.locker_keyboard);
		passwordEntry = (PasswordEntryView) findViewById(R.id.password_entry);
		// The keypad controller writes into passwordEntry, and passwordEntry reports back to this
		// activity through the registered callback.
		passwordEntry.setPasswordCallback(this);

		keyboard = new PasswordKeypadController(this, keyboardLayout,
				passwordEntry);
		keyboard.setKeyboardMode(2);

		headerText = (TextView) findViewById(R.id.headerText);

		keyboardLayout.requestFocus();
	}

	@Override
	protected void onDestroy() {
		// View references are dropped and the keypad controller is released; destroyed turns any
		// header update still pending into a no-op.
		passwordEntry = null;
		headerText = null;
		firstPin = null;
		keyboardLayout = null;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		if (keyboard != null) {
			keyboard.release();
			keyboard = null;
		}
		showAltHeader = false;
		destroyed = true;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		StatsReporter.sendServiceEvent(this, 1,"choosepasscodepage", "", "");
		super.onResume();
		// Reapplies the current stage so that the header matches the entry when the activity
		// returns to the foreground.
		setStage(stage);
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// The stage is saved by enum name and read back with valueOf, so renaming a PasswordStage
		// constant makes older saved states fail to restore.
		state.putString("ui_stage", stage.name());
		state.putString("first_pin", firstPin);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		final String uiStageName = state.getString("ui_stage");
		firstPin = state.getString("first_pin");
		if (uiStageName != null) {
			stage = PasswordStage.valueOf(uiStageName);
			setStage(stage);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 58:
			if (resultCode != 103) {
				setResult(1);
				finish();
			}
			break;
		}
	}

	protected void setStage(PasswordStage newStage) {
		stage = newStage;
		updateHeader();
	}

	private String validatePassword(String password) {

		return null;
	}

	/**
	 * Empty entries are ignored. In Introduction, an entry that validatePassword accepts (a null
	 * result) becomes firstPin and the field is cleared for the second entry. In NeedToConfirm,
	 * the entry is compared with firstPin.
	 */
	private void handlePassword() {
		String password = passwordEntry.getPassword();
		if (TextUtils.isEmpty(password)) {
			return;
		}
		String checkPassword = null;

		if (stage == PasswordStage.Introduction) {
			checkPassword = validatePassword(password);
			if (checkPassword == null) {
				firstPin = password;
				setStage(PasswordStage.NeedToConfirm);
				passwordEntry.setPassword("");
			}
		} else if (stage == PasswordStage.NeedToConfirm) {
			// firstPin is set here, because NeedToConfirm is reached only after a first entry has
			// been accepted or restored along with it.
			if (firstPin.equals(password)) {
				// The old lock is cleared before the new code is saved; preference value 1 marks
				// the numeric lock, and ChooseLockPattern writes 2 for a pattern.
				LockInitializer.clearLock();
				LockInitializer.savePassword(password, passwordType);
				PrefsManager.getInstance()
						.putInt("pref_key_lock_type", 1);
				finish();
			} else {
				// The header takes the ConfirmWrong message, and then the stage goes back to
				// NeedToConfirm without a header refresh, so the message stays visible while the
				// next entry is again compared with firstPin.
				setStage(PasswordStage.ConfirmWrong);
				passwordEntry.getPassword();
				passwordEntry.setPassword("");
				stage = PasswordStage.NeedToConfirm;
			}
		}

		// checkPassword is non-null only when validatePassword rejected the first entry; that
		// message is shown and then replaced by the stage header three seconds later.
		if (checkPassword != null) {
			showMessage(checkPassword, stage);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_back_title_image:
		case R.id.lock_back_tile_text:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the hint at once and, 3000 ms later, reapplies nextStage through setStage unless the
	 * activity has been destroyed by then.
	 */
	private void showMessage(String passwordHint, final PasswordStage nextStage) {
		headerText.setText(passwordHint);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!destroyed) {
					setStage(nextStage);
				}

			}
		}, 3000);
	}

	/**
	 * In Introduction with some input, the header changes only once the length reaches minLength:
	 * with the default of 4, three digits leave the previous text and four show the continue
	 * prompt or the validation message. In every other case the stage's header, or its alternate
	 * header, is shown.
	 */
	private void updateHeader() {
		String currentPassword = passwordEntry.getPassword();
		int pwdlength = currentPassword.length();
		if (stage == PasswordStage.Introduction && pwdlength > 0) {
			if (pwdlength >= minLength) {
				// > min length
				String checkPassword = validatePassword(currentPassword);
				if (checkPassword == null) {
					headerText.setText(R.string.lockpassword_press_continue);
				} else {
					headerText.setText(checkPassword);
				}
			}
		} else {
			headerText.setText(showAltHeader ? stage.altHeaderMessage
					: stage.headerMessage);
		}

	}

	@Override
	public void onCheckPassword() {
		handlePassword();
	}

	@Override
	public void onBackPressed() {
		// When AppConfig.finishOnBackPressed is set, back simply finishes instead of taking the
		// default handling.
		if(AppConfig.finishOnBackPressed){
			finish();
		}else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		StatsReporter.sendServiceTrack(this, 1,"choosepasscodepageend", "", "");
		super.onPause();
	}

}
