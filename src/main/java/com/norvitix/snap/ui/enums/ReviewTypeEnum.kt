/*
 * Two review types with codes 1 and 2, read through value().
 */
package com.norvitix.snap.ui.enums

enum class ReviewTypeEnum (private val value: Int) {
    NORMAL(0x01),
    SHORT_REVIEW(0x02);
    fun value(): Int {
        return this.value
    }
}
