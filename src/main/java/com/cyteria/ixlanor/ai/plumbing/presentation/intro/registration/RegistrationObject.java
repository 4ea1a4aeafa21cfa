/*
 * Holds one user's registration details as a Parcelable for passing between Android components,
 * and as a Gson-mapped object. The SerializedName keys set the JSON field names. The parcel read
 * order in the private constructor must mirror writeToParcel field by field, because Parcel values
 * carry no names. Several constructors fill it from a full set of values, a stored registration,
 * or an account record holding only an email.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;
import app.auth.ui.EmailData;

public class RegistrationObject implements Parcelable {

	@SerializedName("fullName")
	String _fullName;

	@SerializedName("contactEmail")
	String _email;

	@SerializedName("placeOfPurchase")
	String _placeOfPurchase;

	@SerializedName("allowInfoUsage")
	Boolean _allowInfoUsage;

	@SerializedName("timeStamp")
	long _timeStamp;

	@SerializedName("advertisingId")
	String _advertisingId;

	@SerializedName("legacyRegistrationTimestamp")
	long _legacyRegistrationTimestamp;

	@SerializedName("location")
	Location2 _location;

	public RegistrationObject() {
	}

	/**
	 * A null allowInfoUsage is stored as false, so this constructor never leaves the flag null.
	 */
	public RegistrationObject(String fullName, String email, String placeOfPurchase, Boolean allowInfoUsage,
		long timestamp, String advertisingId, Location2 location) {
		this._fullName = fullName;
		this._email = email;
		this._placeOfPurchase = placeOfPurchase;
		this._allowInfoUsage = allowInfoUsage != null ? allowInfoUsage : false;
		this._timeStamp = timestamp;
		this._advertisingId = advertisingId;
		this._location = location;
	}

	/**
	 * Copies the stored registration but not location or legacy timestamp, which stay null and 0
	 * until set.
	 */
	public RegistrationObject(RegistrationData registrationObject) {
		this._fullName = registrationObject.fullName;
		this._email = registrationObject.email;
		this._placeOfPurchase = registrationObject.placeOfPurchase;
		this._allowInfoUsage = registrationObject.allowInfoUsage != null
				? registrationObject.allowInfoUsage : false;
		this._timeStamp = registrationObject.timeStamp;
		this._advertisingId = registrationObject.advertisingId;
	}

	/**
	 * Only the email is taken from the account record; every other field keeps its default.
	 */
	public RegistrationObject(EmailData aCreateAccountData) {
		this._email = aCreateAccountData.email;
	}

	/**
	 * Public entry used by CREATOR; the int argument is unused and only separates this signature
	 * from the private Parcel constructor.
	 */
	public RegistrationObject(Parcel in, int ignored) {
		this(in);
	}

	private RegistrationObject(Parcel in) {
		this._fullName = in.readString();
		this._email = in.readString();
		this._placeOfPurchase = in.readString();
		// Any nonzero byte reads back as true, so a flag written as null comes back as false, not
		// null.
		this._allowInfoUsage = (in.readByte() != 0);
		this._timeStamp = in.readLong();
		this._advertisingId = in.readString();
		this._legacyRegistrationTimestamp = in.readLong();
		// Location is read with its own class loader, matching writeParcelable. A null location
		// written by writeToParcel reads back as null.
		this._location = in.readParcelable(Location2.class.getClassLoader());
	}

	public static final Creator<RegistrationObject> CREATOR = new Creator<RegistrationObject>() {
		@Override
		public RegistrationObject createFromParcel(Parcel in) {
			return new RegistrationObject(in, 0);
		}

		@Override
		public RegistrationObject[] newArray(int size) {
			return new RegistrationObject[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getEmail() {
		return _email;
	}

	public String getFullName() {
		return _fullName;
	}

	public Location2 getLocation() {
		return _location;
	}

	public String getPlaceOfPurchase() {
		return _placeOfPurchase;
	}

	public void setAdvertisingId(String advertisingId) {
		_advertisingId = advertisingId;
	}

	public void setEmail(String email) {
		_email = email;
	}

	public void setFullName(String fullName) {
		_fullName = fullName;
	}

	public void setLegacyRegistrationTimestamp(long legacyRegistrationTimestamp) {
		_legacyRegistrationTimestamp = legacyRegistrationTimestamp;
	}

	public void setPlaceOfPurchase(String placeOfPurchase) {
		_placeOfPurchase = placeOfPurchase;
	}

	public void setTimeStamp(long timeStamp) {
		_timeStamp = timeStamp;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_fullName);
		dest.writeString(_email);
		dest.writeString(_placeOfPurchase);
		// The Boolean is written as a single byte: 1 for true, 0 for false or null.
		dest.writeByte((byte) (Boolean.TRUE.equals(_allowInfoUsage) ? 1 : 0));
		dest.writeLong(_timeStamp);
		dest.writeString(_advertisingId);
		dest.writeLong(_legacyRegistrationTimestamp);
		dest.writeParcelable(_location, flags);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		RegistrationObject that = (RegistrationObject) o;
		// Equality covers the timestamp and five text and flag fields; legacy timestamp and
		// location are not compared. hashCode uses the same six fields, so equal objects hash
		// equally.
		return _timeStamp == that._timeStamp &&
				Objects.equals(_fullName, that._fullName) &&
				Objects.equals(_email, that._email) &&
				Objects.equals(_placeOfPurchase, that._placeOfPurchase) &&
				Objects.equals(_allowInfoUsage, that._allowInfoUsage) &&
				Objects.equals(_advertisingId, that._advertisingId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_fullName, _email, _placeOfPurchase, _allowInfoUsage, _timeStamp, _advertisingId);
	}
}
