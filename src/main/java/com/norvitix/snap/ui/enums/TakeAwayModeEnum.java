/*
 * Lists four take-away mode constants; TakeAwayModeDefault comes first, with ordinal 0.
 */
package com.norvitix.snap.ui.enums;

public enum TakeAwayModeEnum {
    TakeAwayModeDefault,
    TakeAwayModeDual,
    TakeAwayModeDualDineInOnly,
    TakeAwayModeDualTakeAwayOnly;
}
