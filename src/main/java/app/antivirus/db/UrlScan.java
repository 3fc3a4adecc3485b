/*
 * Defines a Room entity for table tbl_urlscan that holds a URL, its time, a type and an int
 * result, using upper-case column names. New objects default to TYPE_20. Room builds rows through
 * the no-arg constructor, because the constructor that takes a type is ignored by Room.
 */
package app.antivirus.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "tbl_urlscan")
public class UrlScan {

	public static final int TYPE_0 = 0;
	public static final int TYPE_1 = 1;
	public static final int TYPE_10 = 10;
	public static final int TYPE_11 = 11;

	public static final int TYPE_20 = 20;
	public static final int TYPE_21 = 21;

	/**
	 * A value of 0 marks an unsaved row; autoGenerate assigns a new id on insert.
	 */
	@ColumnInfo(name = "ID")
	@PrimaryKey(autoGenerate = true)
	private long id = 0;

	@ColumnInfo(name = "URL")
	private String url = null;

	@ColumnInfo(name = "TIME")
	private long time = 0;

	@ColumnInfo(name = "TYPE")
	private int type = TYPE_20;

	@ColumnInfo(name = "RESULT")
	private int result = 0;

	/**
	 * Not stored by Room, so it starts false on each object Room builds.
	 */
	@Ignore
	private boolean expanded = false;

	public UrlScan() {
	}

	@Ignore
	public UrlScan(int type) {
		setType(type);
	}

	public long getId() {
		return id;
	}

	public int getResult() {
		return result;
	}

	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
