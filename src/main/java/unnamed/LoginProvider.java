package unnamed;

/** The SNS services the Snap app signs in with. */
public enum LoginProvider {
    Facebook, Google, Weibo, Twitter
}
