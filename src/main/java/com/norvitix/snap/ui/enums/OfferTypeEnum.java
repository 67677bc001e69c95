/*
 * Pairs each offer type with an integer code read through value(); codes run 1 to 6, then
 * CashVoucher uses 25.
 */
package com.norvitix.snap.ui.enums;

public enum OfferTypeEnum {
    Restaurant(1),
    Card(2),
    Vouchers(3),
    BookingOffer(4),
    RetentionOffer(5),
    Landmark(6),
    CashVoucher(25);

    private int value;

    OfferTypeEnum(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

}
