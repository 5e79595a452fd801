/*
 * Holds one header template for monitor URL requests and can be passed between Android components
 * as a Parcelable. Both public constructors copy the values into a fresh ArrayList, so later
 * changes to the caller's list do not reach the header.
 */
package com.tapsdk.tapad.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A header template for a monitor URL request: name and candidate values; UrlUtils.toHeaderMap
 * reads type to choose how a value is picked.
 */
public class DynamicHeader implements Parcelable {
    public final String name;
    public final int type;
    public final List<String> values;

    public DynamicHeader(TapAdResp.DynamicHeader header) {
        this.name = header.getName();
        this.type = header.getType();
        this.values = new ArrayList<>(header.getValuesList());
    }

    /** A header a runtime ad gives: mode (type), name and values. */
    public DynamicHeader(int type, String name, List<String> values) {
        this.name = name;
        this.type = type;
        this.values = new ArrayList<>(values);
    }

    /**
     * Must read name, type and values in exactly the order writeToParcel writes them; reordering
     * either side shifts every field that follows.
     */
    protected DynamicHeader(Parcel in) {
        this.name = in.readString();
        this.type = in.readInt();
        this.values = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeStringList(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicHeader> CREATOR = new Creator<DynamicHeader>() {
        @Override
        public DynamicHeader createFromParcel(Parcel in) {
            return new DynamicHeader(in);
        }

        @Override
        public DynamicHeader[] newArray(int size) {
            return new DynamicHeader[size];
        }
    };
}
