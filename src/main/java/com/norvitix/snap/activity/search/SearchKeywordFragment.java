/*
 * Lets the user type a search keyword and pick a result. When the box is empty it shows recent
 * searches read from SearchTipsDao. While text is present it shows a free-text row and, after a
 * 400 ms pause in typing, server search tips grouped under headers. Choosing an entry either
 * reports a SearchTipItemModel to the host activity and pops this fragment, opens Sr2Activity for
 * a Poi tip, or swaps in ChainPoiFragment for a Chain tip. The text watcher, handler and network
 * callback all share mAdapter, freeTextListitem and needShowRecentSearch.
 */
package com.norvitix.snap.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.search.result.ChainPoiFragment;
import com.norvitix.snap.activity.search.result.SearchKeywordFreeTextListitem;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.FlowLayout;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SearchTipsModel;
import com.norvitix.snap.lib.network.models.api.SearchTipsApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.SpacingItemDecoration;
import unnamed.SearchTipsDao;
import unnamed.MultiTypeListAdapter;
import unnamed.SnapApiClient;
import unnamed.StringUtils;
import unnamed.AnalyticsTracker;

public class SearchKeywordFragment extends OpenSnapSuperFragment {

    /**
     * Host activity, cast in onAttach and cleared in onDetach. Click handlers call it without a
     * null check, so they rely on the fragment still being attached.
     */
    private onFragmentInteraction mListener;
    private EditText keywordEditText;
    private MultiTypeListAdapter mAdapter;
    private ListItemClickListener<SearchKeywordListitem> itemOnClickListener;
    private FlowLayout recentSearchView;
    private ImageView imageViewClearText;
    /**
     * A single row reused across edits. Its isInList flag tracks whether it is currently in
     * mAdapter, so it is inserted at position 0 only once.
     */
    private SearchKeywordFreeTextListitem freeTextListitem;
    private RelativeLayout recentSearchLayout;
    /**
     * Set to true when the store returned at least one recent tip, and reset by the clear button.
     * When the box is empty it decides whether the recent-search layout or the tip list is
     * visible.
     */
    private boolean needShowRecentSearch;
    private Button clearBtn;
    private WaterfullView waterfullView;

    /**
     * Used as the message "what" for the debounce message, so the pending message can be removed
     * before each new one is sent.
     */
    private int handlerId = 1;
    public static SearchKeywordFragment newInstance() {
        SearchKeywordFragment fragment = new SearchKeywordFragment();
        return fragment;
    }

    public SearchKeywordFragment() {
    }

