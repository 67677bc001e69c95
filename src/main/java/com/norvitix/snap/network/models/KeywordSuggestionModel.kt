/*
 * Plain data holder for a keyword suggestion with its status, subtype id and search key.
 */
package com.norvitix.snap.network.models

data class KeywordSuggestionModel(
    val status: Int,
    val keyword: String,
    val subTypeId: Int,
    val searchKey: String
)
