/*
 * Holds the sort options offered for each kind of list, either places or dishes.
 */
package com.norvitix.snap.lib.network.models;

import java.util.ArrayList;
import java.util.HashMap;

public class SortOptionsModel {
    public static enum Type {
        Poi, Dish;
    }

    public HashMap<Type, ArrayList<SortOptionsSubModel>> model;
}
