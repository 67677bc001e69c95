/*
 * Describes one filter-bar option, which may hold nested child options, and passes it between
 * Android components through a Parcel. writeToParcel and the Parcel constructor must stay in step.
 * Both handle the constructor properties in the same order, using matching write and read calls.
 * Adding or reordering a property therefore means changing both together. Nested options go
 * through CREATOR recursively. The mutable properties declared in the class body are not carried
 * through the Parcel and are not part of equals, hashCode or copy.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable


data class FilterBarOptionModel(
    val id: Int = 0,
    val type: Int = 0,
    val name: String = "",
    val searchKey: String = "",
    val icon: String? = "",
    var selected: Boolean = false,
    val showAlways: Boolean = false,
    val isEnabled: Boolean = true,
    val loginRequired: Boolean = false,
    val locationRequired: Boolean = false,
    val allowMultiSelect: Boolean = false,
    val bgColor: String? = "",
    val textColor: String? = "",
    val fixed: Boolean = false,
    val options : List<FilterBarOptionModel>? = null,
    val nameLang1: String? = "",
    val nameLang2: String? = "",
    val nameLang3: String? = "",
    val filterId: String? = "",
    val exclusiveFilterIds: List<String>? = null,
    val hide: Boolean = false,
    val count: Int = 0
) : Parcelable {
    /**
     * These body properties start at their defaults on every new or unparcelled instance, so a
     * copy rebuilt from a Parcel does not carry the sender's values.
     */
    var regionId: Int = 0
    var hash: String = ""
    var parentType: Int = -1

    var parentName: String = ""
    var indexInResponse = -1

    /**
     * Builds an option with no child options. Unlike the primary constructor, bgColor and
     * textColor must be non-null here.
     */
    constructor(
        id: Int, type: Int, name: String, searchKey: String,
        icon: String?, selected: Boolean,showAlways: Boolean,isEnabled:Boolean,
        loginRequired:Boolean,locationRequired:Boolean,
        allowMultiSelect: Boolean, bgColor: String, textColor: String,
        fixed: Boolean,
        nameLang1: String?, nameLang2: String?, nameLang3: String?,filterId:String?,
        exclusiveFilterIds: List<String>?, hide: Boolean, count: Int
    ) :
            this(
                id = id,
                type = type,
                name = name,
                searchKey = searchKey,
                icon = icon,
                selected = selected,
                showAlways = showAlways,
                isEnabled = isEnabled,
                loginRequired = loginRequired,
                locationRequired = locationRequired,
                allowMultiSelect = allowMultiSelect,
                bgColor = bgColor,
                textColor = textColor,
                fixed = fixed,
                options = null,
                nameLang1 = nameLang1,
                nameLang2 = nameLang2,
                nameLang3 = nameLang3,
                filterId = filterId,
                exclusiveFilterIds = exclusiveFilterIds,
                hide = hide,
                count = count
            )

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Boxed reads fall back to 0
     * or false when the value is null or of another type. A null name or searchKey becomes "",
     * while the other strings stay nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int ?: 0,
        parcel.readValue(Int::class.java.classLoader) as? Int ?: 0,
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean ?: false,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean ?: false,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean ?: false,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean ?: false,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean ?: false,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean ?: false,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean ?: false,
        parcel.createTypedArrayList(CREATOR),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean ?: false,
        parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(type)
        parcel.writeString(name)
        parcel.writeString(searchKey)
        parcel.writeString(icon)
        parcel.writeValue(selected)
        parcel.writeValue(showAlways)
        parcel.writeValue(isEnabled)
        parcel.writeValue(loginRequired)
        parcel.writeValue(locationRequired)
        parcel.writeValue(allowMultiSelect)
        parcel.writeString(bgColor)
        parcel.writeString(textColor)
        parcel.writeValue(fixed)
        // A null list is written with a length of -1, which createTypedArrayList reads back as
        // null. An absent list and an empty list therefore stay distinct.
        parcel.writeTypedList(options)
        parcel.writeString(nameLang1)
        parcel.writeString(nameLang2)
        parcel.writeString(nameLang3)
        parcel.writeString(filterId)
        parcel.writeStringList(exclusiveFilterIds)
        parcel.writeValue(hide)
        // count is written as a raw int rather than through writeValue, so the reader must use
        // readInt at this position.
        parcel.writeInt(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it the Parcelable.Creator that the platform looks up. It
     * is also passed to createTypedArrayList to rebuild the nested options.
     */
    companion object CREATOR : Parcelable.Creator<FilterBarOptionModel> {
        override fun createFromParcel(parcel: Parcel): FilterBarOptionModel {
            return FilterBarOptionModel(parcel)
        }

        override fun newArray(size: Int): Array<FilterBarOptionModel?> {
            return arrayOfNulls(size)
        }
    }
}
