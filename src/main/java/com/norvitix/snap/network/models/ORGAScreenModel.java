package com.norvitix.snap.network.models;

/** One screen view kept for the analytics log: row id, event time and screen name. */
public class ORGAScreenModel {
    public String _id;
    public String et;
    public String sn;
}
