package com.norvitix.snap.activity.login;

/**
 * Register and login pages of the sign-in screen. Only the contract between those pages and their
 * host activity (RegisterLoginActivity) is used.
 */
public class RegisterLoginFragment {

    /**
     * Implemented by the activity hosting LoginFragment and RegisterFragment.
     */
    public interface RegisterCoordinatorListener {
        /**
         * Called when one of the page's text fields gains focus.
         */
        void onEditorTextFocus();
    }
}
