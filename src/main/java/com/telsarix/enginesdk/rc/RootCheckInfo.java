package com.telsarix.enginesdk.rc;

/**
 * One root/tamper check finding, filled by the root-check engine: the rule id, its description,
 * the category flag, the sub-category and extra detail. A code of 0 means nothing was found.
 */
public class RootCheckInfo {
    int code;
    String name;
    int category;
    int subCategory;
    String detail;

    public RootCheckInfo() {
    }

    public RootCheckInfo(int code, String name, int category, int subCategory, String detail) {
        this.code = code;
        this.name = name;
        this.category = category;
        this.subCategory = subCategory;
        this.detail = detail;
    }

    public int getRuleId() {
        return code;
    }

    public String getDescription() {
        return name;
    }

    public int getFlagValue() {
        return category;
    }

    public int getDetails() {
        return subCategory;
    }

    public String getExtraInfo() {
        return detail;
    }

    public int getRootState() {
        return code;
    }
}
