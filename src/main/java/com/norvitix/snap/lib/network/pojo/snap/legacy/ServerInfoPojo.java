/*
 * Server settings reply with a version check, checksum strings and a promo page URL. The prompt
 * interval is stored as text and turned into an int on read.
 */
package com.norvitix.snap.lib.network.pojo.snap.legacy;

public class ServerInfoPojo {
    public class VersionCheck {
        private boolean isAppVerCompat;
        private String promptIntervalDays;
        public String latestAppVer;
        public String url;
        private String msg;

        public boolean getIsAppVerCompat() {
            return isAppVerCompat;
        }

        public void setIsAppVerCompat(boolean isAppVerCompat) {
            this.isAppVerCompat = isAppVerCompat;
        }

        /**
         * Parses on each call. Non-numeric or null text makes parseInt throw
         * NumberFormatException, which yields -1. For example, "7" gives 7, while "abc" or null
         * give -1.
         */
        public int getPromptIntervalDays() {
            try {
                return Integer.parseInt(promptIntervalDays);
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        public void setPromptIntervalDays(String promptIntervalDays) {
        }

        public String getMsg() {
            return msg;
        }
    }

    public class Checksums {
        public String codeLivingCityList;
        public String photoFeedbackTypesList;
    }

    public VersionCheck versionCheck;
    public Checksums checksums;
    public String promoPageUrl;
}
