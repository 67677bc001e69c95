/*
 * Country or market codes plus two other named entries and Unspecified; the trailing comments give
 * each constant's ordinal, 0 to 13.
 */
package com.norvitix.snap.network;

public enum CountryEnum {
    HK        /* 0 */,
    MO        /* 1 */,
    CN        /* 2 */,
    TW        /* 3 */,
    ID        /* 4 */,
    IN        /* 5 */,
    SG        /* 6 */,
    MY        /* 7 */,
    PH        /* 8 */,
    TH        /* 9 */,
    JP   /* 10 */,
    ORGA      /* 11 */,
    FOODPANDA /* 12 */,
    Unspecified      /* 13 */
}
