/*
 * Lets the user report a photo: it loads feedback types from the server, shows them as a list with
 * a free-text reason row and, for Snap-user authors, a toggle to block the author, then sends the
 * report from the confirm action. Data flows from doDownload, which builds the rows, into
 * updateBlockItemStatus, which asks whether the author is already blacklisted. The rows record the
 * user's choices in selectedId, moreSpamListItem and blockUserListItem, and onOptionsItemSelected
 * reads them back. Each server reply is shown in a dialog whose OK button leaves the screen. When
 * hosted by EnlargeActivity it also replaces the toolbar title on attach and puts it back on
 * detach.
 */
package com.norvitix.snap.activity.enlarge.spam;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.enlarge.spam.listitems.BlockUserListItem;
import com.norvitix.snap.activity.enlarge.spam.listitems.DescSpamListItem;
import com.norvitix.snap.activity.enlarge.spam.listitems.MoreSpamListItem;
import com.norvitix.snap.activity.enlarge.spam.listitems.SimpleSpamListItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.lib.network.models.FeedbackTypeListModel;
import com.norvitix.snap.lib.network.models.FeedbackTypeModel;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.api.FeedbackTypeApiModel;
import com.norvitix.snap.lib.network.models.api.UserInfoApiModel;

import java.util.ArrayList;
import java.util.List;

import android.support.v7.app.AlertDialog;
import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.SnapApiClient;
import unnamed.SnapUserApi;

public class ReportSpamFragment extends OpenSnapRecyclerViewFragment {

    public final static int LEAVE_REASON = 0;

    public static String TAG = "ReportSpamFragment";
    /**
     * Key for the photo in the fragment arguments; it is the same string the activity reads from
     * its intent extras.
     */
    public static String REPORT_PHOTO_KEY = "photo";

    /**
     * Toolbar title shown before this fragment took it over, restored in onDetach; it stays null
     * unless the host is EnlargeActivity with a title.
     */
    private String mPrevTitle;

    private PhotoModel photo;

    private LanguageManager mLanguageManager;

    private Context mContext;
    /**
     * Created on the first successful load and then reused, so reason text set through setReason
     * survives a reload.
     */
    private MoreSpamListItem moreSpamListItem = null;
    /**
     * Exists only when the photo's author is a Snap user; while null there is no block option and
     * getBlockUserListItemOnOff returns false.
     */
    private BlockUserListItem blockUserListItem = null;
    /**
     * Set once the server reports the author as already blacklisted, so confirming with the toggle
     * off can send a "remove".
     */
    private boolean authorBlacklisted = false;

    private FeedbackTypeListModel feedbackTypeListModel = null;
    private List<SimpleSpamListItem> simpleSpamListItems = null;

    /**
     * Id of the chosen feedback type, with "-1" meaning none is chosen; being static, it is shared
     * by every instance until onDetach resets it.
     */
    public static String selectedId = "-1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Kept so that dialogs and API calls made from asynchronous callbacks have a context.
        mContext = getActivity();
        mLanguageManager = new LanguageManager(mContext.getApplicationContext());

