/*
 * Renders an editor-pick slide and opens its detail screen on tap. newInstance puts the model in
 * the arguments, and onCreate reads it back. onViewCreated shows the name, the title or a default
 * label on a green strip, and the cover image. The click handler turns the model into a
 * TopicSummaryModel and passes it to EditorPickDetailActivity.
 */
package com.norvitix.snap.activity.home.slider;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.editorPick.EditorPickDetailActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.lib.network.models.api.HomeSliderEditorPickModel;

import unnamed.TopicSummaryModel;
import unnamed.CityManager;
import unnamed.StringUtils;
import unnamed.AnalyticsTracker;

public class HomeSliderEditorPickFragment extends OpenSnapSuperFragment {
    private static String EDITOR_PICK_MODEL = "editorPickModel";

    private HomeSliderEditorPickModel sliderEditorPickModel;

    public static HomeSliderEditorPickFragment newInstance(HomeSliderEditorPickModel sliderEditorPickModel) {
        HomeSliderEditorPickFragment fragment = new HomeSliderEditorPickFragment();
        Bundle args = new Bundle();
        args.putParcelable(EDITOR_PICK_MODEL, sliderEditorPickModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The model stays null without arguments, and onViewCreated reads it without a check,
            // so use newInstance.
            sliderEditorPickModel = getArguments().getParcelable(EDITOR_PICK_MODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_home_slider_editor_pick_view, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView sliderCityTime = (TextView) view.findViewById(R.id.slider_city_time);
        TextView sliderDate = (TextView) view.findViewById(R.id.slider_date);
        OpenSnapImageView bannerView = (OpenSnapImageView) view.findViewById(R.id.slider_image_view);
        sliderCityTime.setText(sliderEditorPickModel.name);
        String date = sliderEditorPickModel.title;
        // When StringUtils.isEmpty reports the title empty, the localized editorPick string is
        // shown instead.
        sliderDate.setText((StringUtils.isEmpty(date)) ? getString(R.string.editorPick) : date);
        sliderDate.setBackgroundColor(getResources().getColor(R.color.common_green));
        bannerView.setImageUrl(sliderEditorPickModel.coverUrl);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String id = sliderEditorPickModel.id;
                String cityIdStr = sliderEditorPickModel.cityId;
                // A tap is ignored when the id is empty, and no analytics event is sent.
                if (!StringUtils.isEmpty(id)) {
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page", "Slider", "Remark:AppEditor");
                    TopicSummaryModel topicSummaryModel = new TopicSummaryModel();
                    // The id is parsed without a catch, so it must be a decimal integer string.
                    topicSummaryModel.id = Integer.parseInt(id);
                    int cityId;
                    // Any parse failure of cityId, such as "abc" or null, falls back to the user's
                    // living city id, while "12" gives 12.
                    try {
                        cityId = Integer.parseInt(cityIdStr);
                    } catch (Exception e) {
                        cityId = CityManager.getInstance(getActivity()).getLivingCityId();
                    }
                    topicSummaryModel.cityId = cityId;
                    // When StringUtils.isEmpty reports seoUrl empty, an empty string is stored
                    // instead of the model's value.
                    if (!StringUtils.isEmpty(sliderEditorPickModel.seoUrl)) {
                        topicSummaryModel.seoUrl = sliderEditorPickModel.seoUrl;
                    } else {
                        topicSummaryModel.seoUrl = "";
                    }
                    topicSummaryModel.name = sliderEditorPickModel.name;

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), EditorPickDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The summary is sent as a Serializable under the key "editorPick", which the
                    // detail activity must read with that key.
                    bundle.putSerializable("editorPick", topicSummaryModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }
}
