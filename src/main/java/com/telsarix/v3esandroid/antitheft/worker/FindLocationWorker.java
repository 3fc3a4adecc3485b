package com.telsarix.v3esandroid.antitheft.worker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telsarix.v3esandroid.antitheft.ATCommandService;
import com.telsarix.v3esandroid.apiserver.RemoteApiHelper;
import com.telsarix.v3esandroid.apiserver.common.CommonResData;
import com.telsarix.v3esandroid.apiserver.remote.RCReqData;
import com.telsarix.v3esandroid.apiserver.remote.array.position;

/**
 * Remote locate (PARAM_TYPE 1): sends the device's last known fix to the server as the feedback
 * of the command PARAM_SEQ, or -1 when there is none. Retried while the server can't be reached.
 */
public class FindLocationWorker extends Worker {

	public FindLocationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@SuppressLint("MissingPermission")
	private Location findLastLocation() {
		LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			} catch (SecurityException | IllegalArgumentException ignored) {
			}
		}
		return best;
	}

	@NonNull
	@Override
	public Result doWork() {
		long controlSeq = getInputData().getLong("PARAM_SEQ", 0);
		Location location = findLastLocation();

		RCReqData req = new RCReqData();
		req.setControlSeq(controlSeq);
		if (location != null) {
			position pos = new position();
			pos.setLatitude(location.getLatitude());
			pos.setLongitude(location.getLongitude());
			req.setPosition(pos);
			req.setResult(0);
		} else {
			req.setResult(-1);
		}
		CommonResData res = (CommonResData) new RemoteApiHelper(getApplicationContext()).requestSyncApiServer(5, req, CommonResData.class);
		if (res == null) {
			return Result.retry();
		}
		ATCommandService.stopIfIdle(getApplicationContext());
		return Result.success();
	}
}
