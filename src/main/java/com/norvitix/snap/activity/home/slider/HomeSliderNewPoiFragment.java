/*
 * Shows a new-POI slide: name, "cuisine @ district", a title strip, the door photo and an optional
 * thumbnail of the latest photo. Tapping it parses the POI and region ids, logs analytics and
 * opens Sr2Activity with the POI details. The model flows from newInstance through the arguments
 * into onCreate, and every binding in onViewCreated depends on it being present.
 */
package com.norvitix.snap.activity.home.slider;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.SquareRelativeLayout;
import com.norvitix.snap.lib.network.models.api.HomeSliderPoiModel;

import unnamed.CityManager;
import unnamed.PhotoUrlResolver;
import unnamed.StringUtils;
import unnamed.AnalyticsTracker;

public class HomeSliderNewPoiFragment extends OpenSnapSuperFragment {
    private static String NEW_POI_MODEL = "newPoiModel";

    private HomeSliderPoiModel sliderPoiModel;
    private OpenSnapImageView imageView;

    public static HomeSliderNewPoiFragment newInstance(HomeSliderPoiModel sliderPoiModel) {
        HomeSliderNewPoiFragment fragment = new HomeSliderNewPoiFragment();
        Bundle args = new Bundle();
        args.putParcelable(NEW_POI_MODEL, sliderPoiModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instanceof check leaves the model null when the arguments are missing or hold
        // another type. onViewCreated then binds nothing and sets no click listener.
        if (getArguments() != null && getArguments().getParcelable(NEW_POI_MODEL) instanceof HomeSliderPoiModel) {
            sliderPoiModel = getArguments().getParcelable(NEW_POI_MODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_home_slider_new_poi_view, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView sliderPoiName = (TextView) view.findViewById(R.id.slider_poi_name);
        TextView sliderPoiCuisine = (TextView) view.findViewById(R.id.slider_poi_cuisine);
        TextView sliderDate = (TextView) view.findViewById(R.id.slider_date);
        imageView = (OpenSnapImageView) view.findViewById(R.id.slider_image_view);
        OpenSnapImageView photoImageThumbnail = (OpenSnapImageView) view.findViewById(R.id.photo_thumbnail_image);
        SquareRelativeLayout photoThumbnailLayout = (SquareRelativeLayout) view.findViewById(R.id.photo_thumbnail_root_layout);
        if (sliderPoiModel != null) {
            sliderPoiName.setText(sliderPoiModel.name);
            // For example, cuisineName "Thai" and districtName "Central" give "Thai @ Central".
            sliderPoiCuisine.setText(sliderPoiModel.cuisineName + " @ " + sliderPoiModel.districtName);
            sliderDate.setText(sliderPoiModel.title);
            sliderDate.setBackgroundColor(getResources().getColor(R.color.home_slider_strip_background_color));
            imageView.setImageUrl(sliderPoiModel.doorPhotoUrl);
            // The thumbnail box is shown only when latestPhoto is non-empty. The URL comes from
            // the thumbnail field of PhotoUrlResolver's result for latestPhotos and latestPhoto.
            if (!StringUtils.isEmpty(sliderPoiModel.latestPhoto)) {
                photoImageThumbnail.setImageUrl(PhotoUrlResolver.getInstance(getActivity()).resolveUrls(sliderPoiModel.latestPhotos, sliderPoiModel.latestPhoto).thumbnail);
                photoThumbnailLayout.setVisibility(View.VISIBLE);
            } else {
                photoThumbnailLayout.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int poiId;
                    int cityId;
                    // Both ids are required, so a tap does nothing if either one is empty.
                    if (StringUtils.isEmpty(sliderPoiModel.orPoiId) || StringUtils.isEmpty(sliderPoiModel.orRegionId)) {
                        return;
                    }

                    try {
                        // A non-numeric orPoiId prints the stack trace and cancels the tap.
                        poiId = Integer.parseInt(sliderPoiModel.orPoiId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // A failure parsing or looking up the region only skips the analytics calls.
                    // The activity still opens, because cityId is used only in the event label.
                    try {
                        cityId = CityManager.getInstance(getActivity()).getCityIdOfRegion(Integer.parseInt(sliderPoiModel.orRegionId));
                        // For example, poiId 101 and cityId 2 give the label "POIID: 101;
                        // CityID:2".
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "SR2.Source", "Home.Slider", String.format("POIID: %s; CityID:%s", poiId + "", cityId + ""));
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page", "Slider", "Remark:SR2");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), Sr2Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", sliderPoiModel.name);
                    bundle.putInt("poiId", poiId);
                    // The region is passed on as the original string, while poiId goes as the
                    // parsed int.
                    bundle.putString("regionId", sliderPoiModel.orRegionId + "");
                    bundle.putString("gaLabel", "NewPOI");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            });
        }
    }
}
