/*
 * Supplies the home list's full-width slider row: a ViewPager fed by an inner
 * FragmentPagerAdapter, which builds one fragment per HomeSliderModel, plus a row of dot
 * indicators. With more than one model the adapter adds two extra pages: a copy of the last model
 * at page 0 and a copy of the first model at the end. The page listener jumps silently from a copy
 * to the matching real page, so swiping wraps around. A Handler in each ViewHolder advances the
 * pager every 5 seconds and touches pause it, while notifyPagerRunable lets the host start or stop
 * that cycle on the holder bound most recently.
 */
package com.norvitix.snap.activity.home.slider;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvitix.snap.R;
import com.norvitix.snap.lib.network.models.BannerModel;
import com.norvitix.snap.lib.network.models.HomeSliderFbFeedModel;
import com.norvitix.snap.lib.network.models.HomeSliderModel;
import com.norvitix.snap.lib.network.models.api.HomeSliderEditorPickModel;
import com.norvitix.snap.lib.network.models.api.HomeSliderPoiModel;

import java.util.ArrayList;

import android.support.v4.app.FragmentManager;
import unnamed.BaseListItem;
import unnamed.DisplayUtils;
import unnamed.DeviceUtils;
import android.support.v4.app.FragmentPagerAdapter;

public class HomeSliderContainerListitem extends BaseListItem<HomeSliderContainerListitem.ViewHolder> {

    private Context mContext;
    private HomeSliderHeaderAdapter headerAdapter;
    /**
     * List shared by the adapter (getCount, getItem) and onPopulateViewHolder; null or empty means
     * no pages.
     */
    private ArrayList<HomeSliderModel> mHomeSiderModel;
    /**
     * Static: each constructor overwrites it with 10% of the screen width, and ViewHolder reads it
     * for the tablet left padding, so the last instance built wins.
     */
    public static int padding;
    /**
     * Holder from the latest onPopulateViewHolder; notifyPagerRunable acts only on it.
     */
    private ViewHolder currentViewHolder;
    /**
     * Forms the high 32 bits of every adapter item id and rises on each setData, so
     * FragmentPagerAdapter looks up new fragment tags and calls getItem again instead of reusing
     * old fragments.
     */
    private int dataVersion;

    public HomeSliderContainerListitem(Context context, Fragment fragement) {
        mContext = context;
        headerAdapter = new HomeSliderHeaderAdapter(fragement.getChildFragmentManager());
        // For example, a 1080 px wide screen gives padding 108.
        padding = (int) (DeviceUtils.getScreenWidth(context) * 0.1f);
    }

    public ArrayList<HomeSliderModel> getData() {
        return mHomeSiderModel;
    }