    private String KEYWORD_NETWORK_TAG = "GetSearchTips";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate, before any view exists, because afterTextChanged needs
        // freeTextListitem to be ready. Tapping the free-text row reports the typed text as both
        // name and keyword. This local listener is separate from the itemOnClickListener field
        // built in onViewCreated.
        ListItemClickListener itemOnClickListener = new ListItemClickListener<SearchKeywordFreeTextListitem>() {
            @Override
            public void onClickListener(SearchKeywordFreeTextListitem item) {
                SearchTipItemModel model = new SearchTipItemModel();
                model.name = item.keyword;
                model.keyword = item.keyword;
                mListener.onFragmentKeywordInteraction(model);
                getFragmentManager().popBackStack();
            }
        };
        freeTextListitem = new SearchKeywordFreeTextListitem(getActivity(), itemOnClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_search_keyword, container, false);

        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (onFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        keywordEditText = (EditText) view.findViewById(R.id.txt_keyword);
        imageViewClearText = (ImageView) view.findViewById(R.id.img_eraser);
        // Focus and the soft keyboard are shown at once so the user can type immediately;
        // onDestroyView hides the keyboard again.
        keywordEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(keywordEditText, InputMethodManager.SHOW_IMPLICIT);

        keywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the Done action submits. The name gets the trimmed text while the keyword
                // keeps the raw text: "  sushi " gives the name "sushi" and the keyword "  sushi
                // ". Whitespace-only input is replaced by its trimmed form, the empty string, and
                // false is returned so the IME handles the action itself.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String currentKeyword = v.getText().toString().trim();
                    if (!StringUtils.isEmpty(currentKeyword)) {
                        SearchTipItemModel model = new SearchTipItemModel();
                        model.name = currentKeyword;
                        model.keyword = v.getText().toString();
                        mListener.onFragmentKeywordInteraction(model);
                        getFragmentManager().popBackStack();
                        return true;
                    } else {
                        v.setText(currentKeyword);
                    }
                }
                return false;
            }
        });
        keywordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText calls made by the clear icon and the
                // Done handler. It uses mAdapter, recentSearchLayout and waterfullView, which are
                // assigned later in this method, so no text change may happen before they are set.
                String text = keywordEditText.getText().toString();
                if (!StringUtils.isEmpty(text)) {
                    imageViewClearText.setVisibility(View.VISIBLE);
                    recentSearchLayout.setVisibility(View.GONE);
                    waterfullView.setVisibility(View.VISIBLE);
                    // Debounce: any pending message is dropped and a new one is posted 400 ms
                    // ahead. Typing "p", "pi" and "piz" within 400 ms therefore fires the handler
                    // only once, and it reads "piz".
                    searchTipHandler.removeMessages(handlerId);
                    Message message = searchTipHandler.obtainMessage();
                    message.what = handlerId;
                    // The free-text row is inserted at index 0 only if it is absent.
                    // notifyItemChanged(0) then redraws it with the new keyword, which assumes it
                    // is still the first row.
                    if (freeTextListitem.isInList == false) {
                        mAdapter.add(0, freeTextListitem);
                        freeTextListitem.isInList = true;
                    }
                    freeTextListitem.setKeyword(text);
                    mAdapter.notifyItemChanged(0);
                    searchTipHandler.sendMessageDelayed(message, 400);
                } else {
                    // Empty box: only the free-text row is removed. Any earlier tip rows stay in
                    // the adapter, but the list is hidden whenever recent searches are shown
                    // instead.
                    imageViewClearText.setVisibility(View.INVISIBLE);
                    mAdapter.remove(freeTextListitem);
                    freeTextListitem.isInList = false;
                    mAdapter.notifyDataSetChanged();
                    if (needShowRecentSearch) {
                        recentSearchLayout.setVisibility(View.VISIBLE);
                        waterfullView.setVisibility(View.GONE);
                    } else {
                        recentSearchLayout.setVisibility(View.GONE);
                        waterfullView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        imageViewClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text triggers afterTextChanged's empty branch, which does all the
                // cleanup.
                keywordEditText.setText("");
            }
        });

        waterfullView = (WaterfullView) view.findViewById(R.id.waterfulview);
        mAdapter = new MultiTypeListAdapter();
        waterfullView.setAdapter(mAdapter);
        waterfullView.addItemDecoration(new SpacingItemDecoration());
        // A Poi tip logs an analytics event with the POI id and the living city id, then starts
        // Sr2Activity with name, poiId, regionId and gaLabel extras. A Chain tip replaces
        // R.id.container with ChainPoiFragment on the back stack, so Back returns here. Any other
        // tip is reported to the host and this fragment is popped.
        itemOnClickListener = new ListItemClickListener<SearchKeywordListitem>() {
            @Override
            public void onClickListener(SearchKeywordListitem item) {
                if (item != null && item.model != null) {
                    if (item.model.tipsType == SearchTipItemModel.SearchTipsType.Poi) {
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "SR2.Source", "Restaurant.search.tips", String.format("POIID: %s; CityID:%s", item.model.orPoiId + "", CityManager.getInstance(getActivity()).getLivingCityId() + ""));
                        Intent sr2Intent = new Intent();
                        sr2Intent.setClass(getActivity(), Sr2Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", item.model.name + "");
                        bundle.putInt("poiId", (int) item.model.orPoiId);
                        bundle.putString("regionId", item.model.orRegionId + "");
                        bundle.putString("gaLabel", "Explore");
                        sr2Intent.putExtras(bundle);
                        startActivity(sr2Intent);
                    } else if (item.model.tipsType == SearchTipItemModel.SearchTipsType.Chain) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.container, ChainPoiFragment.newInstance(item.model.itemId, item.model.orRegionId, ChainPoiFragment.Type.Chain), ChainPoiFragment.TAG).addToBackStack(null).commit();
                    } else {
                        mListener.onFragmentKeywordInteraction(item.model);
                        getFragmentManager().popBackStack();
                    }
                }
            }
        };
        recentSearchView = (FlowLayout) view.findViewById(R.id.layout_recent_search);
        recentSearchLayout = (RelativeLayout) view.findViewById(R.id.recentLayout);
        clearBtn = (Button) view.findViewById(R.id.btn_clear);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This wipes the stored recent tips and hides the recent layout. The buttons
                // already in the FlowLayout are not removed; they stay hidden because
                // needShowRecentSearch is now false.
                SearchTipsDao.getInstance(getActivity()).clear();
                needShowRecentSearch = false;
                recentSearchLayout.setVisibility(View.GONE);
                waterfullView.setVisibility(View.VISIBLE);
            }
        });
        // Must run before the visibility choice below, because it fills the FlowLayout and sets
        // needShowRecentSearch.
        requestRecentSearch();
        if (needShowRecentSearch) {
            recentSearchLayout.setVisibility(View.VISIBLE);
            waterfullView.setVisibility(View.GONE);
        } else {
            recentSearchLayout.setVisibility(View.GONE);
            waterfullView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reads recent tips synchronously and adds one button per tip, in list order. An empty list
     * leaves the flag false and adds no buttons.
     */
    private void requestRecentSearch() {
        ArrayList<SearchTipItemModel> list = SearchTipsDao.getInstance(getActivity()).getRecentSearchTips();
        needShowRecentSearch = list.size() > 0;
        for (int i = 0; i < list.size(); i++) {
            setKeyword(list.get(i));
        }
    }

    /**
     * Each button is given wrap_content width and a fixed height from the searchboxitem_height
     * dimension.
     */
    public void setKeyword(final SearchTipItemModel model) {
        View v = createSearchKeywordItem(model);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.searchboxitem_height));
        recentSearchView.addView(v, params);
    }

    private View createSearchKeywordItem(SearchTipItemModel model) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the row's layout params come from setKeyword when it is
        // added.
        View v = inflater.inflate(R.layout.row_search_keyword_recent, null);

        Button btnName = (Button) v.findViewById(R.id.btn_item_name);
        btnName.setText(model.name);
        // The model is stored as the button's tag, and the click handler reads it back from the
        // tag to report it to the host.
        btnName.setTag(model);

        btnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v.getTag() != null && v.getTag() instanceof SearchTipItemModel) {
                    mListener.onFragmentKeywordInteraction((SearchTipItemModel) v.getTag());
                    getFragmentManager().popBackStack();
                }
            }
        });

        return v;
    }

    /**
     * Must be implemented by the host activity; it receives the tip or typed keyword the user
     * chose.
     */
    public interface onFragmentInteraction {
        void onFragmentKeywordInteraction(SearchTipItemModel model);
    }

    /**
     * Handles the debounce message. It reads the box at fire time, not at the time the message was
     * posted. CJK text triggers a request at any non-zero length, while other text needs at least
     * 3 characters: "ab" sends nothing, "abc" sends a request. When no request is sent, the tips
     * already shown stay in place.
     */
    private Handler searchTipHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String text = keywordEditText.getText().toString();
            if (StringUtils.isCjk(text)) {
                if (text.length() > 0) {
                    requestSearchTips(text);
                }
            } else {
                if (text.length() >= 3) {
                    requestSearchTips(text);
                }
            }
        }
    };

    /**
     * Sends CityId, the living city id, and Keyword. The request is tagged with this class so
     * onDestroyView can cancel it by that tag.
     */
    private void requestSearchTips(final String currentKeyword) {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        Pair<String, String> regionIdPair = new Pair<>("CityId", CityManager.getInstance(getActivity()).getLivingCityId() + "");
        Pair<String, String> keywordPair = new Pair<>("Keyword", currentKeyword);
        params.add(regionIdPair);
        params.add(keywordPair);
        SnapApiClient.getInstance().getSearchTips(getActivity(), params, SearchKeywordFragment.class, new ApiCallback() {
            @Override
            public void onSuccess(int tag, int httpCode, byte[] response, Object responseData) {
                // Getting a null activity means the fragment was detached before the response came
                // back, so no views are touched.
                if (getActivity() == null) {
                    return;
                }

                // The adapter is emptied and the flag reset first. If responseData is not a
                // SearchTipsApiModel, the list stays empty and the free-text row is not put back.
                mAdapter.clear();
                freeTextListitem.isInList = false;
                if (responseData != null && responseData instanceof SearchTipsApiModel) {
                    SearchTipsApiModel searchTipsApiModel = (SearchTipsApiModel) responseData;
                    ArrayList<SearchTipsModel> searchTipsModels = searchTipsApiModel.searchTipsModels;
                    ArrayList dataList = new ArrayList<Object>();
                    // Groups are flattened as a header followed by its tips. For example, groups
                    // with 2 and 1 tips give header, tip, tip, header, tip, and then the free-text
                    // row is inserted at 0, making 6 rows.
                    for (int i = 0; i < searchTipsModels.size(); i++) {
                        SearchKeywordHeaderListItem headerListItem = new SearchKeywordHeaderListItem(searchTipsModels.get(i));
                        dataList.add(headerListItem);
                        ArrayList<SearchTipItemModel> tipItemModels = searchTipsModels.get(i).tipItems;
                        for (int j = 0; j < tipItemModels.size(); j++) {
                            // Each row highlights currentKeyword, the keyword this request was
                            // sent for, which can lag behind the box if the user kept typing.
                            SearchKeywordListitem searchKeywordListitem = new SearchKeywordListitem(getActivity(), tipItemModels.get(j), itemOnClickListener, currentKeyword);
                            dataList.add(searchKeywordListitem);
                        }
                    }
                    mAdapter.addAll(dataList);
                    mAdapter.add(0, freeTextListitem);
                    freeTextListitem.isInList = true;
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int tag, int httpCode, Exception error, Object responseData) {
                if (getActivity() == null) {
                    return;
                }

            }
        });
    }


    @Override
    public void onDestroyView() {
        // Hides the keyboard and cancels in-flight tip requests before the views go away.
        closeKeyword(keywordEditText);
        SnapApiClient.getInstance().cancel(SearchKeywordFragment.class);
        super.onDestroyView();
    }

    private void closeKeyword(EditText txtKeyword) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtKeyword.getWindowToken(), 0);
    }
}
