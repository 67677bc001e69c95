/*
 * Plain holder for a user's id and photo counts, each defaulting to zero.
 */
package com.norvitix.snap.network.models

data class UserPhotoCountResponse(
    val userId: Long = 0,
    val restaurantPhotoCount: Int = 0,
    val myORAllPhotoCount: Int = 0,
    val myORFoodPhotoCount: Int = 0,
    val myORMenuPhotoCount: Int = 0,
    val myOREnvPhotoCount: Int = 0,
    val myOROtherPhotoCount: Int = 0
)
