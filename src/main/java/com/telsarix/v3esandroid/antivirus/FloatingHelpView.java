/*
 * Builds the overlay content that FloatingHelpService adds, inflating a layout into itself
 * according to the help type. The alternate type uses a second layout. Types 5 to 8 reuse the
 * default layout and replace the tvDescription text with a type-specific string.
 */
package com.telsarix.v3esandroid.antivirus;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsarix.v3osandroid.R;

public class FloatingHelpView extends RelativeLayout {

	private Context hostContext = null;

	/**
	 * Falls back to the default layout with its own description text.
	 */
	public FloatingHelpView(Context context) {
		this(context, FloatingHelpService.TYPE_DEFAULT);
	}

	public FloatingHelpView(Context context, int type) {
		super(context);
		this.hostContext = context;

		inflateForType(type);
	}

	private void inflateForType(int type) {

		// A type that matches no case inflates nothing and leaves the layout empty.
		switch(type) {
			case FloatingHelpService.TYPE_DEFAULT:
				View.inflate(this.hostContext, R.layout.item_floating_help, this);
				break;
			case FloatingHelpService.TYPE_ALT_LAYOUT:
				View.inflate(this.hostContext, R.layout.item_floating_help2, this);
				break;
			case FloatingHelpService.TYPE_FLOAT01:
				View.inflate(this.hostContext, R.layout.item_floating_help, this);
				TextView tv_float01 = (TextView)this.findViewById(R.id.tvDescription);
				tv_float01.setText(getResources().getString(R.string.SCAN_CARD_FLOA_FLOAT01));
				break;
			case FloatingHelpService.TYPE_TOAST02:
				View.inflate(this.hostContext, R.layout.item_floating_help, this);
				TextView tv_toast02 = (TextView)this.findViewById(R.id.tvDescription);
				tv_toast02.setText(getResources().getString(R.string.SCAN_CARD_FLOA_TOAST02));
				break;
			case FloatingHelpService.TYPE_FLOAT03:
				View.inflate(this.hostContext, R.layout.item_floating_help, this);
				TextView tv_float03 = (TextView)this.findViewById(R.id.tvDescription);
				tv_float03.setText(getResources().getString(R.string.SCAN_CARD_FLOA_FLOAT03));
				break;
			case FloatingHelpService.TYPE_ALLOW:
				View.inflate(this.hostContext, R.layout.item_floating_help, this);
				TextView tv_allow = (TextView)this.findViewById(R.id.tvDescription);
				// Reads resources through the host context rather than the view's getResources();
				// both come from the context passed to the constructor.
				tv_allow.setText(this.hostContext.getResources().getString(R.string.DMOS_SYST_ALLO_DES01));
				break;
		}
	}
}
