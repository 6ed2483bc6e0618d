/*
 * Feedback form that sends non-empty text with ContentRequest and reports the outcome with a
 * toast. After a send the button shows the sending text and is not clickable until
 * onResponseSuccess or onResponseFailure restores it. A result of 1 also clears the field. The
 * Handler maps a message to the same outcomes, with what 1 as success. Page stats go out on resume
 * and pause, and a feedback event is logged on each send.
 */
package com.fensavio.newslocker.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.flylnc.flynews.R;
import com.fensavio.newslocker.request.ContentRequest;
import com.fensavio.newslocker.request.ResponseCallback;
import com.fensavio.newslocker.stats.StatsReporter;

public class SettingFeedbackActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {

	Bitmap bitmap;

	EditText feedbackEdit;
	Button sendButton;

	View rootView;

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the activity, normally the main thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				feedbackEdit.setText("");
				Toast.makeText(getApplicationContext(), R.string.send_success, 300).show();
				break;

			default:
				break;
			}

			// Any what other than 1, including unknown values, is shown as a failure; the button
			// is restored either way.
			if (msg.what != 1) {
				Toast.makeText(getApplicationContext(), R.string.send_fail, 300).show();
			}
			sendButton.setClickable(true);
			sendButton.setText(R.string.send_text);
		}
	};
	boolean isSending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(R.layout.setting_feedback_layout, null);
		rootView.setBackgroundColor(getResources().getColor(R.color.client_setting_bg));
		rootView.setFitsSystemWindows(true);
		setContentView(rootView);
		View titleView = findViewById(R.id.lock_setting_lock_title);

		View backImage = titleView.findViewById(R.id.lock_back_title_image);
		TextView titleText = (TextView) titleView.findViewById(R.id.lock_back_tile_text);
		titleText.setText(R.string.setting_feedback);

		backImage.setOnClickListener(this);

		feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
		sendButton = (Button) findViewById(R.id.feedback_send);
		sendButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		StatsReporter.sendServiceEvent(SettingFeedbackActivity.this, 1, "feedbackpage", "", "");
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lock_back_title_image:
			finish();
			break;
		case R.id.feedback_send:
			// TextUtils.isEmpty only checks for zero length, so text made only of spaces, such as
			// "  ", is still sent.
			if (!TextUtils.isEmpty(feedbackEdit.getText().toString())) {
				ContentRequest.forContent(feedbackEdit.getText().toString(), this).send();

				sendButton.setText(R.string.sending_text);
				sendButton.setClickable(false);
				// This event is logged when the request is sent, before its outcome is known.
				StatsReporter.reportNewsEvent(SettingFeedbackActivity.this, 1, "feedback", "sendFeedback", "", "", "");
			} else {
				Toast.makeText(SettingFeedbackActivity.this, R.string.no_empty, 300).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		StatsReporter.sendServiceTrack(SettingFeedbackActivity.this, 1, "feedbackpageend", "", "");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResponseSuccess(Object response, Object arg1, boolean fromCache) {
		// The response is cast to Integer; 1 is success, and any other value shows the failure
		// toast and keeps the text for resending.
		int result = (Integer) response;
		if (result == 1) {
			feedbackEdit.setText("");
			Toast.makeText(getApplicationContext(), R.string.send_success, 300).show();
		} else {
			Toast.makeText(getApplicationContext(), R.string.send_fail, 300).show();
		}
		sendButton.setClickable(true);
		sendButton.setText(R.string.send_text);

	}

	@Override
	public void onResponseFailure(VolleyError error, Object arg1) {
		// Volley errors land here and restore the button the same way a failed result does.
		Toast.makeText(getApplicationContext(), R.string.send_fail, 300).show();
		sendButton.setClickable(true);
		sendButton.setText(R.string.send_text);

	}
}
