/*
 * Mirrors the legacy user-info response with an eagerly built Root holding Data, whose UserInfo
 * and connected-SNS parts exist from construction; the SNS ids start as empty strings rather than
 * null.
 */
package com.norvitix.snap.lib.network.pojo.norvitix.legacy;

import com.norvitix.snap.lib.network.pojo.common.legacy.SharedRoot;

public class UserInfoPojo {
    private Root Root = new Root();

    public Root getRoot() {
        return Root;
    }

    public class Root extends SharedRoot<Data> {
        public Root() {
            super(new Data());
        }
    }

    public class SNSConnectedUser {
        public String SNSId = "";
        public String SNSTypeId = "";
    }

    public class Data {
        public UserInfo UserInfo = new UserInfo();
        public SNSConnectedUser SnsConnectedUser = new SNSConnectedUser();
    }

    public class UserInfo {
        public String Username;
        public String Bio;
        public String PhotoIcon;
        public String CoverPhoto;
        private String HasCoverPhoto;

        /**
         * True only for the exact string "1"; null, "0" or "true" all give false.
         */
        public boolean getHasCoverPhoto() {
            return "1".equals(HasCoverPhoto);
        }

        public void setHasCoverPhoto(String value) {
            this.HasCoverPhoto = value;
        }
    }
}
