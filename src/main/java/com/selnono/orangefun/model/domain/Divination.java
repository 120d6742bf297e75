/*
 * Two-string value that Android components can pass to each other as a Parcelable.
 */
package com.selnono.orangefun.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Divination implements Parcelable {
    public String guaName;
    public String desc;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: guaName, then desc. writeString
        // accepts null, so both fields may be null.
        dest.writeString(this.guaName);
        dest.writeString(this.desc);
    }

    public Divination() {
    }

    protected Divination(Parcel in) {
        this.guaName = in.readString();
        this.desc = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Divination> CREATOR = new Parcelable.Creator<Divination>() {
        @Override
        public Divination createFromParcel(Parcel source) {
            return new Divination(source);
        }

        @Override
        public Divination[] newArray(int size) {
            return new Divination[size];
        }
    };
}
