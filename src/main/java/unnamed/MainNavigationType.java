package unnamed;

/** The rows of the Snap main navigation drawer. */
public enum MainNavigationType {
    Home, Explore, UploadPhoto, FindUsers, Profile, Settings
}
