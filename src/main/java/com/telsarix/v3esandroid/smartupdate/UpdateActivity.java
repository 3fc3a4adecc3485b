/*
 * Runs a signature-update screen: it starts the update shortly after opening, shows progress, lets
 * the user cancel, and then switches to a success or failure layout. SmartUpdater listener
 * callbacks never touch views directly; they post messages to a weak-referenced Handler, and
 * handleUpdateMessage does all view changes on the thread that created that Handler in onCreate.
 * The state field tracks which layout is showing, so the back key only acts as cancel while the
 * progress layout is up. The listener is added when MSG_START is handled and removed in onDestroy.
 */
package com.telsarix.v3esandroid.smartupdate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.enginesdk.AvEngine;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.v3osandroid.R;

import java.lang.ref.WeakReference;

public class UpdateActivity extends AppCompatActivity implements SmartUpdater.UpdateListener, View.OnClickListener {
    /**
     * Message codes are only used inside this activity's handler; their values just need to be
     * distinct.
     */
    private static final int MSG_ENABLE_CANCEL = 1004;
    private static final int MSG_FAILED = 1003;
    private static final int MSG_FINISH = 1001;
    private static final int MSG_PROGRESS = 1000;
    private static final int MSG_START = 1002;
    /**
     * Screen states: RUNNING while the progress layout is shown, SUCCESS or FAILED once the
     * matching result layout has replaced it.
     */
    private static final int STATE_FAILED = 2;
    private static final int STATE_RUNNING = 0;
    private static final int STATE_SUCCESS = 1;
    private UpdateHandler handler = null;
    private int state = STATE_RUNNING;
    private SmartUpdater updateManager = null;

    /**
     * Holds the activity weakly, so queued or delayed messages do not keep a finished activity
     * alive; messages that arrive after it has been collected are dropped.
     */
    static class UpdateHandler extends Handler {
        private final WeakReference<UpdateActivity> activityRef;

        UpdateHandler(UpdateActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            UpdateActivity activity = this.activityRef.get();
            if (activity != null) {
                UpdateActivity.dispatchMessage(activity, msg);
            }
        }
    }

    /**
     * Cancel stays disabled until MSG_START has actually started the update. The start is delayed
     * by one second, so the layout is on screen first.
     */
    private void initViews() {
        overridePendingTransition(R.anim.fade_in_faster, 0);
        setContentView(R.layout.activity_update);
        this.state = STATE_RUNNING;
        ((TextView) findViewById(R.id.tvProgress)).setText("0%");
        findViewById(R.id.btnCancel).setOnClickListener(this);
        ((Button) findViewById(R.id.btnCancel)).setEnabled(false);
        this.handler.sendEmptyMessageDelayed(MSG_START, 1000L);
    }

    static void dispatchMessage(UpdateActivity activity, Message msg) {
        activity.handleUpdateMessage(msg);
    }

    /**
     * Shows one toast for each of the cancel status codes -1051, -3, -1 and 0; any other code
     * shows nothing.
     */
    private void showCancelToast(int rc) {
        if (rc == -1051) {
            Toast.makeText(this, getString(R.string.MAIN_UPDA_CANC_TOAST01), Toast.LENGTH_SHORT).show();
            return;
        }
        if (rc == -3) {
            Toast.makeText(this, getString(R.string.MAIN_UPDA_CANC_TOAST02), Toast.LENGTH_SHORT).show();
        } else if (rc == -1) {
            Toast.makeText(this, getString(R.string.MAIN_UPDA_CANC_TOAST03), Toast.LENGTH_SHORT).show();
        } else {
            if (rc != 0) {
                return;
            }
            Toast.makeText(this, getString(R.string.MAIN_UPDA_CANC_TOAST04), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleUpdateMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                try {
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressUpdate);
                    // The bar only moves forward: if it is at 5 (set by onStart) and a late value
                    // of 3 arrives, the update is ignored. Any failure while updating the views is
                    // swallowed.
                    if (progressBar.getProgress() < msg.arg1) {
                        progressBar.setProgress(msg.arg1);
                        ((TextView) findViewById(R.id.tvProgress)).setText(String.format("%d%%", Integer.valueOf(msg.arg1)));
                        return;
                    }
                    return;
                } catch (Exception e2) {
                    return;
                }
            case MSG_FINISH:
                finish();
                return;
            case MSG_START:
                // The listener is registered before startUpdate, so callbacks fired during the
                // start are not missed. If the updater is not running right afterwards, the screen
                // closes instead of waiting.
                this.updateManager.addListener(this);
                this.updateManager.startUpdate(SmartUpdater.FLAG_UPDATE, true);
                if (!this.updateManager.isRunning()) {
                    finish();
                    return;
                } else {
                    ((Button) findViewById(R.id.btnCancel)).setEnabled(true);
                    return;
                }
            case MSG_FAILED /* 1003 */:
                int resultCode = msg.arg1;
                // Result codes 1 and -6 lead to the success layout; -7 closes the screen after 200
                // ms with no result layout; every other code shows the failure layout with the
                // numeric code filled into the message.
                if (resultCode != 1 && resultCode != -6) {
                    if (resultCode == -7) {
                        this.handler.sendEmptyMessageDelayed(MSG_FINISH, 200L);
                        return;
                    }
                    setContentView(R.layout.activity_update_fail);
                    this.state = STATE_FAILED;
                    TextView textView = (TextView) findViewById(R.id.tvUpdateFailed);
                    if (textView != null) {
                        textView.setText(String.format(getResources().getString(R.string.UPDATE_POP_DES03), String.valueOf(msg.arg1)));
                    }
                    findViewById(R.id.btnClose).setOnClickListener(this);
                    return;
                }
                setContentView(R.layout.activity_update_success);
                this.state = STATE_SUCCESS;
                findViewById(R.id.btnClose).setOnClickListener(this);
                String versionStr = "Not Loaded";
                try {
                    // If the engine lookup or cast throws, the text keeps the "Not Loaded"
                    // placeholder.
                    versionStr = ((AvEngine) SDKManager.getInstance().getEngine(1)).getEngineVersion();
                } catch (Exception e3) {
                }
                TextView engineVersionText = (TextView) findViewById(R.id.tvEngineVersion);
                if (engineVersionText != null) {
                    engineVersionText.setText(String.format(getResources().getString(R.string.MAIN_UPDA_COMP_TXT01), versionStr));
                }
                // Code -6 shares the success layout but also replaces the result text with a
                // different string.
                if (msg.arg1 == -6) {
                    TextView resultText = (TextView) findViewById(R.id.tvUpdateRes);
                    if (resultText != null) {
                        resultText.setText(getResources().getText(R.string.MAIN_UPDA_LATE_DES01));
                    }
                }
                return;
            case MSG_ENABLE_CANCEL:
                Button btnCancel = (Button) findViewById(R.id.btnCancel);
                if (btnCancel != null) {
                    btnCancel.setEnabled(true);
                }
                return;
            default:
                return;
        }
    }

