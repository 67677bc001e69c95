package com.norvitix.snap.network.models;

/** One event kept for the analytics log: row id, event time, category, action and label. */
public class ORGAEventModel {
    public String _id;
    public String et;
    public String ec;
    public String ea;
    public String el;
}
