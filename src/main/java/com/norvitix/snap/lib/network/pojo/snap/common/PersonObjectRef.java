/*
 * Reference to a person that adds display, account and image fields to ObjectRef. Each field is a
 * plain value set and read through its own accessors, with no checks or derived values. The
 * picture is kept in a nested Image that holds one url.
 */
package com.norvitix.snap.lib.network.pojo.snap.common;

public class PersonObjectRef extends ObjectRef {
    private String displayName;
    /**
     * Both int ids read 0 until set, so a 0 cannot be told apart from a value that was never
     * given.
     */
    private int registerCountryId;
    private int orUserId;
    private String ssoUserId;
    /**
     * These two flags are kept as strings, so callers compare text rather than test a boolean.
     */
    private String isCelebrity;
    private String isRestaurant;
    private Image image;

    /**
     * A non-static inner class, so creating one directly needs an enclosing PersonObjectRef, as in
     * ref.new Image().
     */
    public class Image {
        private String url;
        public String getUrl() {
            return url;
        }
        public void setUrl(String url) {
            this.url = url;
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getRegisterCountryId() {
        return registerCountryId;
    }

    public void setRegisterCountryId(int registerCountryId) {
        this.registerCountryId = registerCountryId;
    }

    public int getOrUserId() {
        return orUserId;
    }

    public void setOrUserId(int orUserId) {
        this.orUserId = orUserId;
    }

    public String getSsoUserId() {
        return ssoUserId;
    }

    public void setSsoUserId(String ssoUserId) {
        this.ssoUserId = ssoUserId;
    }

    public String getIsCelebrity() {
        return isCelebrity;
    }

    public void setIsCelebrity(String isCelebrity) {
        this.isCelebrity = isCelebrity;
    }

    public String getIsRestaurant() {
        return isRestaurant;
    }

    public void setIsRestaurant(String isRestaurant) {
        this.isRestaurant = isRestaurant;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
