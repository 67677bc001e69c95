/*
 * Describes a report type by a number plus optional per-language names, and picks a display name
 * through a key looked up from string resources. The model parcels itself by hand: the type, then
 * a presence flag, the map size and key/value pairs. CREATOR reads that same layout back.
 */
package com.norvitix.snap.network.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.norvitix.snap.R

data class ReportTypeModel(
        val type: Int,
        val nameLangDict: Map<String, String>?
) : I499Model(), Parcelable {
    /**
     * Returns null when the map is missing or has no entry for the resolved key; the key comes
     * through the context, so it can vary with the resource configuration.
     */
    fun getDisplayString(context: Context): String? = nameLangDict?.get(context.getString(R.string.name_lang_dict_key))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        // Flag 1 and the size come before the pairs, while a null map writes only flag 0. This
        // keeps an empty map distinct from a null one.
        nameLangDict?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.entries.forEach { entry ->
                parcel.writeString(entry.key)
                parcel.writeString(entry.value)
            }
        } ?: run {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReportTypeModel> = object : Parcelable.Creator<ReportTypeModel> {
            override fun createFromParcel(parcel: Parcel): ReportTypeModel {
                val type = parcel.readInt()
                val nameLangDict: Map<String, String>? = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    // LinkedHashMap keeps the written entry order; keys and values are typed
                    // nullable because readString can return null, and the cast below does not
                    // check them.
                    val map = LinkedHashMap<String?, String?>(size)
                    for (i in 0 until size) {
                        // The key is read before its value, matching the write order; a repeated
                        // key keeps its later value, leaving fewer entries than size.
                        map[parcel.readString()] = parcel.readString()
                    }
                    @Suppress("UNCHECKED_CAST")
                    map as Map<String, String>
                }

                return ReportTypeModel(type, nameLangDict)
            }

            override fun newArray(size: Int): Array<ReportTypeModel?> = arrayOfNulls(size)
        }
    }
}
