/*
 * Shows one review in full: an author header with avatar, title, and name plus submit time, above
 * a scrolling list of rows built from the review passed in through the arguments bundle. The list
 * starts with only a load-more row, whose onLoading and onRetryPressed callbacks call
 * populateView. populateView appends the content row, the rating row and any optional info rows,
 * then swaps out the loading row and refreshes the adapter. Tapping the avatar or the author area
 * opens the author's profile when the review's first user is a Snap user.
 */
package com.norvitix.snap.activity.sr2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoOtherListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2ReviewContentListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2ReviewRatingListItem;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import unnamed.CityManager;
import unnamed.StringUtils;

public class Sr2ReviewContentFragment extends OpenSnapSuperFragment {
    /**
     * Bundle key under which newInstance stores the review parcelable and onCreate reads it back.
     */
    private static final String JSON_STORAGE_KEY_REVIEW = "review";
    private RelativeLayout mLayoutAuthor;
    private AvatarView mImageViewAvatar;
    private TextView mTextViewTitle;
    private TextView mTextViewNameTime;
    private WaterfullView mRecyclerViewReview;
    private OpenSnapRecyclerViewAdapter mAdapter;
    private ReviewApiModel mReview;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    private View.OnClickListener authorOnClickListener;

    /**
     * The review travels as a Parcelable argument, so it comes back with the fragment when the
     * fragment is recreated.
     */
    public static Sr2ReviewContentFragment newInstance(ReviewApiModel review) {
        Sr2ReviewContentFragment fragment = new Sr2ReviewContentFragment();
        Bundle args = new Bundle();
        args.putParcelable(JSON_STORAGE_KEY_REVIEW, review);
        fragment.setArguments(args);
        return fragment;
    }

    public Sr2ReviewContentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mReview stays null, and both load-more callbacks then skip
        // populateView, so the list is never filled.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mReview = bundle.getParcelable(JSON_STORAGE_KEY_REVIEW);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sr_2_review_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLayoutAuthor = (RelativeLayout) view.findViewById(R.id.fragment_sr2_layoutAuthor);
        mImageViewAvatar = (AvatarView) view.findViewById(R.id.recyclingImageView_avatar);
        mTextViewTitle = (TextView) view.findViewById(R.id.textView_title);
        mTextViewNameTime = (TextView) view.findViewById(R.id.textView_nameTime);
        mRecyclerViewReview = (WaterfullView) view.findViewById(R.id.waterfullView_review);

        mAdapter = new OpenSnapRecyclerViewAdapter();

        // This row is the only trigger for populateView, which runs when the row fires onLoading
        // or its retry is pressed. Both paths do nothing while mReview is null.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem instance) {
                if (mReview != null) {
                    populateView();
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem instance) {
                if (mReview != null) {
                    populateView();
                }
            }
        };

        mAdapter.setLoading(mLoadMoreItem);

        mRecyclerViewReview.setAdapter(mAdapter);

        // Shared by the avatar and the author layout. It expects mReview to be set and to hold at
        // least one user. The profile opens only for a non-null Snap user, with the SSO id, Snap
        // id and user name as extras.
        authorOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserModel user = mReview.users.get(0);
                if (user != null && user.isSnapUser()) {
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    intent.putExtra("sso_user_id", user.SSOUserId);
                    intent.putExtra("snap_user_id", user.SnapUserId);
                    intent.putExtra("user_name", user.Username);
                    getActivity().startActivity(intent);
                }
            }
        };

        mImageViewAvatar.setOnClickListener(authorOnClickListener);
        mLayoutAuthor.setOnClickListener(authorOnClickListener);
    }

    private void populateView() {
        // The header also reads users.get(0), and the name and submit time are joined with a
        // single space.
        mImageViewAvatar.setUserModel(mReview.users.get(0));
        mTextViewTitle.setText(mReview.title);
        mTextViewNameTime.setText(mReview.users.get(0).Username + " " + mReview.submitTime);

        // Rows are appended in a fixed order: content, rating, then each optional info row whose
        // source field is non-empty.
        mAdapter.add(new Sr2ReviewContentListItem(mReview));

        StringUtils.isEmpty(mReview.otherInfo);

        mAdapter.add(new Sr2ReviewRatingListItem(mReview));

        // A noScore of exactly "1" adds a description-only row with the not-a-food-review text.
        // Any other non-empty value adds nothing.
        if (!StringUtils.isEmpty(mReview.noScore)) {
            // no score
            if ("1".equals(mReview.noScore)) {
                Sr2InfoOtherListItem item = new Sr2InfoOtherListItem("", this.getString(R.string.review_not_food_review));
                item.setIsDescOnly(true);
                mAdapter.add(item);
            }
        }

        if (!StringUtils.isEmpty(mReview.mealDate)) {
            mAdapter.add(new Sr2InfoOtherListItem(this.getString(R.string.review_date_of_visit), mReview.mealDate));
        }

        // The currency sign is found from the first POI's region, then its city, then that city's
        // country; with no POIs it stays empty. For example, a price of 200 with a first price
        // type named X reads as the approximately label, a space, the sign, 200, then " (X)".
        if (!StringUtils.isEmpty(mReview.price)) {
            String currencySymbol = "";
            if (mReview.pois.size() > 0) {
                CityManager cityManager = CityManager.getInstance(getActivity().getApplicationContext());
                currencySymbol = cityManager.getCurrencySign(cityManager.getCountryOfCity(cityManager.findCityByRegionId(mReview.pois.get(0).regionId).getCityId()).getCountryId());
            }
            String text = this.getString(R.string.review_approximately) + " " + currencySymbol + mReview.price;
            if (mReview.priceTypes.size() > 0 && !StringUtils.isEmpty(mReview.priceTypes.get(0).name)) {
                text = text + " (" + mReview.priceTypes.get(0).name + ")";
            }
            mAdapter.add(new Sr2InfoOtherListItem(this.getString(R.string.review_spending_per_head), text));
        }

        // Only the first tag is shown, as the recommended dish, and only when it is non-empty.
        if (mReview.tags.size() > 0 && !StringUtils.isEmpty(mReview.tags.get(0))) {
            mAdapter.add(new Sr2InfoOtherListItem(this.getString(R.string.review_recomended_dish), mReview.tags.get(0)));
        }

        // The wait row needs both fields: the dining method text becomes the label, and the wait
        // time plus the minutes string becomes the value.
        if (!StringUtils.isEmpty(mReview.waitTime) && !StringUtils.isEmpty(mReview.diningMethodText)) {
            mAdapter.add(new Sr2InfoOtherListItem(mReview.diningMethodText, mReview.waitTime + " " + this.getString(R.string.review_minutes)));
        }

        if (!StringUtils.isEmpty(mReview.diningOffer)) {
            mAdapter.add(new Sr2InfoOtherListItem(this.getString(R.string.review_dining_offer), mReview.diningOffer));
        }

        if (!StringUtils.isEmpty(mReview.dayCategory)) {
            mAdapter.add(new Sr2InfoOtherListItem(this.getString(R.string.review_celebrating), mReview.dayCategory));
        }

        // Passing null replaces the load-more row set in onViewCreated, and notifyDataSetChanged
        // redraws every row added above.
        mAdapter.setLoading(null);
        mAdapter.notifyDataSetChanged();
    }
}
