/*
 * Holds one optional string for each language key and picks the one for the app's current
 * language. getLang turns the model into a map keyed by JSON field name, then looks up the key
 * stored in the name_lang_dict_key string resource. The Parcel constructor reads the seven strings
 * in the order writeToParcel writes them.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvitix.snap.NorviTixApplication
import com.norvitix.snap.R

open class LanguageModel(
    val en: String?,
    val id: String?,
    val ja: String?,
    val sc: String?,
    val tc: String?,
    val th: String?,
    val tw: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(en)
        parcel.writeString(id)
        parcel.writeString(ja)
        parcel.writeString(sc)
        parcel.writeString(tc)
        parcel.writeString(th)
        parcel.writeString(tw)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LanguageModel> {
        override fun createFromParcel(parcel: Parcel): LanguageModel {
            return LanguageModel(parcel)
        }

        override fun newArray(size: Int): Array<LanguageModel?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun getLang(langModel: LanguageModel?): String? {
            // Stays null if conversion throws, because the exception is ignored, and getLang then
            // returns null.
            var stringLangModel: HashMap<String, String>? = null
            try {
                val gson = Gson()
                // Gson leaves out null fields by default, so for {en:"Hi", ja:null} the map is
                // {"en":"Hi"} and a lookup of "ja" gives null. A null langModel becomes the JSON
                // "null", which also gives a null map.
                stringLangModel = gson.fromJson(
                        gson.toJson(langModel), object : TypeToken<HashMap<String, String>>() {}.type
                )
            } catch (e: Exception) {
            }
            // The resource value must equal one of the field names, for example "en", or the
            // result is null.
            return stringLangModel?.get(NorviTixApplication.getInstance().getString(R.string.name_lang_dict_key))
        }

    }
}
