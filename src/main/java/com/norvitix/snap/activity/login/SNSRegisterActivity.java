/*
 * Runs the social sign-up screen. It reads the network type and prefilled values from the
 * launching intent's extras, sets the toolbar title, and on first creation puts one registration
 * fragment into R.id.animated_fragment. For Facebook, the connect fragment is used when both an id
 * and a token arrived; otherwise the Facebook register fragment is used. For Google,
 * SNSRegisterFragment is used. The stored type also decides which login service receives
 * onActivityResult, so it must be set in onCreate before any result comes back.
 */
package com.norvitix.snap.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.setting.FacebookConnectFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

import unnamed.FacebookService;
import unnamed.GoogleLoginService;
import unnamed.StringUtils;

public class SNSRegisterActivity extends OpenSnapSuperActivity {

    private String facebookId;
    private String facebookToken;
    private String facebookEmail;
    private String defaultFbEmail;
    private String defaultSNSEmail;
    private String suggestedUsername;
    /**
     * Picked by ordinal from the "type" extra; it stays null when the intent carries no extras,
     * and then no fragment is added and no result is forwarded.
     */
    private SNSType mSNSType;

    public enum SNSType {
        Facebook,
        Google
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main_setting_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        if(getIntent() != null && getIntent().getExtras() != null) {
            // The extra is an index into SNSType: 0 gives Facebook and 1 gives Google, and a
            // missing extra falls back to 0, Facebook. The value must be 0 or 1 because values()
            // has exactly two entries.
            mSNSType = SNSType.values()[this.getIntent().getExtras().getInt("type" ,0)];
            defaultFbEmail = this.getIntent().getExtras().getString("DefaultFbEmail", "");
            defaultSNSEmail = this.getIntent().getExtras().getString("DefaultSNSEmail", "");
            suggestedUsername = this.getIntent().getExtras().getString(
                    "SuggestedUsername", "");
            facebookId = this.getIntent().getExtras().getString("connectPageFbId", "");
            facebookToken = this.getIntent().getExtras().getString("connectPageFbToken",
                    "");
            facebookEmail = this.getIntent().getExtras().getString("connectPageFbEmail",
                    "");
        }

        // On recreation the fragment manager brings back the fragment already in the container, so
        // the fragment is placed only when there is no saved state.
        if (savedInstanceState == null) {
            if(mSNSType == SNSType.Facebook) {
                ab.setTitle(R.string.title_activity_facebook_register);
                // Both the Facebook id and the token must be non-empty to show the connect page.
                // If either one is empty, the register page opens with the default email and the
                // suggested username instead.
                if (!StringUtils.isEmpty(facebookId) && !StringUtils.isEmpty(facebookToken)) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.animated_fragment,
                                    FacebookConnectFragment.newInstance(facebookId,
                                            facebookToken, facebookEmail)).commit();
                } else {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.animated_fragment,
                                    FacebookRegisterFragment.newInstance(defaultFbEmail, suggestedUsername)).commit();
                }
            } else if(mSNSType == SNSType.Google) {
                ab.setTitle(R.string.title_activity_Google_register);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.animated_fragment,
                                SNSRegisterFragment.newInstance(defaultSNSEmail, suggestedUsername)).commit();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation first logs out of Facebook and clears the stored Facebook profile, then
        // goes back. The item still falls through to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            SocialHelper.doSocialLogout(this);
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the sign-in flows go only to the service that matches the chosen type; with
        // a null type, only the superclass handles them.
        if(mSNSType == SNSType.Facebook) {
            FacebookService.getInstance().onActivityResult(this, requestCode, resultCode, data);
        } else if(mSNSType == SNSType.Google) {
            GoogleLoginService.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

}
