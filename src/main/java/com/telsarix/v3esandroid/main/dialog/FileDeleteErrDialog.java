/*
 * Activity shown as a dialog with the activity_delete_fail layout. It fades in when it opens,
 * fades out when it finishes, and closes through its close button.
 */
package com.telsarix.v3esandroid.main.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3osandroid.R;

public class FileDeleteErrDialog extends AppCompatActivity{
    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish, so fade_out_faster replaces the default exit animation.
        overridePendingTransition( -1, R.anim.fade_out_faster );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_faster, 0);

        setContentView(R.layout.activity_delete_fail);
        // Touching outside the window does not close it, so btnClose is the way out that this code
        // provides.
        setFinishOnTouchOutside(false);

        Button btnClose = (Button)findViewById(R.id.btnClose);
        if( btnClose != null ){
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {
                    FileDeleteErrDialog.this.finish();
                }
            });
        }
    }
}
