/*
 * Defines a Room entity that stores one event record per row in tbl_av_eventlog, with counters, a
 * result code and two general-purpose sub columns. The constructor stamps the creation time in
 * milliseconds and marks the object active through the inherited status field, which Room does not
 * persist. Several setters with domain names write into the same sub_text or sub_integer column,
 * so a row holds only one of those values at a time and the last call wins.
 */
package app.antivirus.db;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import androidx.annotation.NonNull;

@Entity(tableName = "tbl_av_eventlog")
public class AvEventLog extends BaseEntity {
	
	/**
	 * These event constants are plain int values; setEventType accepts any int and nothing in this
	 * class checks eventType against them.
	 */
	public static final int EVENT_MINUS_1 = -1;
	public static final int EVENT_MINUS_2 = -2;
	public static final int EVENT_MINUS_3 = -3;
	public static final int EVENT_MINUS_4 = -4;
    public static final int EVENT_MINUS_5 = -5;
	public static final int EVENT_MINUS_6 = -6;
	public static final int EVENT_MINUS_7 = -7;
	public static final int EVENT_MINUS_8 = -8;
	public static final int EVENT_MINUS_9 = -9;
    public static final int EVENT_ZERO = 0;
    public static final int EVENT_ONE = 1;
	
	/**
	 * Non-null column starting as an empty string; setTime also requires a non-null argument to
	 * keep this rule.
	 */
	@NonNull
	@ColumnInfo(name = "time")
    private String time = "";
	
	/**
	 * The 0 default is replaced in the constructor by System.currentTimeMillis(), so a new record
	 * carries its creation time unless setUtc overwrites it.
	 */
	@ColumnInfo(name = "utc")
    private Long utc = 0l;
	
	/**
	 * Defaults to -1, the same value as EVENT_MINUS_1, for a record whose type is never set.
	 */
	@ColumnInfo(name = "event_type")
    private int eventType = -1;
	
	/**
	 * Nullable with no default, so getResultCode returns null until a value is set; subInteger
	 * behaves the same way.
	 */
	@ColumnInfo(name = "result_code")
    private Integer resultCode;
	
	/**
	 * Counters start at 0 but are boxed Integers, so passing null to a setter stores null and
	 * callers unboxing a getter result can fail.
	 */
	@ColumnInfo(name = "scanned_count")
    private Integer scannedCount = 0;
	
	@ColumnInfo(name = "infected_count")
    private Integer infectedCount = 0;

    @ColumnInfo(name = "weak_count")
    private Integer weakCount = 0;

    @ColumnInfo(name = "removed_count")
    private Integer removedCount = 0;

    @ColumnInfo(name = "cured_count")
    private Integer curedCount = 0;
	
	@ColumnInfo(name = "sub_text")
    private String subText = "";
	
	@ColumnInfo(name = "sub_integer")
    private Integer subInteger;
	
	/**
	 * Stays null until Room's autoGenerate assigns a key on insert; a null boxed key is treated as
	 * not set.
	 */
	@PrimaryKey(autoGenerate = true)
	@ColumnInfo(name = "id")
    private Long id;
	
	public AvEventLog() {
		super();
		this.utc = System.currentTimeMillis();
		// Replaces the inherited default STATUS_DEFAULT (3) with STATUS_ACTIVE (1) for every new
		// event object.
		this.status = STATUS_ACTIVE;
	}

	public void setSubText(String subText) {
		this.subText = subText;
	}

	public void setTime(@NonNull String time) {
		this.time = time;
	}

	public void setUtc(Long utc) {
		this.utc = utc;
	}

	public void setWeakCount(Integer weakCount) {
		this.weakCount = weakCount;
	}

	public Integer getCuredCount() {
		return curedCount;
	}

	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so either case displays as "-".
	 */
	public String getSubTextOrDash() {
		String subText = getSubText();
		return TextUtils.isEmpty(subText)? "-": subText;
	}

	public int getEventType() {
		return eventType;
	}

	public Long getId() {
		return id;
	}

	public Integer getInfectedCount() {
		return infectedCount;
	}

	public String getSubTextValue() {
		return getSubText();
	}

	public Integer getRemovedCount() {
		return removedCount;
	}

	public Integer getResultCode() {
		return resultCode;
	}

	public Integer getScannedCount() {
		return scannedCount;
	}

	public Integer getSubInteger() {
		return subInteger;
	}

	public Integer getSubIntegerValue() {
		return getSubInteger();
	}

	public String getSubText() {
		return subText;
	}

	public String getTime() {
		return time;
	}

	public Long getUtc() {
		return utc;
	}

	public Integer getWeakCount() {
		return weakCount;
	}

	public void setCuredCount(Integer curedCount) {
		this.curedCount = curedCount;
	}

	/**
	 * Stores the version in sub_text, the same column that setPackageName and setSubText write.
	 */
	public void setEngineVersion(String version) {
		setSubText(version);
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setInfectedCount(Integer infectedCount) {
		this.infectedCount = infectedCount;
	}

	public void setPackageName(String pkgName) {
		setSubText(pkgName);
	}

	public void setRemovedCount(Integer removedCount) {
		this.removedCount = removedCount;
	}

	public void setResultCode(Integer resultCode) {
		this.resultCode = resultCode;
	}

	public void setScannedCount(Integer scannedCount) {
		this.scannedCount = scannedCount;
	}

	public void setSubInteger(Integer subInteger) {
		this.subInteger = subInteger;
	}

	/**
	 * Stores the threat status in the shared sub_integer column through setSubInteger.
	 */
	public void setSubStatus(Integer threatStatus) {
		setSubInteger(threatStatus);
	}
}
