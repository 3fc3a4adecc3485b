package com.telsarix.v3esandroid.antitheft.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3esandroid.antitheft.ATCommandService;
import com.telsarix.v3osandroid.R;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;

/**
 * Incoming VoIP call from the console ("call_data" = CallInvite): answer or decline. A
 * "msg_id" = "RM_CALL_CANCEL" intent closes it.
 */
public class ATCallingReceiveActivity extends AppCompatActivity implements Call.Listener {
	private CallInvite callInvite;
	private Call activeCall;
	private TextView state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isCancel(getIntent())) {
			finish();
			return;
		}
		setShowWhenLocked(true);
		setTurnScreenOn(true);
		callInvite = getIntent().getParcelableExtra("call_data");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		state = new TextView(this);
		state.setId(R.id.at_call_state);
		state.setText(callInvite != null ? callInvite.getFrom() : "");
		root.addView(state);
		Button accept = new Button(this);
		accept.setId(R.id.at_call_accept);
		accept.setText(R.string.THEF_BTN_CALL_ACCEPT);
		accept.setOnClickListener(v -> {
			if (callInvite != null && activeCall == null)
				activeCall = callInvite.accept(this, this);
		});
		root.addView(accept);
		Button reject = new Button(this);
		reject.setId(R.id.at_call_reject);
		reject.setText(R.string.THEF_BTN_CALL_REJECT);
		reject.setOnClickListener(v -> {
			if (activeCall != null) {
				activeCall.disconnect();
			} else if (callInvite != null) {
				callInvite.reject(this);
				endCall();
			}
			finish();
		});
		root.addView(reject);
		setContentView(root);
	}

	private static boolean isCancel(Intent intent) {
		return intent != null && "RM_CALL_CANCEL".equals(intent.getStringExtra("msg_id"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (isCancel(intent)) {
			if (activeCall != null)
				activeCall.disconnect();
			finish();
		}
	}

	@Override
	public void onConnected(@NonNull Call call) {
		state.setText(R.string.THEF_CALL_CONNECTED);
	}

	@Override
	public void onDisconnected(@NonNull Call call, CallException error) {
		activeCall = null;
		endCall();
		finish();
	}

	/** The call is over: the command service ends it as it does a cancelled invite. */
	private void endCall() {
		startService(new Intent(this, ATCommandService.class).putExtra("msg_id", "RM_CALL_CANCEL"));
	}
}
