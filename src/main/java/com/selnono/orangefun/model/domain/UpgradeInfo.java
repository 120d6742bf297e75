/*
 * Upgrade details such as version, name, memo and download URL, all kept as strings, passed
 * between components as a Parcelable.
 */
package com.selnono.orangefun.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class UpgradeInfo implements Parcelable {
    public String codeApp;
    public String iosFlagUpdate;
    public String flagUpdate;
    public String memoApp;
    public String nameApp;
    public String urlApp;
    public String verApp;
    public String verName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written and read in the same fixed order. A new field must be added at the
        // same position in both this list and the Parcel constructor.
        dest.writeString(this.codeApp);
        dest.writeString(this.flagUpdate);
        dest.writeString(this.memoApp);
        dest.writeString(this.nameApp);
        dest.writeString(this.urlApp);
        dest.writeString(this.verApp);
        dest.writeString(this.verName);
    }

    public UpgradeInfo() {
    }

    protected UpgradeInfo(Parcel in) {
        this.codeApp = in.readString();
        this.flagUpdate = in.readString();
        this.memoApp = in.readString();
        this.nameApp = in.readString();
        this.urlApp = in.readString();
        this.verApp = in.readString();
        this.verName = in.readString();
    }

    /**
     * Android uses this to rebuild an UpgradeInfo from a Parcel.
     */
    public static final Parcelable.Creator<UpgradeInfo> CREATOR = new Parcelable.Creator<UpgradeInfo>() {
        @Override
        public UpgradeInfo createFromParcel(Parcel source) {
            return new UpgradeInfo(source);
        }

        @Override
        public UpgradeInfo[] newArray(int size) {
            return new UpgradeInfo[size];
        }
    };
}
