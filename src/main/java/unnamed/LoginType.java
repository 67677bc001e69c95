package unnamed;

/** How an SNS sign-in is asked for: plain sign-in, or sign-in to post right after. */
public enum LoginType {
    LOGIN_TYPE_NORMAL_LOGIN, LOGIN_TYPE_LOGIN_AND_POST
}