    @Override // com.telsarix.v3esandroid.smartupdate.SmartUpdater.UpdateListener
    public void onProgress(int progress, int flag) {
        // Only callbacks carrying the FLAG_UPDATE bit are handled; other updater activity is
        // ignored.
        if ((flag & SmartUpdater.FLAG_UPDATE) != 0) {
            UpdateHandler updateHandler = this.handler;
            updateHandler.sendMessage(updateHandler.obtainMessage(MSG_PROGRESS, progress, 0));
        }
    }

    @Override // android.app.Activity
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out_faster);
    }

    @Override // com.telsarix.v3esandroid.smartupdate.SmartUpdater.UpdateListener
    public void onStart(int flag) {
        if ((flag & SmartUpdater.FLAG_UPDATE) != 0) {
            UpdateHandler updateHandler = this.handler;
            // Starting the update jumps the bar to 5%, so later progress values at or below 5 do
            // not move it.
            updateHandler.sendMessage(updateHandler.obtainMessage(MSG_PROGRESS, 5, 0));
        }
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // While running, back acts like the cancel button, guarded by the same enabled check, but
        // a zero status does not queue MSG_FINISH here; it only shows the toast. Outside the
        // running state it does the normal back action.
        if (this.state == STATE_RUNNING) {
            Button btnCancel = (Button) findViewById(R.id.btnCancel);
            if (btnCancel.isEnabled()) {
                btnCancel.setEnabled(false);
                int rc = this.updateManager.checkUpdateStatus();
                if (rc != 0) {
                    this.handler.sendEmptyMessageDelayed(MSG_ENABLE_CANCEL, 200L);
                }
                showCancelToast(rc);
                return;
            }
            return;
        }
        super.onBackPressed();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            if (v.isEnabled()) {
                // Cancel is disabled at once so repeated taps do not call checkUpdateStatus again;
                // a nonzero status turns it back on after 200 ms, and a zero status closes the
                // screen.
                v.setEnabled(false);
                int rc2 = this.updateManager.checkUpdateStatus();
                if (rc2 == 0) {
                    this.handler.sendEmptyMessage(MSG_FINISH);
                } else {
                    this.handler.sendEmptyMessageDelayed(MSG_ENABLE_CANCEL, 200L);
                }
                showCancelToast(rc2);
                return;
            }
            return;
        }
        if (id == R.id.btnClose) {
            this.handler.sendEmptyMessage(MSG_FINISH);
        }
    }

    @Override // androidx.appcompat.app.AppCompatActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new UpdateHandler(this);
        this.updateManager = SmartUpdater.getInstance(this);
        initViews();
        setFinishOnTouchOutside(false);
    }

    @Override // androidx.appcompat.app.AppCompatActivity, android.app.Activity
    protected void onDestroy() {
        // Only the pending delayed start is removed, so an update cannot begin after this activity
        // is destroyed.
        this.handler.removeMessages(MSG_START);
        SmartUpdater.getInstance(this).removeListener(this);
        super.onDestroy();
    }

    @Override // com.telsarix.v3esandroid.smartupdate.SmartUpdater.UpdateListener
    public void onFinish(int rc, int flag) {
        if ((flag & SmartUpdater.FLAG_UPDATE) != 0) {
            // Clears FLAG_UPDATE on the shared updater before the result is posted, and passes the
            // result code to the handler in arg1.
            SmartUpdater.getInstance(this).clearFlag(SmartUpdater.FLAG_UPDATE);
            UpdateHandler updateHandler = this.handler;
            updateHandler.sendMessage(updateHandler.obtainMessage(MSG_FAILED, rc, 0));
        }
    }
}
