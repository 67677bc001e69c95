/*
 * Endpoint kinds for the network layer; the trailing comments show each constant's ordinal, 0
 * through 9.
 */
package com.norvitix.snap.network;

public enum EndpointTypeEnum {
    OR_LEGACY     /* 0 */,
    OR_CDN        /* 1 */,
    OR_V3         /* 2 */,
    OS_LEGACY     /* 3 */,
    OS_LEGACY_CDN /* 4 */,
    OS_V3         /* 5 */,
    OS_V2         /* 6 */,
    FOODPANDA     /* 7 */,
    EATS365       /* 8 */,
    OR_DOMAIN     /* 9 */
}
