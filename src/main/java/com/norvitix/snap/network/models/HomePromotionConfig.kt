/*
 * Picks a localized HTML snippet and a destination URL from two maps keyed by language code. Both
 * lookups take the key from a string resource and swap between "tc-tw" and "tw" when only the
 * other one exists. Each lookup falls back to the "en" entry. Parcelling carries no data, so a
 * restored instance holds empty maps and both lookups return null.
 */
package com.norvitix.snap.network.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.norvitix.snap.R

data class HomePromotionConfig(
    val contentHtml: Map<String, String>?,
    val destinationUrl: Map<String, String>?
) : Parcelable {
    // The maps are not parcelled; an instance restored from a parcel holds empty maps.
    constructor(parcel: Parcel) : this(
        emptyMap<String, String>(),
        emptyMap<String, String>()
    )

    fun getCurrentLanguage(context: Context): String? {
        // The key is checked against contentHtml, then used for contentHtml. A
        // missing or null key falls back to the "en" entry.
        val key = checkKeyExistence(contentHtml, getUnifiedKey(context))
        return contentHtml?.get(key) ?: contentHtml?.get("en")
    }

    fun getCurrentDestination(context: Context): String? {
        val key = checkKeyExistence(destinationUrl, getUnifiedKey(context))
        return destinationUrl?.get(key) ?: destinationUrl?.get("en")
    }

    /**
     * Returns the key if the map has it, otherwise its other spelling if present, else null. For
     * example, "tc-tw" with only "tw" in the map yields "tw", and "fr" yields null.
     */
    private fun checkKeyExistence(map: Map<String, String>?, key: String): String? {
        if (map?.containsKey(key) != true) {
            return when {
                key == "tc-tw" && map?.containsKey("tw") == true -> "tw"
                key == "tw" && map?.containsKey("tc-tw") == true -> "tc-tw"
                else -> null
            }
        }
        return key
    }

    /**
     * Reading the key from resources makes it follow the locale Android resolved for this context.
     */
    private fun getUnifiedKey(context: Context): String {
        return context.getString(R.string.name_lang_dict_key)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomePromotionConfig> {
        override fun createFromParcel(parcel: Parcel): HomePromotionConfig {
            return HomePromotionConfig(parcel)
        }

        override fun newArray(size: Int): Array<HomePromotionConfig?> {
            return arrayOfNulls(size)
        }
    }
}
