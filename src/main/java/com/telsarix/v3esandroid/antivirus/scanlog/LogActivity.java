package com.telsarix.v3esandroid.antivirus.scanlog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3esandroid.database.DatabaseRepository;
import com.telsarix.v3osandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.antivirus.db.AvEventLog;
import app.antivirus.db.BaseEntity;
import app.antivirus.db.ScanLog;

/**
 * Lists the scan logs with {@link LogItemView}, newest first. The "logmode" extra picks the
 * logs as ScanLogWriter.countLogs counts them: 0 detections and weak points, 1 finished scans
 * and updates, any other value both.
 */
public class LogActivity extends AppCompatActivity {

	public static final String EXTRA_LOG_MODE = "logmode";

	protected List<BaseEntity> logs = new ArrayList<BaseEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanlog);

		loadLogs(getIntent().getIntExtra(EXTRA_LOG_MODE, 0));

		ListView list = (ListView) findViewById(R.id.lvLog);
		list.setEmptyView(findViewById(R.id.tvLogEmpty));
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return logs.size();
			}

			@Override
			public Object getItem(int position) {
				return logs.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LogItemView item = convertView instanceof LogItemView ? (LogItemView) convertView
						: new LogItemView(LogActivity.this);
				item.setLog(logs.get(position));
				return item;
			}
		});
	}

	protected void loadLogs(int mode) {
		DatabaseRepository repository = new DatabaseRepository();
		if (mode != 1) {
			logs.addAll(repository.getScanLogsLimited());
		}
		if (mode != 0) {
			logs.addAll(repository.getEventLogsLimited());
		}
		Collections.sort(logs, new Comparator<BaseEntity>() {
			@Override
			public int compare(BaseEntity a, BaseEntity b) {
				return Long.compare(utcOf(b), utcOf(a));
			}
		});
	}

	private static long utcOf(BaseEntity log) {
		Long utc = log instanceof ScanLog ? ((ScanLog) log).getUtc() : ((AvEventLog) log).getUtc();
		return utc == null ? 0 : utc;
	}
}