        Bundle args = getArguments();
        if (args != null) {
            photo = args.getParcelable(REPORT_PHOTO_KEY);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // mWaterfullView comes from the superclass and may not exist yet; setPadding takes pixels,
        // so the top gap is 8 px.
        if (mWaterfullView != null) {
            mWaterfullView.setBackgroundColor(this.getResources().getColor(R.color.background_white));
            mWaterfullView.setPadding(0, 8, 0, 0);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The title is swapped only inside EnlargeActivity, because ReportSpamActivity sets the
        // same title itself.
        if (activity != null && activity instanceof EnlargeActivity) {
            if (((EnlargeActivity) activity).getSupportActionBar() != null
                    && ((EnlargeActivity) activity).getSupportActionBar().getTitle() != null) {
                mPrevTitle = (String) ((EnlargeActivity) activity).getSupportActionBar().getTitle();
                ((EnlargeActivity) getActivity()).getSupportActionBar().setTitle(activity.getString(R.string.enlarge_report_spam_title));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the requests registered under this class, which are the ones doDownload and
        // updateBlockItemStatus start, so their callbacks do not touch a destroyed view.
        SnapUserApi.getInstance().cancel(ReportSpamFragment.class);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() != null && getActivity() instanceof EnlargeActivity) {
            if (((EnlargeActivity) getActivity()).getSupportActionBar() != null) {
                ((EnlargeActivity) getActivity()).getSupportActionBar().setTitle(mPrevTitle);
            }
        }
        // Clears the static selection so the next report screen starts with no type chosen.
        this.selectedId = "-1";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A click stores the item's id as the selection and redraws the whole list, so every row
        // can show the new choice.
        simpleSpamListItemListItemClickListener = new ListItemClickListener<SimpleSpamListItem>() {
            @Override
            public void onClickListener(SimpleSpamListItem item) {
                selectedId = item.feedbackTypeModel.id;
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    public void setReason(String desc) {
        // Before the list has loaded there is no reason row, so text arriving that early is
        // dropped.
        if (moreSpamListItem != null) {
            moreSpamListItem.desc = desc;
            // hasContent marks that a reason was entered; moreReasonAvailable also needs the text
            // to be non-empty.
            moreSpamListItem.hasContent = true;
            mAdapter.notifyDataSetChanged();
        }
    }

    public static ReportSpamFragment newInstance(PhotoModel photo) {
        ReportSpamFragment fragment = new ReportSpamFragment();

        Bundle args = new Bundle();
        args.putParcelable(REPORT_PHOTO_KEY, photo);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items the host added, so only the confirm action is shown.
        menu.clear();
        inflater.inflate(R.menu.confirm_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private boolean getBlockUserListItemOnOff() {
        if (blockUserListItem != null) {
            return blockUserListItem.getOnOff();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // If a type is chosen, the feedback is sent together with the block flag. If none is
        // chosen but the toggle is on or was preset on, only the blacklist is updated. Otherwise
        // nothing is sent.
        if (item.getItemId() == R.id.action_confirm) {
            // For example, with type "3" chosen and reason "ads" entered, this sends ("3", toggle
            // state, "ads"). With no type chosen, toggle on sends op "add", and toggle off for an
            // already blacklisted author sends "remove". Toggle off for an author who is not
            // blacklisted sends nothing.
            if (!selectedId.equals("-1")) {
                if (moreReasonAvailable()) {
                    sendFeedback(selectedId, getBlockUserListItemOnOff(), moreSpamListItem.desc);
                } else {
                    sendFeedback(selectedId, getBlockUserListItemOnOff(), "");
                }
            } else if (blockUserListItem != null && (getBlockUserListItemOnOff() || authorBlacklisted)) {
                String op = getBlockUserListItemOnOff() ? "add" : "remove";

                // blockUserListItem exists only when photo.Author was non-null at load time, which
                // the branch above has already checked.
                SnapUserApi.getInstance().updateUserBlackList(getActivity(), photo.Author.SSOUserId, op, new ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(int requestId, int statusCode, byte[] body, Boolean data) {

                        // The reply can arrive after the fragment has left its activity, in which
                        // case no dialog is shown.
                        if (getActivity() == null) return;
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setCancelable(true);
                        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            }
                        });

                        // Only status 200 counts as success; any other code reaching onSuccess
                        // shows the failure message, and either dialog's OK goes back.
                        if (statusCode == 200) {
                            builder.setMessage(getString(R.string.report_spam_success));
                            builder.create().show();
                        } else {
                            builder.setMessage(getString(R.string.report_spam_fail));
                            builder.create().show();
                        }
                    }

                    @Override
                    public void onFailure(int requestId, int statusCode, Exception exception, Boolean data) {
                        if (getActivity() == null) return;
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // The failure dialog has only a title and no button, so it stays on this
                        // screen.
                        builder.setTitle(getString(R.string.report_spam_fail));
                        builder.create().show();
                    }
                });

            }
        }
        // Always passes on to the superclass, including after the confirm action has been handled.
        return super.onOptionsItemSelected(item);
    }

    private boolean moreReasonAvailable() {
        // A reason row that was filled in and then cleared to "" counts as no reason.
        return moreSpamListItem != null && moreSpamListItem.hasContent && !moreSpamListItem.desc.isEmpty();
    }
    protected void sendFeedback(String type, boolean block, String comment) {

        // Without a photo, nothing is sent and no dialog appears.
        if (photo == null) {
            return;
        }

        // The numeric photo id is turned into a string by concatenation.
        SnapUserApi.getInstance().sendFeedback(mContext, photo.SnapPhotoId + "", type, block, comment, new ApiCallback() {
            @Override
            public void onSuccess(int requestId, int statusCode, byte[] body, Object data) {
                if (getActivity() == null) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                });

                if (statusCode == 200) {
                    builder.setMessage(getString(R.string.report_spam_success));
                    builder.create().show();
                } else {
                    builder.setMessage(getString(R.string.report_spam_fail));
                    builder.create().show();
                }
            }

            @Override
            public void onFailure(int requestId, int statusCode, Exception exception, Object data) {
                if (getActivity() == null) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getString(R.string.report_spam_fail));
                builder.create().show();

            }
        });
    }
    private ListItemClickListener<SimpleSpamListItem> simpleSpamListItemListItemClickListener;

    @Override
    public void doDownload() {
        // The types arrive as a single page, so load-more and preloading are switched off.
        mLoadMoreItem.enableListener(false);
        mAdapter.setPreLoadListener(null);

        SnapUserApi.getInstance().loadFeedbackTypes(mContext, ReportSpamFragment.class, new ApiCallback<FeedbackTypeApiModel>() {
            @Override
            public void onSuccess(int requestId, int statusCode, byte[] body, FeedbackTypeApiModel data) {
                if (getActivity() == null) return;

                // isAdded guards the getString calls below, which need an attached fragment.
                if (data != null && data.types != null && mContext != null && isAdded()) {

                    // pick the list matching the current language, else the first one
                    for (int i = 0; i < data.types.size(); i++) {
                        FeedbackTypeListModel typeListModel = data.types.get(i);
                        if (typeListModel.langCode.equals(LanguageManager.getInstance(getActivity()).getLanguage().getLangCode())) {
                            feedbackTypeListModel = typeListModel;
                            break;
                        }
                    }

                    if (feedbackTypeListModel == null) {
                        feedbackTypeListModel = data.types.get(0);
                    }

                    simpleSpamListItems = new ArrayList<>();

                    for (int i = 0; i < feedbackTypeListModel.feedbackTypes.size(); i++) {
                        FeedbackTypeModel feedbackTypeModel = feedbackTypeListModel.feedbackTypes.get(i);
                        simpleSpamListItems.add(new SimpleSpamListItem(feedbackTypeModel, simpleSpamListItemListItemClickListener));
                    }

                    mAdapter.addAll(simpleSpamListItems);

                    // Reused if it already exists, so reason text entered earlier is kept.
                    if (moreSpamListItem == null) {
                        moreSpamListItem = new MoreSpamListItem(getString(R.string.report_spam_more_reason_title), "", false);
                    }

                    mAdapter.add(moreSpamListItem);
					
					// The description and block rows are shown only when the author is a Snap
					// user, which is also what updateBlockItemStatus requires.
					if (photo != null && photo.Author != null && photo.Author.isSnapUser()) {
                        DescSpamListItem descSpamListItem = new DescSpamListItem(getString(R.string.report_spam_desc));
                        mAdapter.add(descSpamListItem);

                        blockUserListItem = new BlockUserListItem(getString(R.string.report_spam_block_user));
                        mAdapter.add(blockUserListItem);
                    }

                    // Clears the loading state and the pull-to-refresh spinner before the list is
                    // redrawn.
                    mAdapter.setLoading(null);
                    mRefreshLayout.setRefreshing(false);
                    mWaterfullView.notifyDataSetChanged();

                    // Runs only after the block row exists, so a blacklisted reply has a toggle to
                    // switch on.
                    updateBlockItemStatus();
                }
            }

            @Override
            public void onFailure(int requestId, int statusCode, Exception exception, FeedbackTypeApiModel data) {
                if (getActivity() == null) return;
                mLoadMoreItem.showRetryButton();
                mRefreshLayout.setRefreshing(false);
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    private void updateBlockItemStatus() {
        // Skips the lookup under the same conditions that leave out the block row, and also when
        // the author has no SSO id.
        if (photo == null || photo.Author == null || photo.Author.SSOUserId == null || !photo.Author.isSnapUser()) {
            return;
        }
        // The author lookup is scoped to the user's current country.
        int countryId = CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId();

        SnapApiClient.getInstance().getUserInfo(getActivity(), photo.Author.SSOUserId, countryId, ReportSpamFragment.class, new ApiCallback<UserInfoApiModel>() {
            @Override
            public void onSuccess(int requestId, int statusCode, byte[] body, UserInfoApiModel data) {
                // Switches the toggle on and records the blacklist only when the block row is
                // present.
                if (getActivity() != null && data != null && data.user.hasBlacklisted) {
                    if (blockUserListItem != null) {
                        blockUserListItem.setOn();
                        authorBlacklisted = true;
                    }

                }
            }

            @Override
            public void onFailure(int requestId, int statusCode, Exception exception, UserInfoApiModel data) {

            }
        });
    }


}
