package app.antivirus.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One browser of the web-filter list: its label, package and whether filtering applies to it
 * ("Y"/"N").
 */
@Entity(tableName = "webfilter_browser")
public class BrowserItem {

	@ColumnInfo(name = "id")
	@PrimaryKey(autoGenerate = true)
	private long id = 0;

	@ColumnInfo(name = "app_name")
	private String label = null;

	@ColumnInfo(name = "package_name")
	private String packageName = null;

	@ColumnInfo(name = "apply_yn")
	private String applyYn = null;

	public long getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getApplyYn() {
		return applyYn;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setApplyYn(String applyYn) {
		this.applyYn = applyYn;
	}
}
