/*
 * Carries the video id, the chosen report type ids and optional free-text content.
 */
package com.norvitix.snap.network.models

data class ReportVideoRequest(
    val videoId: Int,
    val reportTypeIds: IntArray,
    val content: String?
)
