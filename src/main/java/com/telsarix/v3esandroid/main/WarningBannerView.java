package com.telsarix.v3esandroid.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telsarix.v3esandroid.service.StaticService;

/**
 * The dashboard's warning line: shown while the status notification cannot be shown (app
 * notifications or the "real_time_service" channel turned off); a tap opens
 * WarningBannerDetailActivity.
 */
public class WarningBannerView extends TextView {

	public WarningBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateVisibility() {
		setVisibility(StaticService.isNotificationChannelEnabled(getContext()) ? GONE : VISIBLE);
	}
}
