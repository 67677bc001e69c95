/*
 * Holds the common id, sequence number, type and publish time fields for v3 objects, with an enum
 * mapping type strings to constants.
 */
package com.norvitix.snap.lib.network.models.api;

public class BaseV3ApiModel {
    public String id;
    public String seqNum;
    public ObjectType objectType;
    public String published;

    public enum ObjectType {
        Person("person","personRef"),
        Photo("photo", "photoRef"),
        Poi("poi", "poiRef"),
        Banner("banner", "objectType"),
        UnofficialPoi("unofficialPoi", "objectType");

        ObjectType(String name, String ref) {
            this.name = name;
            this.nameRef = ref;
        }
        private String name;
        private String nameRef;
        public String getType() {
            return name;
        }

        /**
         * Matches the short name ignoring case, so "PHOTO" gives Photo. Null or an unknown string
         * gives null, and ref strings such as photoRef do not match.
         */
        public static ObjectType fromString(String typeStr) {
            if (typeStr != null) {
                for (ObjectType ot : values()) {
                    if (typeStr.equalsIgnoreCase(ot.name)) {
                        return ot;
                    }
                }
            }
            return null;
        }

        /**
         * Every constant's name differs ignoring case, so a non-null argument maps back to itself
         * and null gives null.
         */
        public static ObjectType compare(ObjectType Item) {
            if (Item != null) {
                for (ObjectType ot : values()) {
                    if (Item.name.equalsIgnoreCase(ot.name)) {
                        return ot;
                    }
                }
            }
            return null;
        }
    }
}
