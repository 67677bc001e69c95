/*
 * Getter-and-setter model of a token response. Root holds Data and System arrays, Data holds Auth
 * entries and Errors blocks, and Auth pairs a token with User entries that carry profile fields
 * and UserPreferences arrays. Nothing is created up front, so every field and array reads null
 * until set, and each getter returns the stored array itself. All nested types are non-static
 * inner classes, so instances need an enclosing UserTokenPojo, as in pojo.new Root().
 */
package com.norvitix.snap.lib.network.pojo;

public class UserTokenPojo {
    private Root Root;

    public Root getRoot() {
        return Root;
    }

    public void setRoot(Root value) {
        this.Root = value;
    }

    public class Data {
        private Auth[] Auth;
        /**
         * Refers to the top-level Errors class of this package, not to a nested type, so each
         * element holds its own Error array.
         */
        private Errors[] Errors;

        public Auth[] getAuth() {
            return Auth;
        }

        public void setAuth(Auth[] value) {
            this.Auth = value;
        }

        public Errors[] getErrors() {
            return Errors;
        }

        public void setErrors(Errors[] value) {
            this.Errors = value;
        }
    }

    /**
     * Top of the object graph, reached through getRoot; both its arrays may be null or empty, so
     * readers check before taking element 0.
     */
    public class Root {
        private Data[] Data;
        /**
         * Inside UserTokenPojo this name resolves to the nested System class below, not
         * java.lang.System, so code here that needs the JVM class must write java.lang.System.
         */
        private System[] System;

        public Data[] getData() {
            return Data;
        }

        public void setData(Data[] value) {
            this.Data = value;
        }

        public System[] getSystem() {
            return System;
        }

        public void setSystem(System[] value) {
            this.System = value;
        }
    }

    /**
     * Response status block with status, check and version all kept as strings, unlike the int
     * status of the legacy System class.
     */
    public class System {
        private String Status;
        private String Check;
        private String Version;

        public String getStatus() {
            return Status;
        }

        public void setStatus(String value) {
            this.Status = value;
        }

        public String getCheck() {
            return Check;
        }

        public void setCheck(String value) {
            this.Check = value;
        }

        public String getVersion() {
            return Version;
        }

        public void setVersion(String value) {
            this.Version = value;
        }
    }

    public class Auth {
        private String Token;
        private User[] User;

        public User[] getUser() {
            return User;
        }

        public void setUser(User[] value) {
            this.User = value;
        }

        public String getToken() {
            return Token;
        }

        public void setToken(String value) {
            this.Token = value;
        }
    }

    public class User {
        /**
         * This SSOToken sits on the user and is separate from the Token held by the enclosing Auth
         * entry.
         */
        private String SSOToken;
        private String Name;
        private String FacebookId;
        private String Grade;
        private String Email;
        private String SSOUserId;
        private String RegisterCountry;
        private String Id;
        private String RegisterCountryUserId;
        /**
         * An array of preference sets, unlike the single UserPreferences object in RegisterPojo;
         * it is null until set, so check it before indexing.
         */
        private UserPreferences[] UserPreferences;

        public UserPreferences[] getUserPreferences() {
            return UserPreferences;
        }

        public void setUserPreferences(UserPreferences[] value) {
            this.UserPreferences = value;
        }

        public String getName() {
            return Name;
        }

        public void setName(String value) {
            this.Name = value;
        }

        public String getFacebookId() {
            return FacebookId;
        }

        public void setFacebookId(String value) {
            this.FacebookId = value;
        }

        public String getGrade() {
            return Grade;
        }

        public void setGrade(String value) {
            this.Grade = value;
        }

        public String getEmail() {
            return Email;
        }

        public void setEmail(String value) {
            this.Email = value;
        }

        public String getSSOUserId() {
            return SSOUserId;
        }

        public void setSSOUserId(String value) {
            this.SSOUserId = value;
        }

        public String getRegisterCountry() {
            return RegisterCountry;
        }

        public void setRegisterCountry(String value) {
            this.RegisterCountry = value;
        }

        public String getSSOToken() {
            return SSOToken;
        }

        public void setSSOToken(String value) {
            this.SSOToken = value;
        }

        public String getId() {
            return Id;
        }

        public void setId(String value) {
            this.Id = value;
        }

        public String getRegisterCountryUserId() {
            return RegisterCountryUserId;
        }

        public void setRegisterCountryUserId(String value) {
            this.RegisterCountryUserId = value;
        }
    }

    /**
     * Preference flags held as raw strings; nothing here converts them to boolean, unlike the
     * cover-photo flag in UserInfoPojo.
     */
    public class UserPreferences {
        private String FacebookShareBookmarks;
        private String FacebookAutoPublishApprovedReview;
        private String FacebookShareLikes;

        public String getFacebookShareBookmarks() {
            return FacebookShareBookmarks;
        }

        public void setFacebookShareBookmarks(String value) {
            this.FacebookShareBookmarks = value;
        }

        public String getFacebookAutoPublishApprovedReview() {
            return FacebookAutoPublishApprovedReview;
        }

        public void setFacebookAutoPublishApprovedReview(String value) {
            this.FacebookAutoPublishApprovedReview = value;
        }

        public String getFacebookShareLikes() {
            return FacebookShareLikes;
        }

        public void setFacebookShareLikes(String value) {
            this.FacebookShareLikes = value;
        }
    }
}
