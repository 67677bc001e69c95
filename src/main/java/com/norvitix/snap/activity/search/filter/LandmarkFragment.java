/*
 * Lets the user pick landmarks for the current city, up to StorageConfig.maxFilterSelections. The
 * list is loaded through SnapApiClient, and a text box narrows it by each landmark's tags.
 * Arguments supply the landmarks already selected, the Filter being edited, an optional statistics
 * list that limits which landmarks appear, and a flag choosing whether that limit matches on
 * orLandmarkId or on id. Each tap toggles LandmarkModel.isChecked, updates selectedLandmarks and
 * stores that list in the Filter; a button showing the filter's display text then reports the
 * Filter through onFragmentLandmarkFilterDone. On back, the host is given selectedLandmarks
 * through onFragmentLandmarkInteraction instead. The action bar title is swapped while the
 * fragment is attached.
 */
package com.norvitix.snap.activity.search.filter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.FilterStatisticItemModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.api.LandmarkApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.MultiTypeListAdapter;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.ViewAnimations;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LandmarkFragment.onFragmentInteraction} interface
 * to handle interaction events.
 * Use the {@link LandmarkFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LandmarkFragment extends OpenSnapSuperFragment {
    /**
     * The host activity finds this fragment by this tag when handling back presses.
     */
    public final static String TAG = "LandmarkFragament";
    private onFragmentInteraction mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private EditText editText;
    private ImageView imageViewClearText;
    private LinearLayout filterBtn;
    private TextView filterBtnLabel;
    /**
     * Edited in place: the click handler assigns selectedLandmarks into it, and the filter button
     * hands the same object to the host.
     */
    private Filter currentFilter;

    public LandmarkFragment() {
        // Required empty public constructor
    }

    /**
     * With this factory, filterStatisticList stays null and isUserOR stays false, so every
     * landmark in the response is listed.
     */
    public static LandmarkFragment newInstance(Filter currentFilter, ArrayList<LandmarkModel> selectedLandmarks) {
        LandmarkFragment fragment = new LandmarkFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("land_marks", selectedLandmarks);
        args.putParcelable("filter", currentFilter);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The statistics list limits the shown landmarks to those whose id appears in it, or whose
     * orLandmarkId appears in it when isUserOR is true. A null or empty list means no limit.
     */
    public static LandmarkFragment newInstance(Filter currentFilter, ArrayList<LandmarkModel> selectedLandmarks, ArrayList<FilterStatisticItemModel> filterStatisticItemModel, boolean isUserOR) {
        LandmarkFragment fragment = new LandmarkFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("land_marks", selectedLandmarks);
        args.putParcelable("filter", currentFilter);
        args.putParcelableArrayList("filterStatisticList", filterStatisticItemModel);
        args.putBoolean("isUserOR", isUserOR);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * After the first tap this same list object is assigned to currentFilter.selectedLandmarks, so
     * later adds and removes change the filter too.
     */
    private ArrayList<LandmarkModel> selectedLandmarks;
    private ArrayList<FilterStatisticItemModel> filterStatisticList;
    private MultiTypeListAdapter adapter;
    private WaterfullView waterfullView;
    /**
     * The full, unfiltered set of rows built from the response. Keyword filtering builds new rows
     * from it without changing it, and clearing the keyword shows it again.
     */
    private ArrayList<LandmarkListitem> landmarkListitemList;
    private boolean isUserOR = false;
    private TextView maxNumLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, every field keeps its null or false default.
        if (getArguments() != null) {
            selectedLandmarks = getArguments().getParcelableArrayList("land_marks");
            filterStatisticList = getArguments().getParcelableArrayList("filterStatisticList");
            currentFilter = getArguments().getParcelable("filter");
            isUserOR = getArguments().getBoolean("isUserOR");
        }

        // The adapter is created before any view exists, so it is kept across view recreation and
        // attached again in onViewCreated.
        adapter = new MultiTypeListAdapter();

        if (selectedLandmarks == null) {
            // An empty list replaces null so the click handler and the matching loop can call
            // size() without a null check.
            selectedLandmarks = new ArrayList<>();
        }
        landmarkListitemList = new ArrayList<>();
    }

    /**
     * Title shown before this fragment attached; onDetach puts it back.
     */
    private String mPrevTitle;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        //update title
        if(activity != null && activity instanceof OpenSnapSuperActivity) {
            if(((OpenSnapSuperActivity)activity).getSupportActionBar() != null) {
                // The previous title is saved before it is replaced with the landmark title.
                mPrevTitle = (String) ((OpenSnapSuperActivity) activity).getSupportActionBar().getTitle();
                ((OpenSnapSuperActivity) activity).getSupportActionBar().setTitle(activity.getString(R.string.search_landmark_title));
            }
        }

        try {
            // Attaching to a host that does not implement onFragmentInteraction fails with a
            // ClassCastException.
            mListener = (onFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes the filter button and onBackPressed do nothing after detach.
        mListener = null;
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(mPrevTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu below would not run and the host's menu would stay.
        super.setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_landmark, container, false);
    }


    @Override
    public void onDestroyView() {
        // Cancels pending requests tagged with this class, the same tag requestLandmark passes to
        // getLandmarks.
        SnapApiClient.getInstance().cancel(LandmarkFragment.class);
        if (getActivity() != null && editText != null) {
            // The keyboard is hidden while the edit text's window token is still valid, before the
            // view is torn down.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout main_layout = (RelativeLayout) view.findViewById(R.id.fragment_landmark_1_main);
        if (main_layout != null) main_layout.setBackgroundColor(getActivity().getResources().getColor(R.color.list_bg_grey));

        editText = (EditText) view.findViewById(R.id.edittext);
        waterfullView = (WaterfullView) view.findViewById(R.id.landmark_list);
        waterfullView.setAdapter(adapter);

        maxNumLabel = (TextView) view.findViewById(R.id.max_msg_label);
        // StorageConfig.maxFilterSelections is the selection cap shown here. The click handler enforces
        // the same cap.
        maxNumLabel.setText(String.format(getString(R.string.select_max_num_item), StorageConfig.maxFilterSelections));

        imageViewClearText = (ImageView) view.findViewById(R.id.image_view_clear_text);
        filterBtn = (LinearLayout) view.findViewById(R.id.filter_btn);
        filterBtnLabel = (TextView) view.findViewById(R.id.filter_btn_label);

        // Only an incoming filter triggers the button check here. Otherwise the first check
        // happens after a tap.
        if (currentFilter != null) checkAndSetFilterButtonText();

        imageViewClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        // Created before requestLandmark is called, so every row built from the response carries
        // this listener.
        itemOnClickListener = new ListItemClickListener<LandmarkListitem>() {
            @Override
            public void onClickListener(LandmarkListitem model) {
                if (model.model.isChecked) {
                    model.model.isChecked = false;
                    // The response handler stores the list's own model objects in
                    // selectedLandmarks, so the tapped model is the same object that is removed
                    // here.
                    selectedLandmarks.remove(model.model);
                    maxNumLabel.setTextAppearance(getActivity(), R.style.TextAppearanceListGray);
                } else {
                    // When the list already holds maxFilterSelections entries, a further tap only
                    // turns the label red and returns. The Filter, the button and the list are
                    // left unchanged.
                    if (selectedLandmarks.size() >= StorageConfig.maxFilterSelections) {
                        maxNumLabel.setTextAppearance(getActivity(), R.style.TextAppearanceListRed);
                        model.model.isChecked = false;
                        return;
                    }

                    model.model.isChecked = true;
                    selectedLandmarks.add(model.model);
                }

                // Assigns the same list object, not a copy.
                currentFilter.selectedLandmarks = selectedLandmarks;
                checkAndSetFilterButtonText();
                waterfullView.notifyDataSetChanged();
            }
        };

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is case-insensitive and uses tags, but LandmarkListitem highlights the
                // keyword in the name. A match found only in the tags therefore appears without a
                // highlight.
                String keyword = editText.getText().toString();
                if (!StringUtils.isEmpty(keyword)) {
                    imageViewClearText.setVisibility(View.VISIBLE);
                    ArrayList<LandmarkListitem> filterlandmarkListitemList = new ArrayList<>();
                    if (landmarkListitemList != null) {
                        for (int i = 0; i < landmarkListitemList.size(); i++) {
                            LandmarkModel model = landmarkListitemList.get(i).model;
                            if (model.tags.toLowerCase().contains(keyword.toLowerCase())) {
                                // Fresh rows carry the keyword for highlighting. They share the
                                // LandmarkModel objects, so check state and taps still act on the
                                // same models.
                                LandmarkListitem listItem = new LandmarkListitem(getActivity(), model, itemOnClickListener, keyword);
                                filterlandmarkListitemList.add(listItem);
                            }
                        }
                        adapter.clear();
                        adapter.addAll(filterlandmarkListitemList);
                        waterfullView.notifyDataSetChanged();
                    }
                } else {
                    // The original rows have a null keyword, so restoring them also removes any
                    // highlight.
                    adapter.clear();
                    adapter.addAll(landmarkListitemList);
                    waterfullView.notifyDataSetChanged();
                    imageViewClearText.setVisibility(View.INVISIBLE);
                }
            }
        });

        waterfullView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The button's bottom margin follows the scroll, falling as dy grows, and is
                // clamped between -(12dp + button height), which is fully below the edge, and
                // 12dp. Example: with 12dp as 36px and a 150px button, the range is -186 to 36;
                // scrolling 50px from 36 gives -14.
                int min = ViewAnimations.dpToPx(getResources(), 12);
                int max = min + filterBtn.getHeight();

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) filterBtn.getLayoutParams();
                layoutParams.bottomMargin += -dy;

                //check not over limit
                if (layoutParams.bottomMargin < -max) {
                    layoutParams.bottomMargin = -max;
                }
                if (layoutParams.bottomMargin > min) {
                    layoutParams.bottomMargin = min;
                }

                filterBtn.setLayoutParams(layoutParams);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Minus half the button height; for a 150px button this is -75.
                    int containerCenter = (int) ((float) (filterBtn.getHeight()) * 0.50f) * -1;

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) filterBtn.getLayoutParams();
                    // Once scrolling stops, a partly hidden button snaps to a side: a margin below
                    // -75 slides it away, and a margin from -75 to -1 slides it back. A margin of
                    // 0 or more is left as it is.
                    if (layoutParams.bottomMargin < 0) {
                        if (layoutParams.bottomMargin < containerCenter) {
                            showFilter(false);
                        } else {
                            showFilter(true);
                        }
                    }
                }
            }
        });

        requestLandmark();
    }

    public void showFilter(boolean show) {
        // Slides the bottom margin with duration 200, using the same 12dp offset as the scroll
        // clamp. show picks the direction.
        ViewAnimations.slideBottomMargin(filterBtn, 200, ViewAnimations.dpToPx(getResources(), 12), show);
    }

    /**
     * This method only ever shows the button; it has no branch that hides it.
     */
    private void checkAndSetFilterButtonText() {
        String displayText = Filter.getFilterDisplayText(getActivity(), currentFilter);
        if (!StringUtils.isEmpty(displayText)) {
            filterBtn.setVisibility(View.VISIBLE);
            filterBtnLabel.setText(displayText);
            filterBtnLabel.setVisibility(View.VISIBLE);
            filterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // The filter is tagged with this label before it is passed to the host.
                        currentFilter.gaLabel = "sr:lndInner;";
                        mListener.onFragmentLandmarkFilterDone(currentFilter);
                    }
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // remove toolbar items existing in android library
        menu.clear();
        // inflate the new menu for this fragment
        inflater.inflate(R.menu.menu_landmark, menu);
        //get the menu items
        MenuItem search = menu.findItem(R.id.menu_search);
        search.setVisible(false);

        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.search_landmark_title));

        super.onCreateOptionsMenu(menu, inflater);
    }

    private ListItemClickListener<LandmarkListitem> itemOnClickListener;

    /**
     * Loads landmarks for the current country and living city. The request is tagged with this
     * class so onDestroyView can cancel it.
     */
    private void requestLandmark() {
        SnapApiClient.getInstance().getLandmarks(getActivity(), CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId(), CityManager.getInstance(getActivity()).getLivingCityId(), LandmarkFragment.class, new ApiCallback<LandmarkApiModel>() {
            @Override
            public void onSuccess(int statusCode, int rawData, byte[] errorResponse, LandmarkApiModel data) {
                // A null activity means the fragment has been detached, so the response is
                // dropped.
                if (getActivity() == null) {
                    return;
                }

                if (data != null && data.landmarkModel != null) {
                    if (filterStatisticList != null && filterStatisticList.size() > 0) {
                        // The statistics limit is applied before any rows are built, so
                        // filtered-out landmarks never reach the adapter or the keyword search.
                        data.landmarkModel = filterOutStatistic(data.landmarkModel, filterStatisticList);
                    }
                    // Both lists are cleared so a repeated response replaces the rows rather than
                    // adding duplicates.
                    landmarkListitemList.clear();
                    adapter.clear();
                    for (int i = 0; i < data.landmarkModel.size(); i++) {
                        LandmarkModel model = data.landmarkModel.get(i);
                        LandmarkListitem listItem = new LandmarkListitem(getActivity(), model, itemOnClickListener, null);
                        landmarkListitemList.add(listItem);

                        // Each selected landmark is matched to a response model by id. On a match,
                        // that model is marked checked and replaces the entry at the same index.
                        // Example: a selected entry with id 7 becomes the list's model with id 7,
                        // now with isChecked true.
                        if (selectedLandmarks.size() > 0) {
                            for (int k = 0; k < selectedLandmarks.size(); k++) {
                                if (selectedLandmarks.get(k).id == model.id) {
                                    model.isChecked = true;
                                    selectedLandmarks.set(k, model);
                                }
                            }
                        }
                    }
                    adapter.addAll(landmarkListitemList);
                    waterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, int rawData, Exception throwable, LandmarkApiModel errorResponse) {
                // On failure the list keeps whatever it showed before.
                if (getActivity() == null) {
                    return;
                }
            }
        });
    }

    /**
     * Keeps target order and adds each landmark at most once, because the inner loop breaks on the
     * first match. Example: control ids {3, 9} and target ids 1, 3, 9 with isUserOR false give 3,
     * 9. With isUserOR true, orLandmarkId is compared instead of id.
     */
    private ArrayList<LandmarkModel> filterOutStatistic(ArrayList<LandmarkModel> target, ArrayList<FilterStatisticItemModel> control) {
        ArrayList<LandmarkModel> filteredLandmark = new ArrayList<>();
        for (int i = 0; i < target.size(); i++) {
            for (int k = 0; k < control.size(); k++) {
                if (this.isUserOR) {
                    if (target.get(i).orLandmarkId == control.get(k).id) {
                        filteredLandmark.add(target.get(i));
                        break;
                    }
                } else {
                    if (target.get(i).id == control.get(k).id) {
                        filteredLandmark.add(target.get(i));
                        break;
                    }
                }
            }
        }
        return filteredLandmark;
    }

    /**
     * The host calls this before its own back handling. It reports selectedLandmarks, which may be
     * empty but is never null.
     */
    public void onBackPressed() {
        if (mListener != null) {
            mListener.onFragmentLandmarkInteraction(selectedLandmarks);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface onFragmentInteraction {
        /**
         * Reports the current selection so the host can pass it on.
         */
        void onFragmentLandmarkInteraction(ArrayList<LandmarkModel> landmarks);

        /**
         * Reports a finished Filter that should be applied right away.
         */
        void onFragmentLandmarkFilterDone(Filter filter);
    }

}
