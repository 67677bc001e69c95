/*
 * Holds the app's status flags, per-language message and URL maps and feature settings, and lets
 * Android pass it between components in a Parcel. writeToParcel writes the fields in a fixed order
 * and the Parcel constructor reads them back in that same order, so the two must change together.
 * Booleans travel as ints and maps as Serializable.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

/**
 * With no arguments every flag is false except canSkipWeakPasswordPrompt, which defaults to true;
 * maps start empty.
 */
data class ApplicationInfoModel constructor(
        @JvmField val maintenanceMode: Boolean = false,
        @JvmField val isCompatible: Boolean = false,
        @JvmField val isLatest: Boolean = false,
        val latestVersion: String? = null,
        @JvmField val messageLangDict: HashMap<String, String> = HashMap(),
        @JvmField val url: String? = null,
        @JvmField val promptIntervalDays: Int = 0,
        @JvmField val imageProfileId: Int = 0,
        val aboutUsUrl: HashMap<String, String> = HashMap(),
        val reportPoiUrl: HashMap<String, String> = HashMap(),
        val updatePoiUrl: HashMap<String, String> = HashMap(),
        val facebookWebsiteUrl: String? = null,
        val takeAwayConfig: APICacheConfig? = null,
        val voucherConfig: APICacheConfig? = null,
        val jobAgencyLicenseNo: String? = null,
        val jobCvMaxSizeInBytes: Long = 0,
        val canSkipWeakPasswordPrompt: Boolean = true,
        val showChangePasswordAlertWhenAddCard: Boolean = false,
        val blockAddCardWhenWeakPassword: Boolean = false,
        val deleteAccountUrl: HashMap<String, String> = HashMap()
) : Parcelable {
    // Cache configs are not parcelled and come back as null
    constructor(source: Parcel) : this(
            1 == source.readInt(),
            1 == source.readInt(),
            1 == source.readInt(),
            source.readString(),
            source.readSerializable() as? HashMap<String, String>
                    ?: HashMap<String, String>(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readSerializable() as? HashMap<String, String>
                    ?: HashMap<String, String>(),
            source.readSerializable() as? HashMap<String, String>
                    ?: HashMap<String, String>(),
            source.readSerializable() as? HashMap<String, String>
                    ?: HashMap<String, String>(),
            source.readString(),
            null as? APICacheConfig,
            null as? APICacheConfig,
            source.readString(),
            source.readLong(),
            1 == source.readInt(),
            1 == source.readInt(),
            1 == source.readInt(),
            source.readSerializable() as? HashMap<String, String>
                    ?: HashMap<String, String>()
    )

    /**
     * The two cache configs are not written, so jobAgencyLicenseNo follows facebookWebsiteUrl here
     * just as the constructor reads it. Adding a field on one side only would shift every later
     * read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The constructor treats exactly 1 as true and any other int as false.
        writeInt((if (maintenanceMode) 1 else 0))
        writeInt((if (isCompatible) 1 else 0))
        writeInt((if (isLatest) 1 else 0))
        writeString(latestVersion)
        // On read, a value that is null or not a HashMap becomes an empty HashMap.
        writeSerializable(messageLangDict)
        writeString(url)
        writeInt(promptIntervalDays)
        writeInt(imageProfileId)
        writeSerializable(aboutUsUrl)
        writeSerializable(reportPoiUrl)
        writeSerializable(updatePoiUrl)
        writeString(facebookWebsiteUrl)
        writeString(jobAgencyLicenseNo)
        // Written as a Long, so the reader must use readLong; readInt would misalign every later
        // field.
        writeLong(jobCvMaxSizeInBytes)
        writeInt((if (canSkipWeakPasswordPrompt) 1 else 0))
        writeInt((if (showChangePasswordAlertWhenAddCard) 1 else 0))
        writeInt((if (blockAddCardWhenWeakPassword) 1 else 0))
        writeSerializable(deleteAccountUrl)
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApplicationInfoModel> = object : Parcelable.Creator<ApplicationInfoModel> {
            override fun createFromParcel(source: Parcel): ApplicationInfoModel = ApplicationInfoModel(source)
            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<ApplicationInfoModel?> = arrayOfNulls(size)
        }
    }
}
