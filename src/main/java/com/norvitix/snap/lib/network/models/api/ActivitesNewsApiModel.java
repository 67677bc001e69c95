/*
 * Holds a list of news entries, starting empty, with no parsing logic of its own.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.ActivitesNewsModel;

import java.util.ArrayList;

public class ActivitesNewsApiModel {
    public ArrayList<ActivitesNewsModel> news = new ArrayList<>();
}
