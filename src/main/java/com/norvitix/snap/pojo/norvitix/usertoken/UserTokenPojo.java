/*
 * Nested auth reply. Root holds System records and Data entries. Each Data holds Auth entries, and
 * each Auth holds a token string and User records. Each User holds UserPreferences records. Every
 * link is an array that stays null until set. Getters return the stored array itself, so writing
 * its elements changes this object. Reaching a user needs a null and length check at each level,
 * as in getRoot().getData()[0].getAuth()[0].getUser()[0]. All nested classes are non-static, so
 * each instance needs an enclosing UserTokenPojo.
 */
package com.norvitix.snap.pojo.norvitix.usertoken;

public class UserTokenPojo {

    /**
     * Null until setRoot is called.
     */
    private Root Root;

    public Root getRoot() {
        return Root;
    }

    public void setRoot(Root Root) {
        this.Root = Root;
    }

    public class Root {
        /**
         * Both arrays are null until set, and an empty array throws on index 0, so both cases need
         * checking before indexing.
         */
        private System[] System;
        private Data[] Data;

        public System[] getSystem() {
            return System;
        }

        public void setSystem(System[] System) {
            this.System = System;
        }

        public Data[] getData() {
            return Data;
        }

        public void setData(Data[] Data) {
            this.Data = Data;
        }
    }

    /**
     * This nested System shadows java.lang.System inside UserTokenPojo, so code here that means
     * the standard class must write java.lang.System.
     */
    public class System {
        /**
         * Status : Online
         * Check : T
         * Version : designer
         */

        private String Status;
        private String Check;
        private String Version;

        public String getStatus() {
            return Status;
        }

        public void setStatus(String Status) {
            this.Status = Status;
        }

        public String getCheck() {
            return Check;
        }

        public void setCheck(String Check) {
            this.Check = Check;
        }

        public String getVersion() {
            return Version;
        }

        public void setVersion(String Version) {
            this.Version = Version;
        }
    }

    /**
     * One Data entry wrapping an Auth array that is null until set.
     */
    public class Data {
        private Auth[] Auth;

        public Auth[] getAuth() {
            return Auth;
        }

        public void setAuth(Auth[] Auth) {
            this.Auth = Auth;
        }
    }

    public class Auth {
        /**
         * The token sits beside the User array at the same level, so it is read from Auth, not
         * from a User.
         */
        private String Token;
        private User[] User;

        public User[] getUser() {
            return User;
        }

        public void setUser(User[] User) {
            this.User = User;
        }

        public String getToken() {
            return Token;
        }

        public void setToken(String Token) {
            this.Token = Token;
        }
    }

    /**
     * Account record whose fields are all strings, ids included, so numeric ids need parsing by
     * the caller.
     */
    public class User {
        private String Id;
        private String Name;
        private String SSOToken;
        private String SSOUserId;
        private String FacebookId;
        /**
         * Grade and the register country fields are stored as given, with no parsing or checks.
         */
        private String Grade;
        private String Email;
        private String RegisterCountry;
        private String RegisterCountryUserId;
        /**
         * Held as an array, so a user's preferences are read from index 0 after a null and length
         * check.
         */
        private UserPreferences[] UserPreferences;

        public UserPreferences[] getUserPreferences() {
            return UserPreferences;
        }

        public void setUserPreferences(UserPreferences[] UserPreferences) {
            this.UserPreferences = UserPreferences;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getFacebookId() {
            return FacebookId;
        }

        public void setFacebookId(String FacebookId) {
            this.FacebookId = FacebookId;
        }

        public String getGrade() {
            return Grade;
        }

        public void setGrade(String Grade) {
            this.Grade = Grade;
        }

        public String getEmail() {
            return Email;
        }

        public void setEmail(String Email) {
            this.Email = Email;
        }

        public String getSSOUserId() {
            return SSOUserId;
        }

        public void setSSOUserId(String SSOUserId) {
            this.SSOUserId = SSOUserId;
        }

        public String getRegisterCountry() {
            return RegisterCountry;
        }

        public void setRegisterCountry(String RegisterCountry) {
            this.RegisterCountry = RegisterCountry;
        }

        public String getSSOToken() {
            return SSOToken;
        }

        public void setSSOToken(String SSOToken) {
            this.SSOToken = SSOToken;
        }

        public String getId() {
            return Id;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public String getRegisterCountryUserId() {
            return RegisterCountryUserId;
        }

        public void setRegisterCountryUserId(String RegisterCountryUserId) {
            this.RegisterCountryUserId = RegisterCountryUserId;
        }
    }

    /**
     * Values are strings such as 0 rather than booleans or ints, so they are compared as text.
     */
    public class UserPreferences {
        /**
         * FacebookAutoPublishApprovedReview : 0
         * FacebookShareBookmarks : 0
         * FacebookShareLikes : 0
         */

        private String FacebookAutoPublishApprovedReview;
        private String FacebookShareBookmarks;
        private String FacebookShareLikes;

        public String getFacebookAutoPublishApprovedReview() {
            return FacebookAutoPublishApprovedReview;
        }

        public void setFacebookAutoPublishApprovedReview(String FacebookAutoPublishApprovedReview) {
            this.FacebookAutoPublishApprovedReview = FacebookAutoPublishApprovedReview;
        }

        public String getFacebookShareBookmarks() {
            return FacebookShareBookmarks;
        }

        public void setFacebookShareBookmarks(String FacebookShareBookmarks) {
            this.FacebookShareBookmarks = FacebookShareBookmarks;
        }

        public String getFacebookShareLikes() {
            return FacebookShareLikes;
        }

        public void setFacebookShareLikes(String FacebookShareLikes) {
            this.FacebookShareLikes = FacebookShareLikes;
        }
    }
}
