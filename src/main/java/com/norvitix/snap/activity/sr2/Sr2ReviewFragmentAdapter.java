/*
 * Pager adapter that builds one review content fragment per page. The page count is dataSize, not
 * the number of loaded reviews. Positions from data.size() up to dataSize get a fragment with a
 * null model: with 20 loaded and dataSize 50, position 30 gets newInstance(null) and position 50
 * gets null.
 */
package com.norvitix.snap.activity.sr2;

import android.support.v4.app.Fragment;

import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class Sr2ReviewFragmentAdapter extends FragmentStatePagerAdapter {
    public List<ReviewApiModel> data = new ArrayList<>();
    public int dataSize = 0;

    public Sr2ReviewFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        if (dataSize > position && position >= 0) {
            ReviewApiModel model;
            if (data.size() > position) {
                model = data.get(position);
            } else {
                model = null;
            }

            return Sr2ReviewContentFragment.newInstance(model);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {

        return dataSize;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "OBJECT " + (position + 1);
    }

    /**
     * -2 is the value of PagerAdapter.POSITION_NONE.
     */
    @Override
    public int getItemPosition(Object object) {
        // always recreate pages when the data set changes
        return -2;
    }
}
