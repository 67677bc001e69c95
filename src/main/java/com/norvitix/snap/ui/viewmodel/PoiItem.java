/*
 * Holds a point of interest's details as public strings preset with sample values, plus a nested
 * Rating enum whose integer codes let a rating travel as a plain number and be mapped back.
 */
package com.norvitix.snap.ui.viewmodel;

public class PoiItem {

    public String PoiId = "123456";

    public String Address = "Shop 1, 1/F Manning House, 38-48 Queen's Road Central, Central";

    public String Telephone = "23456789";

    public String Categories = "Japanese, Sushi";

    public String PriceRange = "$201 - $400";

    public enum Rating {

        // The codes fromInteger reads back; 0 stays free for no rating (UploadPhotoItem parcels a
        // null rating as 0).
        RatingGood(1), RatingPoor(3), RatingOk(2);

        private int typeId;

        private Rating(int typeId) {
            this.typeId = typeId;
        }

        /**
         * Maps only 1, 2 and 3 to constants; any other code, including 0, returns null, and a null
         * Integer throws when the switch unboxes it.
         */
        public static Rating fromInteger(Integer typeId) {

            switch (typeId) {
                case 1:
                    return RatingGood;
                case 2:
                    return RatingOk;
                case 3:
                    return RatingPoor;
            }
            return null;
        }

        public int getNumericType() {
            return typeId;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }

    }
}
