/*
 * Shows a feed slide using the editor-pick layout. Tapping it opens EditorPickActivity with a name
 * from shared preferences and the feed title. As in the other slides, newInstance carries the
 * model through the arguments into onCreate, and onViewCreated binds name, title, strip colour and
 * cover image.
 */
package com.norvitix.snap.activity.home.slider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.editorPick.EditorPickActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.lib.network.models.HomeSliderFbFeedModel;

import unnamed.AnalyticsTracker;

public class HomeSliderFbFeedFragment extends OpenSnapSuperFragment {
    private static String FB_FEED_MODEL = "fbFeedModel";

    private HomeSliderFbFeedModel fbFeedModel;

    public static HomeSliderFbFeedFragment newInstance(HomeSliderFbFeedModel fbFeedModel) {
        HomeSliderFbFeedFragment fragment = new HomeSliderFbFeedFragment();
        Bundle args = new Bundle();
        args.putParcelable(FB_FEED_MODEL, fbFeedModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The model stays null without arguments, and onViewCreated reads it unchecked, so
            // create the fragment through newInstance.
            fbFeedModel = getArguments().getParcelable(FB_FEED_MODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the editor-pick layout, so the view ids below are the same ones that fragment
        // uses.
        View rootView = inflater.inflate(R.layout.list_home_slider_editor_pick_view, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView sliderDate = (TextView) view.findViewById(R.id.slider_date);
        TextView sliderCityTime = (TextView) view.findViewById(R.id.slider_city_time);
        OpenSnapImageView bannerView = (OpenSnapImageView) view.findViewById(R.id.slider_image_view);
        LinearLayout bgLl = (LinearLayout) view.findViewById(R.id.background_ll);
        sliderCityTime.setText(fbFeedModel.name);
        sliderDate.setText(fbFeedModel.title);
        // Uses a different strip colour from the green of the editor-pick slide.
        sliderDate.setBackgroundColor(getResources().getColor(R.color.editorPick_editor_cover_line_adn_text));
        bannerView.setImageUrl(fbFeedModel.coverUrl);

        // Reads "title" from the private "editor_cover" preferences once, when the view is
        // created, with "" as the default. The click uses this captured value, so later changes
        // show only after the view is rebuilt.
        final String title = getActivity().getSharedPreferences("editor_cover", Context.MODE_PRIVATE).getString("title", "");
        final String fbFeedTitle = fbFeedModel.title;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other slides, this event has no third label argument.
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page", "Editor.Pick");
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorPickActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", title);
                bundle.putString("fbFeedTitle", fbFeedTitle);
                intent.putExtras(bundle);
                // fromBookmark false and fromHomeSlider true tell EditorPickActivity where it was
                // opened from.
                intent.putExtra("fromBookmark", false);
                intent.putExtra("fromHomeSlider", true);
                startActivity(intent);
            }
        });
    }
}