    public void setData(ArrayList<HomeSliderModel> homeSiderModel) {
        mHomeSiderModel = homeSiderModel;
        // The version is bumped before the notify so the rebuilt pages already get the new ids.
        dataVersion++;
        headerAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getViewId() {
        return R.layout.list_home_slider_container_view;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        ViewHolder holder = new ViewHolder(view, headerAdapter, mHomeSiderModel);
        return holder;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        currentViewHolder = viewHolder;
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder
                .itemView.getLayoutParams();
        // Makes the slider span every column of the StaggeredGridLayoutManager.
        layoutParams.setFullSpan(true);
        int position = 0;

        // init slider pagerController
        if (mHomeSiderModel != null && mHomeSiderModel.size() > 0) {

            int height = (int) mContext.getResources().getDimension(R.dimen.home_slider_height);
            viewHolder.viewPager.setMinimumHeight(height);
            // Page 1 is the first real model when the copy pages are present.
            if (mHomeSiderModel.size() > 1) {
                position = 1;
            }
            viewHolder.sliderPageControl.removeAllViews();
            // Dot tags run from position to size+position-1, matching the adapter indexes of the
            // real pages: 3 models give tags 1, 2, 3 out of pages 0 to 4, and 1 model gives tag 0.
            for (int i = position; i < mHomeSiderModel.size() + position; i++) {
                ImageView imgView = new ImageView(mContext);
                imgView.setImageResource(R.drawable.pager_control_background);
                // Adds 2 dp of horizontal spacing on each side of every dot.
                int padd = (int) DisplayUtils.dpToPx(mContext, 2);
                imgView.setPadding(padd, 0, padd, 0);
                if (i == position) {
                    imgView.setSelected(true);
                } else {
                    imgView.setSelected(false);
                }
                imgView.setTag(i);
                viewHolder.sliderPageControl.addView(imgView);
            }
        } else {
            viewHolder.viewPager.setMinimumHeight(0);
        }
        // The adapter is reattached on each bind, and then the pager moves to the first real page.
        viewHolder.viewPager.setAdapter(headerAdapter);
        viewHolder.viewPager.setCurrentItem(position);
    }

    /**
     * true queues one run of the auto-advance after 5 seconds, and false removes any pending run.
     * Nothing happens before a holder has been bound.
     */
    public void notifyPagerRunable(boolean start) {
        if (currentViewHolder != null && currentViewHolder.pagerHandler != null && currentViewHolder.pagerRunable != null) {
            if (start) {
                currentViewHolder.pagerHandler.postDelayed(currentViewHolder.pagerRunable, 5000);
            } else {
                currentViewHolder.pagerHandler.removeCallbacks(currentViewHolder.pagerRunable);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewPager viewPager;
        public LinearLayout sliderPageControl;
        public ArrayList<HomeSliderModel> mModels;
        public Handler pagerHandler;
        public Runnable pagerRunable;

        public ViewHolder(final View itemView, final HomeSliderHeaderAdapter headerAdapter, ArrayList<HomeSliderModel> models) {
            super(itemView);
            mModels = models;
            viewPager = (ViewPager) itemView.findViewById(R.id.slider_view_pager);
            sliderPageControl = (LinearLayout) itemView.findViewById(R.id.slider_page_control);
            // With clipToPadding off, the tablet left padding shows part of the neighbouring page
            // instead of blank space.
            viewPager.setClipToPadding(false);
            if (DeviceUtils.isTablet(itemView.getContext())) {
                viewPager.setPadding(padding, 0, 0, 0);
            }
            // Returns false so the pager still gets the touch. Down and move cancel the
            // auto-advance, and up and cancel reschedule it 5 seconds later.
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                        pagerHandler.removeCallbacks(pagerRunable);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        pagerHandler.postDelayed(pagerRunable, 5000);
                    }
                    return false;
                }
            });

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    int count = headerAdapter.getCount();
                    // With copies, count-2 is the number of real models and the index of the last
                    // real page. For 3 models, count is 5 and lastPos is 3, so page 0 jumps to 3
                    // and page 4 jumps to 1. Fewer than 2 models give lastPos at most 1, so no
                    // jump happens.
                    int lastPos = count > 1 ? count - 2 : count;
                    if (lastPos > 1) {
                        if (position == 0) {
                            position = lastPos;
                            handleSetCurrentItemWithDelay(position);
                        } else if (position == lastPos + 1) {
                            position = 1;
                            handleSetCurrentItemWithDelay(position);
                        }
                    }

                    // Every dot is cleared, then only the dot tagged with the remapped position is
                    // selected, so it marks the real page even before the delayed jump runs.
                    if (sliderPageControl != null && sliderPageControl.getChildCount() > 0) {
                        for (int i = 0; i < sliderPageControl.getChildCount(); i++) {
                            View child = sliderPageControl.getChildAt(i);
                            if (child != null && child instanceof ImageView) {
                                ((ImageView) child).setSelected(false);
                            }
                        }
                    }

                    View view = sliderPageControl.findViewWithTag(position);
                    if (view != null && view instanceof ImageView) {
                        ((ImageView) view).setSelected(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                // The jump is posted 300 ms later, after the swipe onto the copy settles, and runs
                // without animation, so the switch to the identical real page is not seen.
                private void handleSetCurrentItemWithDelay(final int position) {
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(position, false);
                        }
                    }, 300);
                }
            });
            pagerHandler = new Handler();
            // Moves to the next page, wrapping from the last index to 0, and then reschedules
            // itself. In loop mode it reaches the copy page and the page listener remaps it.
            pagerRunable = new Runnable() {
                @Override
                public void run() {
                    int curItem = viewPager.getCurrentItem();
                    int nextItem = (curItem == headerAdapter.getCount() - 1) ? 0 : curItem + 1;
                    viewPager.setCurrentItem(nextItem);
                    pagerHandler.postDelayed(pagerRunable, 5000);
                }
            };
            // Auto-advance starts as soon as the holder is created, before any bind.
            pagerHandler.postDelayed(pagerRunable, 5000);
        }
    }

    /**
     * Inner (non-static) class that reads the outer mHomeSiderModel, dataVersion and mContext
     * directly.
     */
    class HomeSliderHeaderAdapter extends FragmentPagerAdapter {

        public HomeSliderHeaderAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public float getPageWidth(int position) {
            if (DeviceUtils.isTablet(mContext)) {
                // On tablets each page takes 90% of the width so the next page peeks in.
                return 0.9f;
            } else {
                return 1f;
            }
        }

        @Override
        public long getItemId(int position) {
            // For example, dataVersion 2 and position 3 give (2<<32)+3 = 8589934595, so ids never
            // repeat across data versions.
            return ((long) dataVersion << 32) + position;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            int size = mHomeSiderModel == null ? 0 : mHomeSiderModel.size();
            // For example, size 3 gives 5 pages, size 1 gives 1, and size 0 gives 0.
            return size > 1 ? size + 2 : size;
        }

        @Override
        public Fragment getItem(int position) {
            int size = mHomeSiderModel.size();
            // Maps a page to a list index. For size 3, page 0 maps to 2, page 4 to 0, and pages 1
            // to 3 map to 0 to 2. For size 1, page 0 maps to 0. This is only reached while
            // getCount is above zero, so the list is non-null.
            int realPosition = position == 0 ? size - 1 : (position == size + 1 ? 0 : position - 1);
            HomeSliderModel model = mHomeSiderModel.get(realPosition);
            Fragment fragment = null;

            // A fragment is built only when objectType and the runtime class agree; any other
            // model yields null.
            if (model.objectType == HomeSliderModel.Type.EditorPick && model instanceof HomeSliderEditorPickModel) {
                fragment = HomeSliderEditorPickFragment.newInstance((HomeSliderEditorPickModel) model);
            } else if (model.objectType == HomeSliderModel.Type.NewPoi && model instanceof HomeSliderPoiModel) {
                fragment = HomeSliderNewPoiFragment.newInstance((HomeSliderPoiModel) model);
            } else if (model.objectType == HomeSliderModel.Type.Banner && model instanceof BannerModel) {
                fragment = HomeSliderBannerFragment.newInstance((BannerModel) model);
            } else if (model.objectType == HomeSliderModel.Type.FbFeed && model instanceof HomeSliderFbFeedModel) {
                fragment = HomeSliderFbFeedFragment.newInstance((HomeSliderFbFeedModel) model);
            }
            return fragment;
        }
    }
}
