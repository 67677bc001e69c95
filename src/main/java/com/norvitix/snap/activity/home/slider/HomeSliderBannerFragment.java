/*
 * Shows one banner slide of the home slider. newInstance stores a BannerModel in the fragment
 * arguments, onCreate reads it back, and onViewCreated loads its image into the banner view.
 * Tapping the slide logs an analytics event and opens the banner's link URL through an ACTION_VIEW
 * intent.
 */
package com.norvitix.snap.activity.home.slider;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.lib.network.models.BannerModel;

import unnamed.StringUtils;
import unnamed.AnalyticsTracker;

public class HomeSliderBannerFragment extends OpenSnapSuperFragment {
    /**
     * Key used both by newInstance to store the model and by onCreate to read it, so the two stay
     * in step.
     */
    private static String BANNER_MODEL = "bannerModel";

    private BannerModel mBannerModel;
    private OpenSnapImageView bannerView;

    public static HomeSliderBannerFragment newInstance(BannerModel bannerModel) {
        HomeSliderBannerFragment fragment = new HomeSliderBannerFragment();
        Bundle args = new Bundle();
        args.putParcelable(BANNER_MODEL, bannerModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mBannerModel stays null when there are no arguments, and onViewCreated reads it
            // without a check, so create this fragment only through newInstance.
            mBannerModel = getArguments().getParcelable(BANNER_MODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_home_slider_banner_view, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bannerView = (OpenSnapImageView) view.findViewById(R.id.banner_view);
        bannerView.setImageUrl(mBannerModel.bannerImageUrl);
        // The whole root view is the click target. A tap does nothing when StringUtils.isEmpty
        // reports bannerLinkUrl empty.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(mBannerModel.bannerLinkUrl)) {
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page", "Slider", "Remark:Banner");
                    String url = mBannerModel.bannerLinkUrl;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The URL is parsed as given and the system picks which app handles the
                    // ACTION_VIEW intent.
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });
    }
}
