/*
 * Holds the text fields a share posts, filled by one of two constructors; any of them may be null.
 */
package unnamed;

/**
 * What a share posts: name, caption, description (the message), link, picture, subject and the
 * addressee.
 */
public class ShareContent {
    private String name;
    private String caption;
    private String description;
    private String link;
    private String picture;
    private String subject;
    private String to;
    /**
     * Like name, description, picture and to, this field has no setter.
     */
    private String source;

    /**
     * Builds a share of just the message; every other field stays null.
     */
    public ShareContent(String description) {
        this.description = description;
    }

    /**
     * Fills every field at once and keeps nulls as given.
     */
    public ShareContent(String name, String caption, String description, String link, String picture,
                        String subject, String to, String source) {
        this.name = name;
        this.caption = caption;
        this.description = description;
        this.link = link;
        this.picture = picture;
        this.subject = subject;
        this.to = to;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Only caption, link and subject can change after construction; the other fields stay fixed.
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPicture() {
        return picture;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTo() {
        return to;
    }

    public String getSource() {
        return source;
    }
}
