/*
 * Lists user search channel constants; None comes first, with ordinal 0.
 */
package com.norvitix.snap.ui.enums;

public enum SearchUserChannelEnum {
    None,
    Facebook,
    Suggest,
    NorviTix,
    NewsfeedHeader
}
