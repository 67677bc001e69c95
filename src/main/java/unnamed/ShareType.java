package unnamed;

/**
 * How a post reaches Facebook: the feed dialog, the share dialog for a link, or a plain status
 * text.
 */
public enum ShareType {
    WEB_DIALOG, SHARE_LINK, PLAIN_TEXT
}
