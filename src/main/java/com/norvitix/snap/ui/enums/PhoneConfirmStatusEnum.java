/*
 * Pairs each phone confirmation state with a spaced integer code (0, 5, 7, 10), exposed by
 * value().
 */
package com.norvitix.snap.ui.enums;

public enum PhoneConfirmStatusEnum {
    NoPhoneInput(0),
    Pending(5),
    PhoneOwnerChange(7),
    active(10),
    ;

    private int value;

    PhoneConfirmStatusEnum(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
