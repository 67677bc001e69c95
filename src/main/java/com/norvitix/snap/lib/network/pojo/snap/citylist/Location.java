/*
 * Empty common supertype of City and Country, so a Location list can hold either.
 */
package com.norvitix.snap.lib.network.pojo.snap.citylist;

@SuppressWarnings("ALL")
public class Location {
}
