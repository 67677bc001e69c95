/*
 * Holds the parameters of an explore query. rows defaults to 10, regionId is required, and
 * viewedPhotoIds is optional.
 */
package com.norvitix.snap.network

data class ExploreSr2Request(
  val rows: Int = 10,
    val regionId: Int,
    val viewedPhotoIds:IntArray? = null,
)
