/*
 * Shows the shops of one chain or one coupon as a paged list in a waterfall view. The arguments
 * give the id, the region and the page type. onViewCreated fetches the first page, and a load-more
 * row then fetches each later page as it comes into view. Each success appends rows and advances
 * the shared page counter. A short or empty page removes the load-more row, and a failure shows
 * its retry button.
 */
package com.norvitix.snap.activity.search.result;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.api.ChainPoiApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.MultiTypeListAdapter;
import unnamed.NorviTixApiClient;
import unnamed.StorageConfig;

/**
 * This fragment is used for displaying the shops in the same chain or coupon
 */

public class ChainPoiFragment extends OpenSnapSuperFragment {

    public static String TAG = "ChainPoiFragment";

    /**
     * Argument keys. ARG_PARAM1 holds the id sent as either the chain id or the coupon id.
     */
    private static final String ARG_PARAM1 = "chainId";
    private static final String ARG_PARAM2 = "regionId";
    private static final String ARG_PARAM3 = "type";

    /**
     * chainId is sent as "chain_id" for Type.Chain and as "coupon_id" for Type.Coupon.
     */
    private long chainId, regionId;
    private Type pageType;

    public static ChainPoiFragment newInstance(long chainId, long regionId, Type pageType) {
        ChainPoiFragment fragment = new ChainPoiFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, chainId);
        args.putLong(ARG_PARAM2, regionId);
        // The type is stored as an ordinal and read back with Type.values(), so reordering the
        // enum would swap the meaning of saved arguments.
        args.putInt(ARG_PARAM3, pageType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    public ChainPoiFragment() {
    }

    /**
     * The next page to fetch, starting at 1. It only advances after a non-empty successful
     * response, so a retry asks for the same page again.
     */
    private int page = 1;
    private MultiTypeListAdapter adapter;
    private WaterfullView waterfullView;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    private ListItemClickListener<ChainPoiListitem> itemOnClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chainId = getArguments().getLong(ARG_PARAM1);
            regionId = getArguments().getLong(ARG_PARAM2);
            pageType = Type.values()[getArguments().getInt(ARG_PARAM3)];
        }

        adapter = new MultiTypeListAdapter();
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem vh) {
                // This fires only once the list has data, because the first page is requested by
                // onViewCreated and a duplicate request must not run while the list is empty.
                if (adapter.getDataCount() > 0) {
                    requestChainPoi(page);
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem vh) {
                // page has not moved since the failure, so retry refetches the page that failed.
                requestChainPoi(page);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_chain_poi, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        waterfullView = (WaterfullView) view.findViewById(R.id.waterfullView);
        // The load-more row is set before the first fetch so it shows while page 1 loads.
        adapter.setLoading(mLoadMoreItem);
        waterfullView.setAdapter(adapter);

        itemOnClickListener = new ListItemClickListener<ChainPoiListitem>() {
            @Override
            public void onClickListener(ChainPoiListitem item) {
                if (item != null && item.model != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), Sr2Activity.class);
                    Bundle extras = new Bundle();
                    // The name and region id are sent as strings, but the POI id is sent as an
                    // int.
                    extras.putString("name", "" + item.model.Name);
                    extras.putInt("poiId", item.model.OrPoiId);
                    extras.putString("regionId", "" + item.model.OrRegionId);
                    extras.putString("gaLabel", "Explore");
                    intent.putExtras(extras);
                    startActivity(intent);
                }
			}
		};

        // This is the only place that starts the first page. Later pages come from the load-more
        // row.
        requestChainPoi(page);
    }
    
    private void requestChainPoi(int page) {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("region_id", "" + regionId));
        // If the type were neither value, no id parameter would be sent.
        if (pageType == Type.Chain) {
            params.add(new Pair<String, String>("chain_id", "" + chainId));
        } else if (pageType == Type.Coupon) {
            params.add(new Pair<String, String>("coupon_id", "" + chainId));
        }
        params.add(new Pair<String, String>("maplat", ""));
        params.add(new Pair<String, String>("maplng", ""));
        // The city id is looked up from the region id after narrowing it to int.
        params.add(new Pair<String, String>("city_id", "" + CityManager.getInstance(getActivity()).getCityIdOfRegion((int) regionId)));
        params.add(new Pair<String, String>("keyword", ""));
        params.add(new Pair<String, String>("search_type", ""));
        // %2C is the percent-encoded comma, so the value lists "default" and "addr".
        params.add(new Pair<String, String>("ret_info", "default%2Caddr"));
        // per_page equals StorageConfig.pageSize, and the response size is compared against
        // it below to detect the last page.
        params.add(new Pair<String, String>("per_page", "" + StorageConfig.pageSize));
        params.add(new Pair<String, String>("page", "" + page));
        params.add(new Pair<String, String>("lang", LanguageManager.getInstance(getActivity()).getLanguage().getLangCode()));
        params.add(new Pair<String, String>("not_nearby", "1"));

        NorviTixApiClient.getInstance().getChainPoi(getActivity(), (int) regionId, params, new ApiCallback<ChainPoiApiModel>() {
            @Override
            public void onSuccess(int id, int statusCode, byte[] rawResponse, ChainPoiApiModel response) {
                // The callback can arrive after the fragment is detached, so it stops before
                // touching the views.
                if (getActivity() == null) return;
                
                if (response != null && response.poiModels != null) {
                    if (response.poiModels.size() > 0) {
                        ArrayList<ChainPoiListitem> l = new ArrayList<>();
                        for (int i = 0; i < response.poiModels.size(); i++) {
                            l.add(new ChainPoiListitem(response.poiModels.get(i), itemOnClickListener));
                        }
                        adapter.addAll(l);
                        // If pageSize were 20, a page of 20 rows keeps the load-more row, while a
                        // page of 7 removes it and ends paging.
                        if (response.poiModels.size() >= StorageConfig.pageSize) {
                            adapter.setLoading(mLoadMoreItem);
                        } else {
                            adapter.setLoading(null);
                        }
                        // This uses the outer field explicitly, because the method parameter named
                        // page shadows it.
                        ++ChainPoiFragment.this.page;
                        waterfullView.notifyDataSetChanged();
                    } else {
                        // An empty page ends the list without showing retry.
                        adapter.setLoading(null);
                        waterfullView.notifyDataSetChanged();
                    }
                } else {
                    // A null body or null list counts as a failure. An empty list ends the list.
                    mLoadMoreItem.showRetryButton(true);
                }
            }

            @Override
            public void onFailure(int id, int statusCode, Exception error, ChainPoiApiModel errorResponse) {
                if (getActivity() == null) return;
                // The load-more row stays in place, so retry can call requestChainPoi again with
                // the unchanged page.
                mLoadMoreItem.showRetryButton(true);
            }
        });
    }

    public enum Type {
        Chain, Coupon
    }

}
