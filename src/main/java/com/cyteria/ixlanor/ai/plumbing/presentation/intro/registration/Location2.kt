/*
 * Holds a place as region, city, longitude, latitude and country, and can only be built from a
 * Parcel. The init block reads the fields in the same order writeToParcel writes them, and CREATOR
 * sends every parcel read through that constructor. equals and hashCode both cover all five
 * fields.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Location
 */
class Location2(parcel: Parcel) : Parcelable {

    @SerializedName("region")
    val region : String
    @SerializedName("city")
    val city : String
    @SerializedName("cityLon")
    private val cityLon : Double
    @SerializedName("cityLat")
    private val cityLat : Double
    @SerializedName("country")
    val country : String

    init {
        // A null string read from the parcel becomes an empty string, so the three string fields
        // are never null.
        region = parcel.readString() ?: ""
        city = parcel.readString() ?: ""
        // These reads must stay in step with writeToParcel; swapping two lines here shifts every
        // later value onto the wrong field.
        cityLon = parcel.readDouble()
        cityLat = parcel.readDouble()
        country = parcel.readString() ?: ""
    }

    override fun hashCode(): Int {
        // Folds in each field with multiplier 31, in the same field order that equals compares
        // them.
        var result = region.hashCode()
        result = result * 31 + city.hashCode()
        result = result * 31 + cityLon.hashCode()
        result = result * 31 + cityLat.hashCode()
        result = result * 31 + country.hashCode()
        return result
    }

    override fun toString(): String {
        return "Location(region=" + region + ", city=" + city + ", cityLon=" + cityLon + ", cityLat=" + cityLat +
                ", country=" + country + ")"
    }

    /**
     * Write to parcel
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(region)
        parcel.writeString(city)
        parcel.writeDouble(cityLon)
        parcel.writeDouble(cityLat)
        parcel.writeString(country)
    }

    /**
     * Describe contents
     */
    override fun describeContents(): Int {
        // Zero means the parcel holds no special contents such as file descriptors.
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Location2) {
            return false
        }
        if (region != other.region) {
            return false
        }
        if (city != other.city) {
            return false
        }
        // The coordinates are compared with compareTo rather than ==, and any nonzero result means
        // the objects differ.
        if (cityLon.compareTo(other.cityLon) != 0) {
            return false
        }
        if (cityLat.compareTo(other.cityLat) != 0) {
            return false
        }
        if (country != other.country) {
            return false
        }
        return true
    }

    /**
     * Named CREATOR as the Parcelable contract requires; newArray returns an array of the
     * requested size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<Location2> {
        override fun createFromParcel(parcel: Parcel): Location2 {
            return Location2(parcel)
        }

        override fun newArray(size: Int): Array<Location2?> {
            return arrayOfNulls(size)
        }
    }
}
