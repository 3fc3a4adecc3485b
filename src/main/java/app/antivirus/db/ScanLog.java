/*
 * Defines a Room entity for table tbl_av_scanlog where each row records one scan finding: scan
 * type, malware name and file, level, status, package name and engine version, plus a time string
 * and a millisecond timestamp. The constructor stamps the current time and sets the inherited,
 * non-persisted status to STATUS_NONE, whereas AvEventLog starts as STATUS_ACTIVE.
 */
package app.antivirus.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import androidx.annotation.NonNull;

@Entity(tableName = "tbl_av_scanlog")
public class ScanLog extends BaseEntity {

    /**
     * scanType defaults to -1, which matches none of SCAN_0 to SCAN_9; setScanType accepts any
     * int.
     */
    public static final int SCAN_0 = 0;
    public static final int SCAN_1 = 1;
    public static final int SCAN_2 = 2;
    public static final int SCAN_3 = 3;
    public static final int SCAN_4 = 4;
    public static final int SCAN_5 = 5;
    public static final int SCAN_6 = 6;
    public static final int SCAN_7 = 7;
    public static final int SCAN_8 = 8;
    public static final int SCAN_9 = 9;

    /**
     * Plain int values from 15 to 19; no method in this class checks a field against them.
     */
    public static final int SCAN_CODE_15 = 15;
    public static final int SCAN_CODE_16 = 16;
    public static final int SCAN_CODE_17 = 17;
    public static final int SCAN_CODE_18 = 18;
    public static final int SCAN_CODE_19 = 19;

    /**
     * Levels run from -1 to 2, but malLevel is a nullable Integer, so a row may also carry no
     * level at all.
     */
    public static final int SCAN_LEVEL_NEG1 = -1;
    public static final int SCAN_LEVEL_0 = 0;
    public static final int SCAN_LEVEL_1 = 1;
    public static final int SCAN_LEVEL_2 = 2;
	
	@ColumnInfo(name = "time")
    private @NonNull String time = "";
	
	@ColumnInfo(name = "utc")
    private Long utc = 0l;
	
	@ColumnInfo(name = "scan_type")
    private int scanType = -1;
	
	/**
	 * malName and malFile are non-null columns starting empty, and their setters require non-null
	 * arguments.
	 */
	@ColumnInfo(name = "mal_name")
    private @NonNull String malName = "";
	
	@ColumnInfo(name = "mal_file")
    private @NonNull String malFile = "";
	
	/**
	 * malLevel and malStatus have no default and stay null until set.
	 */
	@ColumnInfo(name = "mal_level")
    private Integer malLevel;
	
	@ColumnInfo(name = "mal_status")
    private Integer malStatus;
	
	/**
	 * Null until Room's autoGenerate assigns a key on insert.
	 */
	@PrimaryKey(autoGenerate = true)
	@ColumnInfo(name = "id")
    private Long id;
	
	/**
	 * packageName and engineVersion start as "" but have no non-null rule, so their setters can
	 * store null.
	 */
	@ColumnInfo(name = "package_name")
    private String packageName = "";
	
	@ColumnInfo(name = "engine_version")
    private String engineVersion = "";
	
	public ScanLog() {
		super();
		this.utc = System.currentTimeMillis();
		// Replaces the inherited STATUS_DEFAULT (3) with STATUS_NONE (0).
		this.status = STATUS_NONE;
	}

	public Integer getMalLevel() {
		return malLevel;
	}

	public String getMalName() {
		return malName;
	}

	public String getEngineVersion() {
		return engineVersion;
	}

	public Long getId() {
		return id;
	}

	public int getScanType() {
		return scanType;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getMalFile() {
		return malFile;
	}

	public Integer getMalStatus() {
		return malStatus;
	}

	public String getTime() {
		return time;
	}

	public Long getUtc() {
		return utc;
	}

	public void setMalLevel(Integer malLevel) {
		this.malLevel = malLevel;
	}

	public void setMalName(@NonNull String malName) {
		this.malName = malName;
	}

	public void setEngineVersion(String engineVersion) {
		this.engineVersion = engineVersion;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setScanType(int scanType) {
		this.scanType = scanType;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setMalFile(@NonNull String malFile) {
		this.malFile = malFile;
	}

	public void setMalStatus(Integer malStatus) {
		this.malStatus = malStatus;
	}

	public void setTime(@NonNull String time) {
		this.time = time;
	}

	public void setUtc(Long utc) {
		this.utc = utc;
	}
}
