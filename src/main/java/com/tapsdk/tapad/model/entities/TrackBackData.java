/*
 * Carries an ad's origin ids as an immutable, parcelable value so they can cross Android component
 * boundaries. The parcel constructor and writeToParcel must agree on field order.
 */
package com.tapsdk.tapad.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where an ad came from: the space it was requested for, the bid's request id and the request's
 * uuid. Reports about the ad carry these back.
 */
public class TrackBackData implements Parcelable {
    public final long spaceId;
    public final String requestId;
    public final String reqUuid;

    public TrackBackData(long spaceId, String requestId, String reqUuid) {
        this.spaceId = spaceId;
        this.requestId = requestId;
        this.reqUuid = reqUuid;
    }

    /**
     * Reads fields in the order writeToParcel writes them: the long spaceId, then requestId, then
     * reqUuid. Reordering either side would swap the two strings without raising any error.
     */
    protected TrackBackData(Parcel in) {
        this(in.readLong(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(spaceId);
        dest.writeString(requestId);
        dest.writeString(reqUuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a parcel.
     */
    public static final Creator<TrackBackData> CREATOR = new Creator<TrackBackData>() {
        @Override
        public TrackBackData createFromParcel(Parcel in) {
            return new TrackBackData(in);
        }

        @Override
        public TrackBackData[] newArray(int size) {
            return new TrackBackData[size];
        }
    };
}
