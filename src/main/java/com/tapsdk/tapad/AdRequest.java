/*
 * Immutable ad request made through Builder. Each build, and each snapshotForLoadAttempt copy,
 * gets a fresh random UUID as its requestId and keeps all other fields. It is Parcelable:
 * writeToParcel writes the fields in a fixed order ending with requestId, and the Parcel
 * constructor reads them back in the same order, so an unparcelled request keeps its id.
 */
package com.tapsdk.tapad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * One ad request: the space (ad slot) to fill and what the media passes along. Each load works on
 * a snapshot with its own request id.
 */
public class AdRequest implements Parcelable {
    public final String requestId;
    public final long spaceId;
    public final String query;
    public final long minaId;
    public final String extra1;
    public final String userId;
    public final String rewardName;
    public final int rewardAmount;
    public final int expressViewAcceptedWidth;
    public final int expressViewAcceptedHeight;
    public final boolean fromChangeAd;
    public final int changeAdTimes;

    /**
     * The only path to an instance; it copies the builder's values, so later changes to the
     * builder do not affect the request.
     */
    private AdRequest(Builder b, String requestId) {
        this.requestId = requestId;
        this.spaceId = b.spaceId;
        this.query = b.query;
        this.minaId = b.minaId;
        this.extra1 = b.extra1;
        this.userId = b.userId;
        this.rewardName = b.rewardName;
        this.rewardAmount = b.rewardAmount;
        this.expressViewAcceptedWidth = b.expressViewAcceptedWidth;
        this.expressViewAcceptedHeight = b.expressViewAcceptedHeight;
        this.fromChangeAd = b.fromChangeAd;
        this.changeAdTimes = b.changeAdTimes;
    }

    /** The same request under a new request id, for one load attempt. */
    public AdRequest snapshotForLoadAttempt() {
        // Two snapshots of one request share every field but differ in requestId, because each
        // draws a new random UUID.
        return new AdRequest(toBuilder(), UUID.randomUUID().toString());
    }

    /**
     * Copies everything except requestId, which the caller supplies.
     */
    private Builder toBuilder() {
        return new Builder().withSpaceId(spaceId).withQuery(query).withMinaId(minaId).withExtra1(extra1)
                .withUserId(userId).withRewardName(rewardName).withRewardAmount(rewardAmount)
                .withExpressViewAcceptedSize(expressViewAcceptedWidth, expressViewAcceptedHeight)
                .withFromChangeAd(fromChangeAd).withChangeAdTimes(changeAdTimes);
    }

    protected AdRequest(Parcel in) {
        // Relies on Java evaluating arguments left to right: the builder chain consumes the fields
        // first, then readString takes requestId, matching the write order. Width is read before
        // height for the same reason.
        this(new Builder().withSpaceId(in.readLong()).withQuery(in.readString()).withMinaId(in.readLong())
                .withExtra1(in.readString()).withUserId(in.readString()).withRewardName(in.readString())
                .withRewardAmount(in.readInt()).withExpressViewAcceptedSize(in.readInt(), in.readInt())
                .withFromChangeAd(in.readInt() == 1).withChangeAdTimes(in.readInt()), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(spaceId);
        dest.writeString(query);
        dest.writeLong(minaId);
        dest.writeString(extra1);
        dest.writeString(userId);
        dest.writeString(rewardName);
        dest.writeInt(rewardAmount);
        dest.writeInt(expressViewAcceptedWidth);
        dest.writeInt(expressViewAcceptedHeight);
        // Written as 1 or 0; the reader treats only 1 as true.
        dest.writeInt(fromChangeAd ? 1 : 0);
        dest.writeInt(changeAdTimes);
        // Written last so that it is read last, after the builder chain.
        dest.writeString(requestId);
    }

    @Override
    public int describeContents() {
        // Nothing special such as file descriptors is inside, so there are no content flags.
        return 0;
    }

    public static final Creator<AdRequest> CREATOR = new Creator<AdRequest>() {
        @Override
        public AdRequest createFromParcel(Parcel in) {
            return new AdRequest(in);
        }

        @Override
        public AdRequest[] newArray(int size) {
            return new AdRequest[size];
        }
    };

    /** Marker of the objects that answer a request's ad events. */
    public interface Callback {
    }

    /**
     * Unset fields stay at Java defaults: 0 for ids, counts and sizes, null for strings, false for
     * fromChangeAd.
     */
    public static final class Builder {
        long spaceId;
        String query;
        long minaId;
        String extra1;
        String userId;
        String rewardName;
        int rewardAmount;
        int expressViewAcceptedWidth;
        int expressViewAcceptedHeight;
        boolean fromChangeAd;
        int changeAdTimes;

        public Builder withSpaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder withQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder withMinaId(long minaId) {
            this.minaId = minaId;
            return this;
        }

        public Builder withExtra1(String extra1) {
            this.extra1 = extra1;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder withRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder withRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        /**
         * Width and height are always set together, as one accepted size.
         */
        public Builder withExpressViewAcceptedSize(int width, int height) {
            this.expressViewAcceptedWidth = width;
            this.expressViewAcceptedHeight = height;
            return this;
        }

        public Builder withFromChangeAd(boolean fromChangeAd) {
            this.fromChangeAd = fromChangeAd;
            return this;
        }

        public Builder withChangeAdTimes(int changeAdTimes) {
            this.changeAdTimes = changeAdTimes;
            return this;
        }

        public AdRequest build() {
            // Every call makes a new id, so building twice gives two requests that differ only in
            // requestId.
            return new AdRequest(this, UUID.randomUUID().toString());
        }
    }
}
