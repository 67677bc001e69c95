package com.norvitix.snap.network.models;

/** Unread inbox message counts. */
public class MessageCount {
    public int publicCount;
    public int privateCount;
    public int totalCount;
}
