/*
 * One sort option and whether it is selected by default.
 */
package com.norvitix.snap.lib.network.models;

public class SortOptionsSubModel {
    public String sortBy;
    public boolean isDefault;
}
