/*
 * Parcelable value carrying a package name, message, version and an int mode across a binder call;
 * its builder requires all three strings to be set.
 */
package com.telsarix.enginesdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class ReportData implements Parcelable {

    public final String packageName;
    public final String message;
    public final String version;
    /**
     * Unlike the other fields, mode stays mutable through setMode.
     */
    public int mode;

    private ReportData(String packageName, String message, String version, int mode) {
        this.packageName = packageName;
        this.message = message;
        this.version = version;
        this.mode = mode;
    }

    public void setMode(int mode) { this.mode = mode;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(message);
        dest.writeString(version);
        dest.writeInt(mode);
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one without the other garbles
     * every field after the change.
     */
    private ReportData(Parcel parcel) {
        packageName = parcel.readString();
        message = parcel.readString();
        version = parcel.readString();
        mode = parcel.readInt();
    }

    public static final Parcelable.Creator<ReportData> CREATOR = new Creator<ReportData>() {
        @Override
        public ReportData createFromParcel(Parcel source) {
            return new ReportData(source);
        }

        @Override
        public ReportData[] newArray(int size) {
            return new ReportData[size];
        }
    };

    public static final class ReportDataBuilder {
        public String packageName;
        public String message;
        public String version;
        public int mode;

        /**
         * Throws if any string is null; mode is not checked and stays 0 when never set.
         */
        public ReportData build() {
            if (packageName == null || message == null || version == null ) {
                throw new IllegalStateException("Insufficient Report Data Properties");
            }

            return new ReportData(packageName, message, version, mode);
        }

        public ReportDataBuilder setMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        public ReportDataBuilder setPackageName(@NonNull String packageName) {
            this.packageName = packageName;
            return this;
        }

        public ReportDataBuilder setMode(@NonNull int mode) {
            this.mode = mode;
            return this;
        }

        public ReportDataBuilder setVersion(@NonNull String version) {
            this.version = version;
            return this;
        }
    }
}
