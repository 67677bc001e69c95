package com.norvitix.snap.network.models;

/** Answer of a setting change: whether it is now on, and the server's message. */
public class StatusModel {
    public boolean status;
    public String message;
}
