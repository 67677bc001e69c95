/*
 * Mirrors the legacy register response as public-field objects built eagerly. A new RegisterPojo
 * already holds a Root whose Data holds Auth, User and UserPreferences, so callers can set fields
 * at any depth without null checks until a level is replaced.
 */
package com.norvitix.snap.lib.network.pojo.norvitix.legacy;

import com.norvitix.snap.lib.network.pojo.common.legacy.SharedRoot;

@SuppressWarnings("unused")
public class RegisterPojo {
    private Root Root = new Root();

    public Root getRoot() {
        return Root;
    }

    public class User {
        public String SSOToken;
        public String Name;
        public String FacebookId;
        public String Grade;
        public String Email;
        public String SSOUserId;
        public String RegisterCountry;
        public String Id;
        public String RegisterCountryUserId;
        public UserPreferences UserPreferences = new UserPreferences();
    }

    public class UserPreferences {
        public String FacebookShareBookmarks;
        public String FacebookAutoPublishApprovedReview;
        public String FacebookShareLikes;
    }

    public class Auth {
        public String Token;
        public User User = new User();
    }

    public class Data {
        public String Succeed;
        public Auth Auth = new Auth();
    }

    /**
     * Hands a fresh Data to SharedRoot, which also creates the System block.
     */
    public class Root extends SharedRoot<Data> {
        public Root() {
            super(new Data());
        }
    }
}
