package com.telsarix.v3esandroid.appblock;

import android.content.Context;
import android.content.Intent;

import com.telsarix.v3esandroid.appblock.view.PincodeActivity;
import com.telsarix.v3esandroid.appblock.view.PincodeView;

/**
 * Makes the block screen for a locked app: the PIN activity or the PIN overlay.
 */
public class BlockIntentFactory {

    public Intent createIntent(Context context) {
        return new Intent(context, PincodeActivity.class);
    }

    public PincodeView createPincodeView(Context context) {
        return new PincodeView(context, true);
    }
}
