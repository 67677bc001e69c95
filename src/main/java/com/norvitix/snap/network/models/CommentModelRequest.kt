/*
 * Holds a comment request and parcels it by hand. It writes mediaId, then a 0/1 presence flag,
 * then the reply id only if present, then body and poiId.
 */
package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable

data class CommentModelRequest(
    val mediaId: Int,
    val mediaCommentId: Int?,
    val body: String,
    val poiId: Int,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            out.writeInt(mediaId)
            // A presence flag precedes the optional mediaCommentId
            out.writeInt(if (mediaCommentId == null) 0 else 1)
            // For an id of 5 the stream gets 1 then 5; for null it gets only 0, so the reader
            // pulls no extra int.
            mediaCommentId?.let { out.writeInt(it) }
            out.writeString(body)
            out.writeInt(poiId)
        }
    }

    companion object CREATOR : Parcelable.Creator<CommentModelRequest> {
        override fun createFromParcel(parcel: Parcel): CommentModelRequest {
            val mediaId = parcel.readInt()
            val mediaCommentId = if (parcel.readInt() == 0) null else parcel.readInt()
            // Named arguments are evaluated in source order, so body is read before poiId; a null
            // body string throws here.
            return CommentModelRequest(
                mediaId,
                mediaCommentId,
                body = parcel.readString()!!,
                poiId = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CommentModelRequest?> {
            return arrayOfNulls(size)
        }
    }
}
