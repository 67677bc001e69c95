package com.norvitix.snap.network.models;

import java.util.Date;

/** A point in time of an API answer (the Retrofit Gson reads the server's date strings into it). */
public class DateTime extends Date {
    public DateTime(final long time) {
        super(time);
    }
}
