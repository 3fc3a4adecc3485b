package appentry;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One launcher app of the app-lock list: package, launcher activity, labels (current, en, ko,
 * ja), version, icon, the server's appSeq and the packages grouped with it.
 */
public class AppEntry {
    private String packageName;
    private String className;
    private String label;
    private String labelEn;
    private String labelKo;
    private String labelJa;
    private String versionName;
    private Bitmap icon;
    private Integer seq;
    private final ArrayList<AppEntry> related = new ArrayList<>();

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabelEn() {
        return labelEn;
    }

    public void setLabelEn(String labelEn) {
        this.labelEn = labelEn;
    }

    public String getLabelKo() {
        return labelKo;
    }

    public void setLabelKo(String labelKo) {
        this.labelKo = labelKo;
    }

    public String getLabelJa() {
        return labelJa;
    }

    public void setLabelJa(String labelJa) {
        this.labelJa = labelJa;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public ArrayList<AppEntry> getRelated() {
        return related;
    }

    public void addRelated(AppEntry entry) {
        related.add(entry);
    }
}
