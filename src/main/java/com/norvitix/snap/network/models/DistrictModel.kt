/*
 * Describes one district: its names, per-language name tables, map position and area, search
 * range, sort order and an optional parent group of the same type. It can be saved to an Android
 * Parcel or through Java serialization. writeToParcel and the Parcel constructor must use exactly
 * the same field order, since a Parcel has no field names. The two flags declared in the class
 * body travel last in the Parcel. CREATOR rebuilds an instance through the Parcel constructor.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class DistrictModel(
        val searchKey: String = "",
        val districtId: Int = 0,
        val name: String? = "",
        val callName: String? = "",
        val regionId: Int = 0,
        val mapLatitude: Double = 0.0,
        val mapLongitude: Double = 0.0,
        val mapZoom: Int = 0,
        val status: Int = 0,
        val searchStart: Int = 0,
        val searchEnd: Int = 0,
        val sortOrder: Int = 0,
        val districtGroup: DistrictModel?  = null,
        val nameLangDict: Map<String, String>? = null,
        val metadata: String? = "",
        val mapArea: String? = "",
        val mapData: String? = "",
        val callNameLangDict: Map<String, String>? = null,
        val sortOrderLangDict: Map<String, String>? = null,
        val districtGroupId: Int = 0,
        val radius: Int = 0
) : Parcelable, Serializable {
    /**
     * Declared in the body, not the primary constructor, so equals, hashCode, toString and copy
     * ignore these flags, and a copy starts with both false.
     */
    var isSelected: Boolean = false
    var isExpand: Boolean = false

    // Model that carries only a name
    constructor(name: String = "") : this("", 0, name, "", 0, 0.0, 0.0, 0, 0, 0, 0, 0, null, null, "", "", "", null, null, 0, 0)

    // Model without a district group
    constructor(
            searchKey: String,
            districtId: Int,
            name: String?,
            callName: String?,
            regionId: Int,
            mapLatitude: Double,
            mapLongitude: Double,
            mapZoom: Int,
            status: Int,
            searchStart: Int,
            searchEnd: Int,
            sortOrder: Int,
            nameLangDict: Map<String, String>?,
            metadata: String?,
            mapArea: String?,
            mapData: String?,
            callNameLangDict: Map<String, String>?,
            sortOrderLangDict: Map<String, String>?,
            districtGroupId: Int,
            radius: Int
    ) : this(searchKey, districtId, name, callName, regionId, mapLatitude, mapLongitude, mapZoom, status, searchStart,
            searchEnd, sortOrder, null, nameLangDict, metadata, mapArea, mapData, callNameLangDict,
            sortOrderLangDict, districtGroupId, radius)

    /**
     * Reads fields in the order writeToParcel writes them. A null searchKey becomes "". Any
     * language map that comes back as null or not as a HashMap becomes an empty HashMap. So a
     * model written with a null nameLangDict is read back with an empty map, not null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readParcelable(DistrictModel::class.java.classLoader),
            parcel.readSerializable() as? HashMap<String, String> ?: HashMap(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readSerializable() as? HashMap<String, String> ?: HashMap(),
            parcel.readSerializable() as? HashMap<String, String> ?: HashMap(),
            parcel.readInt(),
            parcel.readInt()
    ) {
        // Read after every constructor argument because writeToParcel writes these two bytes last.
        isSelected = parcel.readByte() != 0.toByte()
        isExpand = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(searchKey)
        parcel.writeInt(districtId)
        parcel.writeString(name)
        parcel.writeString(callName)
        parcel.writeInt(regionId)
        parcel.writeDouble(mapLatitude)
        parcel.writeDouble(mapLongitude)
        parcel.writeInt(mapZoom)
        parcel.writeInt(status)
        parcel.writeInt(searchStart)
        parcel.writeInt(searchEnd)
        parcel.writeInt(sortOrder)
        // The parent group is written recursively with the same flags. A null group is read back
        // as null by readParcelable.
        parcel.writeParcelable(districtGroup, flags)
        // A map that is not Serializable is written as null. The Parcel constructor then turns it
        // into an empty map.
        parcel.writeSerializable(nameLangDict as? Serializable)
        parcel.writeString(metadata)
        parcel.writeString(mapArea)
        parcel.writeString(mapData)
        parcel.writeSerializable(callNameLangDict as? Serializable)
        parcel.writeSerializable(sortOrderLangDict as? Serializable)
        parcel.writeInt(districtGroupId)
        parcel.writeInt(radius)
        // Each flag takes one byte, 1 for true and 0 for false. Any nonzero byte reads back as
        // true.
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeByte(if (isExpand) 1 else 0)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR, which is the static field Android looks up when it rebuilds Parcelable
     * objects.
     */
    companion object CREATOR : Parcelable.Creator<DistrictModel> {
        override fun createFromParcel(parcel: Parcel): DistrictModel {
            return DistrictModel(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, for example three nulls when size is 3.
         */
        override fun newArray(size: Int): Array<DistrictModel?> {
            return arrayOfNulls(size)
        }
    }

}
