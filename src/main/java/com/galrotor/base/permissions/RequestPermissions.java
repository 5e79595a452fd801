/*
 * Describes one entry of a request batch: the permissions, a request code, the rationale texts and
 * a requesting flag. It moves through a Parcel so it can ride in an Intent extra. Its two public
 * constructors set groupPermissions, which PermissionsManager reads to pick the single-permission
 * or group callback.
 */
package com.galrotor.base.permissions;

import android.os.Parcel;
import android.os.Parcelable;

import com.galrotor.base.common.util.Preconditions;

import java.util.Arrays;

/**
 * 请求权限封装类
 */
public final class RequestPermissions implements Parcelable{

    public final boolean groupPermissions;
    public final String[] permissions;
    public final int     requestCode;
    public final String  rationaleTitle;
    public final String  rationaleDescription;
    /**
     * The only mutable field; it is parcelled and takes part in equals and hashCode, so setting it
     * changes equality and the hash.
     */
    public boolean       requesting;

    public RequestPermissions(int requestCode, String permission, String rationaleTitle, String rationaleDescription) {
        this.groupPermissions = false;
        // Wrapped in a one-element array, which the manager reads at index 0.
        this.permissions = new String[] { permission };
        this.requestCode = requestCode;
        this.rationaleTitle = rationaleTitle;
        this.rationaleDescription = rationaleDescription;
    }

    public RequestPermissions(int requestCode, String[] permissions, String rationaleTitle, String rationaleDescription) {
        this.groupPermissions = true;
        this.requestCode = requestCode;
        // The caller's array is stored as given.
        this.permissions = permissions;
        this.rationaleTitle = rationaleTitle;
        this.rationaleDescription = rationaleDescription;
    }

    public RequestPermissions(Parcel in) {
        // Reads must follow the order of writeToParcel: byte, int, string array, two strings, int.
        groupPermissions = in.readByte() != 0;
        requestCode = in.readInt();
        // Null arrays or strings are rejected here, so only requests with a non-null array, title
        // and description can be read back.
        permissions = Preconditions.checkNotNull(in.createStringArray());
        rationaleTitle = Preconditions.checkNotNull(in.readString());
        rationaleDescription = Preconditions.checkNotNull(in.readString());
        requesting = in.readInt()==1;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte)(groupPermissions ? 1 : 0));
        dest.writeInt(requestCode);
        dest.writeStringArray(permissions);
        dest.writeString(rationaleTitle);
        dest.writeString(rationaleDescription);
        dest.writeInt(requesting?1:0);
    }


    @Override public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj == null || getClass() != obj.getClass()) return false;

        RequestPermissions that = (RequestPermissions)obj;
        if(groupPermissions != that.groupPermissions) return false;
        if(requestCode != that.requestCode) return false;
        if(requesting != that.requesting) return false;
        if(!Arrays.equals(permissions,that.permissions)) return false;
        // Calls equals on the title and description directly, assuming both are non-null as the
        // Parcel constructor requires.
        if(!rationaleTitle.equals(that.rationaleTitle)) return false;
        return rationaleDescription.equals(that.rationaleDescription);

    }

    @Override public int hashCode() {
        int result = (groupPermissions?1:0);
        result = 31 * result + requestCode;
        result = 31 * result + Arrays.hashCode(permissions);
        result = 31 * result + rationaleTitle.hashCode();
        result = 31 * result + rationaleDescription.hashCode();
        result = 31 * result + (requesting?1:0);
        return result;
    }

    @Override public String toString() {
        return "RequestPermissions{" + "isGroupPermissions=" + groupPermissions + ", requestCode=" + requestCode +
                ", permissions=" + Arrays.toString(permissions) + ", rationaleTitle='" + rationaleTitle + '\'' +
                ", rationaleDescription='" + rationaleDescription + '\'' + ", requesting='" + requesting + '\'' + '}';
    }

    /**
     * Used by Android to rebuild instances and arrays when unparcelling, such as the permissions
     * list in the Intent.
     */
    public static final Creator<RequestPermissions> CREATOR = new Creator<RequestPermissions>() {

        @Override
        public RequestPermissions createFromParcel(Parcel source) {
            return new RequestPermissions(source);
        }

        @Override
        public RequestPermissions[] newArray(int size) {
            return new RequestPermissions[size];
        }
    };
}
