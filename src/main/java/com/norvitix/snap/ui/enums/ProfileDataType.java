/*
 * Pairs each profile data type with an integer code and converts codes back to constants. value()
 * gives the code and the static valueOf(int) reverses it, so the two must stay in step when
 * constants are added.
 */
package com.norvitix.snap.ui.enums;

public enum ProfileDataType {

    None(0),
    MyORAllPhoto(1),
    MyORFoodPhoto(2),
    MyORMenuPhoto(3),
    MyOREnvPhoto(4),
    MyOROtherPhoto(5),
    MyORPoiPhoto(6),
    MyORPublishReview(7),
    MyORPendingReview(8),
    MyORDraftReview(9),
    MyOrPhotoListOfSinglePoi(10),
    ;

    private int value;

    ProfileDataType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * Overloads the built-in valueOf(String) with an int version. Any code outside 1 to 10,
     * including 0 and negatives, maps to None, so an unknown code never throws.
     */
    public static ProfileDataType valueOf(int val) {
        switch (val) {
            case 1:
                return MyORAllPhoto;
            case 2:
                return MyORFoodPhoto;
            case 3:
                return MyORMenuPhoto;
            case 4:
                return MyOREnvPhoto;
            case 5:
                return MyOROtherPhoto;
            case 6:
                return MyORPoiPhoto;
            case 7:
                return MyORPublishReview;
            case 8:
                return MyORPendingReview;
            case 9:
                return MyORDraftReview;
            case 10:
                return MyOrPhotoListOfSinglePoi;
            default:
                return None;
        }
    }

}
