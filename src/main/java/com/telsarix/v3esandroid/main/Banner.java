package com.telsarix.v3esandroid.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telsarix.v3osandroid.R;

/**
 * The licence banner of the dashboard (rlBanner, with its text tvSub): blue for a premium licence,
 * orange when the licence is about to end.
 */
public class Banner extends RelativeLayout {

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPremium(boolean premium) {
		setBackgroundColor(getContext().getColor(premium ? R.color.B : R.color.O));
	}
}
