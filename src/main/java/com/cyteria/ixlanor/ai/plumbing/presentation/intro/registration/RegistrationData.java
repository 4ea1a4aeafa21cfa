/*
 * Holds one registration record, with name, email, place of purchase, consent flag, time stamp and
 * advertising id. The record can cross Android component boundaries as a Parcelable and be mapped
 * by Gson to the JSON keys named in the annotations. writeToParcel and CREATOR must list the
 * fields in the same order, because a parcel carries no field names. equals and hashCode both
 * cover all six fields.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class RegistrationData implements Parcelable {

    @SerializedName("fullName")
    String fullName;
    @SerializedName("email")
    String email;
    @SerializedName("placeOfPurchase")
    String placeOfPurchase;
    /**
     * Boxed, so it can be null in memory or in JSON, but a parcel round trip turns null into
     * false.
     */
    @SerializedName("allowInfoUsage")
    Boolean allowInfoUsage;
    @SerializedName("timeStamp")
    long timeStamp;
    @SerializedName("advertisingId")
    String advertisingId;

    public static final Creator<RegistrationData> CREATOR = new Creator<RegistrationData>() {
        @Override
        public RegistrationData createFromParcel(Parcel in) {

            // Uses the implicit no-argument constructor, then reads fields in exactly the order
            // writeToParcel wrote them; reordering either side would shift every later value.
            final RegistrationData data = new RegistrationData();

            data.fullName = in.readString();
            data.email = in.readString();
            data.placeOfPurchase = in.readString();
            data.allowInfoUsage = in.readByte() != 0;
            data.timeStamp = in.readLong();
            data.advertisingId = in.readString();
            return data;
        }

        @Override
        public RegistrationData[] newArray(int size) {
            return new RegistrationData[size];
        }
    };

    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || RegistrationData.class != obj.getClass()) return false;
        final RegistrationData that = (RegistrationData) obj;
        // Any one differing field yields false, and only a match on all six yields true; for
        // example, two records that differ only in timeStamp 1 versus 2 are unequal.
        return this.timeStamp != that.timeStamp ||
                !Objects.equals(this.fullName, that.fullName) ||
                !Objects.equals(this.email, that.email) ||
                !Objects.equals(this.placeOfPurchase, that.placeOfPurchase) ||
                !Objects.equals(this.allowInfoUsage, that.allowInfoUsage) ||
                !Objects.equals(this.advertisingId, that.advertisingId) ? false : true;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal records always produce equal
        // hashes.
        return Objects.hash(fullName, email, placeOfPurchase, allowInfoUsage, timeStamp, advertisingId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fullName);
        dest.writeString(email);
        dest.writeString(placeOfPurchase);
        // The Boolean is written as a single byte: 1 for true, 0 for false or null.
        dest.writeByte((byte) (Boolean.TRUE.equals(allowInfoUsage) ? 1 : 0));
        dest.writeLong(timeStamp);
        dest.writeString(advertisingId);
    }
}
