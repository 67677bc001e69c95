package com.norvitix.snap.network.models;

/** Answer of a follow or unfollow request: whether the user is now followed. */
public class FollowModel {
    public boolean isFollowed;
}
