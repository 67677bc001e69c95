/*
 * Describes a home menu entry whose MenuType is mapped from a numeric id that does not follow
 * declaration order.
 */
package com.norvitix.snap.lib.network.models;

public class HomeMenuModel {
    public enum MenuType {
        MyBookmarks(1),
        Nearby(2),
        Offers(4),
        NewRestaurant(6),
        EditorPick(5),
        Location(3);

        private int id;
        MenuType(int id) {
            this.id = id;
        }


        /**
         * Scans every constant for a matching id, so fromId(5) returns EditorPick, and an unknown
         * id such as 0 returns null.
         */
        public static MenuType fromId(int id) {
            MenuType[] values = MenuType.values();
            for (MenuType m : values) {
                if (id == m.id) {
                    return m;
                }
            }
            return null;
        }
    };

    public long id;
    public String name;
    public String coverUrl;
    public int showInLineNum;
    public MenuType menuType;
}
