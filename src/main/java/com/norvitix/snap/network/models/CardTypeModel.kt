package com.norvitix.snap.network.models

import android.os.Parcel
import android.os.Parcelable
import android.text.Editable

import com.sotwtm.util.Log

/**
 * Arrays in a data class compare by reference, so equals and hashCode below are written out to
 * compare array contents.
 */
data class CardTypeModel(
    val cardTypeId: Int?,
    val niceType: String?,
    val type: String?,
    val patterns: Array<IntArray>?,
    val gaps: IntArray?,
    val lengths: IntArray?,
    val code: Code?
) {
    data class Code(
        val name: String?,
        val size: Int?
    ) : Parcelable {
        /**
         * Reads must follow the writeToParcel order of name, then size. readValue keeps a null
         * size as null.
         */
        constructor(source: Parcel) : this(
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?
        )

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
            writeString(name)
            writeValue(size)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Code> = object : Parcelable.Creator<Code> {
                override fun createFromParcel(source: Parcel): Code =
                    Code(source)

                override fun newArray(size: Int): Array<Code?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Computed once from type. A null or unrecognised type maps to PaymentCardType.Null, which is
     * then cached.
     */
    var cardType: PaymentCardType? = null
        get() {
            if (field == null) {
                field = when (type) {
                    "mastercard" -> PaymentCardType.Mastercard
                    "visa" -> PaymentCardType.Visa
                    "american-express" -> PaymentCardType.AmericanExpress
                    else -> PaymentCardType.Null
                }
            }
            return field
        }

    /**
     * Variables used for formatting
     */
    private var spaceIndices: IntArray? = null

    /**
     * Returns index list of digit of credit card that should be separated by space
     * by iterate through gap info of this card
     */
    private fun getSpaceIndices(): IntArray? {
        //Return if it is already initialized
        if (spaceIndices != null) return spaceIndices

        // Each gap is shifted by the spaces inserted before it, e.g. gaps [4, 8, 12] give [4, 9,
        // 14]. Null or empty gaps give an empty array.
        spaceIndices = mutableListOf<Int>().apply {
            gaps?.forEachIndexed { index, gap ->
                // Shift each gap by the number of spaces inserted before it
                add(gap + index)
            }
        }.toIntArray()
        return spaceIndices
    }

    /**
     * @return A formatted credit card number separated by space (white space) by
     * by looking at gap info of this card type
     * @param input Credit card number string that need to be formatted
     */
    fun formatCreditCard(input: String): String {
        // trailNum is the length of the output so far, so positions line up with the spaced
        // indices, e.g. "4111 1111 1111 1111" keeps its spaces at 4, 9 and 14.
        var trailNum = 0
        val builder = StringBuilder()
        for (c: Char in input) {
            val isGap = getSpaceIndices()?.contains(trailNum) ?: false
            when {
                // Anything but a digit, '*' or 'x' is dropped, except whitespace at a gap.
                c.isDigit().not() && c != '*' && c != 'x' && (isGap.not() || c.isWhitespace().not()) -> {
                    /* DO NOTHING */
                }
                // At a gap a space is inserted before a non-whitespace character. An existing
                // whitespace character there falls through and is kept.
                isGap && c.isWhitespace().not() -> builder.append(' ').append(c)
                else -> builder.append(c)
            }
            trailNum = builder.length
        }
        // Removes a space left at either end.
        return builder.toString().trim()
    }

    /**
     * Accept editable for directly doing in place formatting from Edit Text
     *
     * Note that this method is synchronized, use this for high frequency
     * but small job
     *
     * Do not replace whole editable object in text watcher
     *
     * @param input Editable update in place while formatting
     */
    fun formatCreditCard(input: Editable?) {
        // Null or empty input is left unchanged.
        if (input.isNullOrEmpty()) return
        try {
            // The whole content is replaced in place. Any exception is logged and not rethrown.
            synchronized(input) {
                input.replace(0, input.length, formatCreditCard(input.toString()))
            }
        } catch (e: Exception) {
            Log.e("Error on formatting input")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CardTypeModel) return false

        if (cardTypeId != other.cardTypeId) return false
        if (niceType != other.niceType) return false
        if (type != other.type) return false
        if (patterns != null) {
            if (other.patterns == null) return false
            if (!patterns.contentDeepEquals(other.patterns)) return false
        } else if (other.patterns != null) return false
        if (gaps != null) {
            if (other.gaps == null) return false
            if (!gaps.contentEquals(other.gaps)) return false
        } else if (other.gaps != null) return false
        if (lengths != null) {
            if (other.lengths == null) return false
            if (!lengths.contentEquals(other.lengths)) return false
        } else if (other.lengths != null) return false
        if (code != other.code) return false

        return true
    }

    /**
     * Must stay consistent with equals, so arrays hash by content.
     */
    override fun hashCode(): Int {
        var result = cardTypeId ?: 0
        result = 31 * result + (niceType?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (patterns?.contentDeepHashCode() ?: 0)
        result = 31 * result + (gaps?.contentHashCode() ?: 0)
        result = 31 * result + (lengths?.contentHashCode() ?: 0)
        result = 31 * result + (code?.hashCode() ?: 0)
        return result
    }
}
