/*
 * Screen that hosts ForgetPasswordFragment, using the login layout's toolbar and container, with
 * an up arrow that acts as back.
 */
package com.norvitix.snap.activity.login.forgetpassword;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

public class ForgetPasswordActivity extends OpenSnapSuperActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.forget_password);
        // Adds the fragment only on first creation. On recreation the fragment manager restores
        // the existing one, so replacing again would make a second instance.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_container, ForgetPasswordFragment.newInstance()).commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it behaves like the system
            // back key rather than navigating to a parent screen.
            case android.R.id.home: {
                onBackPressed();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
