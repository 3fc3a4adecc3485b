/*
 * Defines a Room entity for table tbl_card whose rows hold a category, type, kind, state and weak
 * point as ints, package name, path and result strings, and two timestamps. Unlike the event and
 * scan log entities it does not extend BaseEntity and uses primitive long and int columns, so
 * numeric columns are never null and default to 0. The expanded flag is display state that Room
 * ignores, so it is false again on every freshly built object.
 */
package app.antivirus.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "tbl_card")
public class CardRecord {
	
    /**
     * The OP, MODE, FLAG and CODE constants are plain int values; every setter here accepts any
     * int and none of them checks against these constants.
     */
    public static final int OP_100 = 100;
    public static final int OP_101 = 101;
    public static final int OP_102 = 102;
    public static final int OP_103 = 103;
    public static final int OP_109 = 109;
    public static final int OP_110 = 110;
    public static final int OP_111 = 111;
    public static final int OP_112 = 112;
    public static final int OP_203 = 203;
    public static final int OP_801 = 801;
    public static final int OP_901 = 901;

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;

    /**
     * Each FLAG is a distinct single bit, so they combine with bitwise OR and test with AND; for
     * example FLAG_1 | FLAG_4 is 5, and 5 & FLAG_4 is nonzero while 5 & FLAG_2 is 0.
     */
    public static final int FLAG_1 = 0x1;
    public static final int FLAG_2 = 0x2;
    public static final int FLAG_4 = 0x4;
    public static final int FLAG_8 = 0x8;

    /**
     * CODE_A to CODE_E share the values 100 to 104 with CODE_J to CODE_N, so a plain int
     * comparison cannot tell the two groups apart and a switch cannot list matching names from
     * both groups. CODE_I jumps to 110, skipping 108 and 109.
     */
    public static final int CODE_A = 100;
    public static final int CODE_B = 101;
    public static final int CODE_C = 102;
    public static final int CODE_D = 103;
    public static final int CODE_E = 104;
	public static final int CODE_F = 105;
	public static final int CODE_G = 106;
	public static final int CODE_H = 107;
	public static final int CODE_I = 110;

	public static final int CODE_J = 100;
	public static final int CODE_K = 101;
	public static final int CODE_L = 102;
	public static final int CODE_M = 103;
	public static final int CODE_N = 104;

	/**
	 * Primitive key: with autoGenerate, Room treats 0 as unset and assigns a new id on insert.
	 */
	@ColumnInfo(name = "id")
	@PrimaryKey(autoGenerate = true)
    private long id;

    @ColumnInfo(name = "category")
    private int category = 0;

    @ColumnInfo(name = "utc")
    private long utc = 0;

    @ColumnInfo(name = "type")
    private int type = 0;

    @ColumnInfo(name = "kind")
    private int kind = 0;

    @ColumnInfo(name = "state")
    private int state = 0;

    @ColumnInfo(name = "weak_point")
    private int weakPoint = 0;

    @ColumnInfo(name = "last_time")
    private long lastTime = 0;

    /**
     * The three string columns default to null and carry no non-null rule, so their getters may
     * return null.
     */
    @ColumnInfo(name = "package_name")
    private String packageName = null;

    @ColumnInfo(name = "path")
    private String path = null;

    @ColumnInfo(name = "result")
    private String result = null;

	/**
	 * Not stored by Room, so it starts false on each object Room builds.
	 */
	@Ignore
	private boolean expanded = false;

    public int getCategory() {
        return category;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public long getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public String getResult() {
        return result;
    }

    public int getState() {
        return state;
    }

    public long getUtc() {
        return utc;
    }

    public int getType() {
        return type;
    }

    public int getWeakPoint() {
        return weakPoint;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWeakPoint(int weakPoint) {
        this.weakPoint = weakPoint;
    }
}
