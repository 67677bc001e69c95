/*
 * Stores a membership point type and per-language bank data in one map, and makes that map
 * parcelable. getBankModel picks a language key from a Context string and falls back to the "en"
 * entry. A value that is not yet a BankModel is turned into one by a Gson JSON round trip, and the
 * result is cached in the map. writeToParcel relies on that conversion, so each non-type entry is
 * written as a BankModel or as null.
 */
package com.norvitix.snap.network.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.norvitix.snap.R

class MembershipPointModel: HashMap<String, Any?>, Parcelable {
    companion object CREATOR : Parcelable.Creator<MembershipPointModel> {
        /**
         * This is the one key whose value is a plain String rather than bank data, so it is
         * parceled separately.
         */
        private const val KEY_MEMBERSHIP_POINT_TYPE = "membershipPointType"
        override fun createFromParcel(parcel: Parcel): MembershipPointModel {
            return MembershipPointModel(parcel)
        }

        override fun newArray(size: Int): Array<MembershipPointModel?> {
            return arrayOfNulls(size)
        }
    }
    constructor() : super()
    constructor(parcel: Parcel) : this() {
        val membershipPointType = parcel.readString()
        if (membershipPointType != null) {
            this[KEY_MEMBERSHIP_POINT_TYPE] = membershipPointType
        }
        val collectionSize = parcel.readInt()
        loop@ for (i in 0 until collectionSize) {
            val key = parcel.readString()
            // A null or non-BankModel value, such as one written as null because conversion
            // failed, causes the entry to be skipped.
            val value = parcel.readParcelable<Parcelable>(BankModel::class.java.classLoader) as? BankModel
            if (key == null || value == null) {
                continue@loop
            }
            this[key] = value
        }
    }

    val membershipPointType: String?
        get() = this.get(KEY_MEMBERSHIP_POINT_TYPE) as? String

    fun getBankModel(context: Context?): BankModel? {
        // A null Context gives a null language, which the private overload treats as "en".
        return getBankModel(context?.getString(R.string.name_lang_dict_key))
    }

    private fun getBankModel(lang:String?): BankModel? {
        val gson = Gson()
        var __lang = lang
        if (__lang == "tc-tw") {
            __lang = "tw"
        } else if (__lang == null) {
            __lang = "en"
        }

        // For example, lang "tc-tw" looks up key "tw". If that key is missing, the "en" value is
        // used, and if it needs conversion the result is stored under "tw", not "en".
        return (this[__lang] ?: this["en"]).let { value ->
            if (value is BankModel) {
               return@let value
            }

            (if (value != null) {
                // not bank model data type
                gson.toJson(value)
            } else {
                null
            })?.let {  json->
                try {
                     gson.fromJson(json, BankModel::class.java).let {  bankModel->
                        if (bankModel != null) {
                            this[__lang] = bankModel
                        }
                        return@let bankModel
                    }
                } catch (exception: Throwable) {
                    // can not convert to bank model
                    return@let null
                }
            } ?: run {
                // no value stored for the language
                return@let null
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.membershipPointType)
        // filter builds a new map, so getBankModel can store converted values into this map while
        // the loop walks the copy.
        val bankModels = this.filter { entity->
            entity.key != KEY_MEMBERSHIP_POINT_TYPE
        }
        parcel.writeInt(bankModels.size)
        bankModels.forEach {  entity->
            parcel.writeString(entity.key)
            val entityParcelable: Parcelable? = this.getBankModel(entity.key)
            parcel.writeParcelable(entityParcelable, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
