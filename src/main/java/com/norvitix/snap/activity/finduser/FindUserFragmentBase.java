/*
 * Hosts a tab strip over a view pager whose pages come from an adapter the subclass supplies. It
 * sets the host activity's action-bar title, and on each resume calls trackPageView with a label
 * chosen by the current page. The view is built in onCreateView, so mViewPager is set before
 * onResume reads it.
 */
package com.norvitix.snap.activity.finduser;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;

import unnamed.AnalyticsTracker;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class FindUserFragmentBase extends OpenSnapSuperFragment
{

    protected OnFragmentInteractionListener mListener;


    protected ViewPager mViewPager;


    protected SlidingTabLayout mSlidingTabLayout;

    /**
     * Called once per onCreateView, so every recreated view gets a fresh adapter; subclasses
     * decide the pages and their order, and setGA labels only pages 0 and 1.
     */
    protected abstract FragmentPagerAdapter onCreateViewAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The host must be an OpenSnapSuperActivity or the cast below throws ClassCastException;
        // the title is set and the options menu rebuilt once the activity exists.
        super.onActivityCreated(savedInstanceState);
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.main_navigation_drawer_finduser));
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_find_user, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager_find_user);
        mViewPager.setAdapter(onCreateViewAdapter());

        // The tab strip gets its custom tab layout, fixed width and divider colour before
        // setViewPager binds it to the pager, which already has its adapter.
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.slidingTabs_find_user);
        mSlidingTabLayout.setCustomTabView(R.layout.layout_custom_tab, R.id.tv_tab_text);
        mSlidingTabLayout.setNeedFixWidth(true);
        mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.divider_line_color));
        mSlidingTabLayout.setViewPager(mViewPager);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setGA();
    }

    private void setGA()
    {
        // Only the first two pages map to a label; any other current index reports nothing.
        if (mViewPager.getCurrentItem() == 0)
        {
            AnalyticsTracker.getInstance().trackPageView(this.getActivity(), ".Foodies.OR");
        }
        else if (mViewPager.getCurrentItem() == 1)
        {
            AnalyticsTracker.getInstance().trackPageView(this.getActivity(), ".Foodies.FB");
        }
    }

    public void onButtonPressed(Uri uri)
    {
        // Does nothing while no listener is set, including after onDetach clears it.
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener
    {
        public void onFragmentInteraction(Uri uri);
    }


}
