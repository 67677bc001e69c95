/*
 * Shows one photo's comments and a composer for new comments that can tag friends with "@".
 * onViewCreated shows comments already held in CommentCache, then asks SnapApiClient for the
 * newest page, and a load-more row at the top fetches older pages. Typing "@" and a keyword
 * searches FriendListDatabase and shows suggestions in place of the comment list. Picking one
 * inserts a coloured "@name " and records the user id, with spanList and userIdTagsList kept
 * paired by index. Sending rewrites each tag as "@{id}" and saves the comment to CommentCache, and
 * a local broadcast about this photo refreshes the cached rows.
 */
package com.norvitix.snap.activity.enlarge.comment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PhotoCommentModel;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.CommentApiModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

import unnamed.ApiCallback;
import unnamed.CommentCache;
import unnamed.MultiTypeListAdapter;
import unnamed.FriendListDatabase;
import unnamed.LoginLauncher;
import unnamed.StorageConfig;
import unnamed.ListItem;
import unnamed.DeviceUtils;
import unnamed.StringUtils;
import unnamed.SnapApiClient;
import unnamed.AnalyticsTracker;
import unnamed.SnapUserApi;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.OpenSnapAuth;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class EnlargedCommentFragment extends OpenSnapSuperFragment {
    public static String TAG = "EnlargedCommentFragment";
    /**
     * Key under which newInstance stores the photo id and onCreate reads it back.
     */
    private static final String ARG_PHOTO_ID = "snapPhotoId";
    /**
     * Backs the comment list, which holds server rows, the load-more row at index 0 when shown,
     * and cached local rows at the end.
     */
    private MultiTypeListAdapter adapter;
    /**
     * Backs the tag suggestion list; the two lists share the screen and only one is made visible
     * at a time.
     */
    private MultiTypeListAdapter tagUserAdapter;
    private WaterfullView mWaterfullView;
    private WaterfullView tagUserView;
    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    // top loadmore control
    private CommentLoadMoreListitem mCommentLoadMoreListitem;
    // retry control
    private ArrayList<ListItem> cacheCommentList;
    /**
     * True until the first page with comments arrives; while true, older-page requests send an
     * empty timestamp and a loaded page scrolls to the bottom.
     */
    private boolean isFirst;
    /**
     * Filters incoming broadcasts and keys every CommentCache and API call.
     */
    private String snapPhotoId;
    private ListItemClickListener<CommentListitem> profileItemClickListener;
    private ListItemClickListener<CommentListitem> retryItemClickListener;
    private ListItemClickListener<CommentSuggestUserListitem> tagUserClickListener;
    // width editText && send button
    private EditText commentEditText;
    /**
     * Disabled until the text holds a non-blank character, as the text watcher decides.
     */
    private ImageButton commentSendBtn;
    /**
     * Snapshot from beforeTextChanged; afterTextChanged compares lengths with it to shift stored
     * username positions.
     */
    private String currentCommentText;
    private int userTagStartIndex;
    private int userTagEndIndex;

    private ArrayList<Integer> lastIndexOfUsernames = new ArrayList<>();
    /**
     * Tagged user ids in the same order as spanList, so index i in both lists names the same tag.
     */
    private ArrayList<String> userIdTagsList;//user input tags
    /**
     * One colour span per inserted tag; its current start and end locate the tag as the text is
     * edited.
     */
    private ArrayList<ForegroundColorSpan> spanList;
    /**
     * Filled only while sending, with each tag's start index and id, then sorted into text order.
     */
    private ArrayList<Pair<Integer, String>> orderedUserIdTagsList;//the ordered version of the "userIdTagsList"
    /**
     * The usual 300-character cap; tag insertion may raise it and sending restores it.
     */
    InputFilter.LengthFilter originalLenghtLimit = new InputFilter.LengthFilter(300);
    InputFilter.LengthFilter noLengthLimit = new InputFilter.LengthFilter(Integer.MAX_VALUE);

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it lives with the view.
     */
    private BroadcastReceiver commentPhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing status reads as -1.
            int statusInt = intent.getIntExtra("status", -1);
            String snapPhotoId = intent.getStringExtra("snapPhotoId");
            // Only broadcasts for this photo rebuild the cached rows; cleaning before loading
            // keeps them from being listed twice.
            if (!StringUtils.isEmpty(snapPhotoId) && snapPhotoId.equals(EnlargedCommentFragment.this.snapPhotoId)) {
                cleanLocalCommentList();
                loadLocalCommentList();
                mWaterfullView.notifyDataSetChanged();
            }
            // This check does not depend on the photo id; status 3 fetches the newest comment from
            // the server.
            if (statusInt == 3) {
                requestAfterCommentList();
            }
        }
    };

    public EnlargedCommentFragment() {
        // Required empty public constructor
    }

    /**
     * The photo id travels in the arguments bundle; onCreate leaves snapPhotoId null when no
     * arguments are set.
     */
    public static EnlargedCommentFragment newInstance(String snapPhotoId) {
        EnlargedCommentFragment fragment = new EnlargedCommentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHOTO_ID, snapPhotoId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adapters and tag lists are created here, before any view, so onViewCreated and the listeners
     * can use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            snapPhotoId = getArguments().getString(ARG_PHOTO_ID);
        }
        adapter = new MultiTypeListAdapter();
        tagUserAdapter = new MultiTypeListAdapter();
        cacheCommentList = new ArrayList<>();
        isFirst = true;
        userIdTagsList = new ArrayList<>();
        orderedUserIdTagsList = new ArrayList<>();
        spanList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commentPhotoReceiver, new IntentFilter("broadcast_comment_photo"));
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_enlarged_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both lists get their adapters before the first load below fills them.
        mWaterfullView = (WaterfullView) view.findViewById(R.id.enlarged_comment_listview);
        mWaterfullView.setAdapter(adapter);
        tagUserView = (WaterfullView) view.findViewById(R.id.tag_user_suggest_listview);
        tagUserView.setAdapter(tagUserAdapter);

        // Tapping the load-more row fetches the next older page.
        ListItemClickListener loadMoreItemClickListener = new ListItemClickListener() {
            @Override
            public void onClickListener(Object data) {
                requestBeforeCommentList();
            }
        };

        // Opens the commenter's profile with both of the commenter's ids.
        profileItemClickListener = new ListItemClickListener<CommentListitem>() {
            @Override
            public void onClickListener(CommentListitem data) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("sso_user_id", data.commentModel.commentUser.SSOUserId);
                intent.putExtra("snap_user_id", data.commentModel.commentUser.SnapUserId);
                startActivity(intent);
            }
        };

        mCommentLoadMoreListitem = new CommentLoadMoreListitem(loadMoreItemClickListener);

        // Replaces the typed "@keyword" with "@name ", colours it and records the user's id.
        tagUserClickListener = new ListItemClickListener<CommentSuggestUserListitem>() {
            @Override
            public void onClickListener(CommentSuggestUserListitem userData) {
                String username = userData.userModel.Username;
                String commentText = "@" + username + " ";
                int tagLen = commentText.length();
                int editTxtTxtLen = commentEditText.getText().toString().length();
                // The typed "@" and keyword are replaced. E.g. "hi @a" (5) plus "@amy " (5)
                // minus 2 gives 8, the length of "hi @amy ".
                int totalLen = editTxtTxtLen + tagLen - (userTagEndIndex - userTagStartIndex);
                // When the result passes 300 the cap is raised to the full length so the inserted
                // tag is not cut, and a toast warns the user.
                if (totalLen > 300) {
                    setCommentEditTextMaxLength(totalLen);
                    Toast.makeText(getActivity(), getString(R.string.enlarge_comment_tag_limit), Toast.LENGTH_SHORT).show();
                }
                tagUserView.setVisibility(View.INVISIBLE);

                int spanStartIndex = userTagStartIndex;
                // The span stops before the trailing space: "@amy " inserted at 3 gives a span end
                // of 7, covering "@amy".
                int spanEndIndex = userTagStartIndex + commentText.length() - 1;

                Editable editable = commentEditText.getText();
                editable.replace(userTagStartIndex, userTagEndIndex, commentText);

                ForegroundColorSpan foregroundColorSpan;
                foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.comment_users_name_color));
                // Exclusive edges keep text typed right before or after the tag from taking its
                // colour.
                editable.setSpan(foregroundColorSpan, spanStartIndex, spanEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                commentEditText.setText(editable);

                spanList.add(foregroundColorSpan);

                // Puts the cursor after the trailing space, at 8 in "hi @amy ".
                commentEditText.setSelection(spanEndIndex + 1);

                lastIndexOfUsernames.add(commentEditText.getSelectionStart() - 2);
                // Added in the same step as the span so the two lists stay paired by index.
                userIdTagsList.add(userData.userModel.SSOUserId);
            }
        };

        commentEditText = (EditText) view.findViewById(R.id.enlarged_comment_edittext);
        commentSendBtn = (ImageButton) view.findViewById(R.id.enlarged_comment_send_btn);
        commentSendBtn.setEnabled(false);
        commentSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to login; nothing is posted and the text stays.
                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(getActivity());
                    return;
                }

                // Drops the empty-result placeholder so the new local row does not sit beside it.
                if (adapter.get(0) instanceof NoResultListitem) {
                    adapter.clear();
                    mWaterfullView.notifyDataSetChanged();
                }
                // Posting must come first, as it reads the spans and tag lists cleared below; it
                // also lifts the cap, so the 300 cap is restored next.
                postCommentBody();
                commentEditText.setFilters(new InputFilter[]{originalLenghtLimit});
                commentEditText.setText("");
                orderedUserIdTagsList.clear();
                userIdTagsList.clear();
                spanList.clear();
            }
        });

        // Marks the row as loading (status 1) and re-posts its stored tagged text and tag ids
        // under the same local comment id; a null row is ignored.
        retryItemClickListener = new ListItemClickListener<CommentListitem>() {
            @Override
            public void onClickListener(CommentListitem data) {
                if (data == null) {
                    return;
                }
                data.commentModel.loadStatus = 1;
                adapter.notifyItemChanged(data.position);
                //re-post the comment
                CommentCache.getInstance().postComment(getActivity(), snapPhotoId, data.getUpdatedComment()
                        , data.commentModel.loadCommentId, data.getUserTagArraysBodyForRetry());
            }
        };

        commentEditText.addTextChangedListener(new TextWatcher() {

            // Cursor position before each edit, refreshed in beforeTextChanged and after each edit
            // so the next edit can compare.
            int cursorPos = commentEditText.getSelectionStart();
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("commentEditText", "commentEditText beforeTextChanged start:" + start + " after:" + after);
                currentCommentText = commentEditText.getText().toString();
                cursorPos = commentEditText.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v("commentEditText", "commentEditText onTextChanged start:" + start + " before:" + before);
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Find cursor position
                boolean isCursorMovedLeft = commentEditText.getSelectionStart() < cursorPos;
                // A cursor that moved left means a deletion; if it lands inside a tag the whole
                // tag is removed and the rest is skipped.
                if (isCursorMovedLeft && tryDeleteTag()) {
                    return;
                }
                if (commentEditText != null) {
                    if (commentEditText.getText().toString().trim().length() > 0) {
                        commentSendBtn.setEnabled(true);
                    } else {
                        commentSendBtn.setEnabled(false);
                    }
                    int selectFont;
                    // At position 0 the stored cursor is used instead, clamped to the text length,
                    // which can have shrunk, for example after the text is cleared.
                    if (commentEditText.getSelectionStart() > 0) {
                        selectFont = commentEditText.getSelectionStart();
                        cursorPos = selectFont;
                    } else {
                        selectFont = cursorPos;
                        if (selectFont > commentEditText.getText().toString().length()) {
                            selectFont = commentEditText.getText().toString().length();
                            cursorPos = selectFont;
                        }
                    }

                    // Only the text before the cursor counts: for "hi @am" at 6, the last "@" (3)
                    // is after the last space (2), so "am" is searched with a range of 3 to 6; in
                    // "hi @am x" the space at 6 comes later and suggestions hide.
                    String mBody = commentEditText.getText().toString().substring(0, selectFont);
                    int startPosition = mBody.lastIndexOf("@");
                    int spaceStaetPosition = mBody.lastIndexOf(" ");
                    if (startPosition != -1) {
                        if (startPosition > spaceStaetPosition) {
                            userTagStartIndex = startPosition;
                            userTagEndIndex = mBody.length();
                            mBody = mBody.substring(startPosition + 1, mBody.length());
                            findSuggestUserbyKeyword(mBody);
                        } else {
                            tagUserView.setVisibility(View.INVISIBLE);
                            if (mWaterfullView != null) {
                                mWaterfullView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        tagUserView.setVisibility(View.INVISIBLE);
                        if (mWaterfullView != null) {
                            mWaterfullView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Stored username positions after the cursor move by the change in text
                    // length.
                    if (lastIndexOfUsernames.size() > 0) {
                        //update other tag users
                        for (int i = 0; i < lastIndexOfUsernames.size(); i++) {
                            if (lastIndexOfUsernames.get(i) > cursorPos) {
                                int diff = s.length() - currentCommentText.length();
                                // A change smaller than -1 is raised by one, so deleting 3
                                // characters shifts positions by -2.
                                if(diff < -1){
                                    diff++;
                                }
                                Log.e("commentEditText","different length "+diff);
                                lastIndexOfUsernames.set(i, lastIndexOfUsernames.get(i) + diff);
                            }
                        }
                    }
                }
            }
        });
        loadLocalCommentList();
        requestBeforeCommentList();
    }

    /**
     * Removes the tag whose span contains the cursor.
     *
     * @return true when a tagged user was removed, so the caller skips its remaining text handling
     */
    private boolean tryDeleteTag() {
        // Returns true only when a tag span holds the cursor and a paired id exists at that index.
        boolean triggerSecondaryDelete = false;
        if (spanList.size() > 0 && userIdTagsList.size() > 0) {
            int cursorPosition = commentEditText.getSelectionStart();
            Editable editable = commentEditText.getText();
            ForegroundColorSpan foregroundColorSpan = null;
            for (int i = 0; i < spanList.size(); i++) {
                foregroundColorSpan = spanList.get(i);
                int start = editable.getSpanStart(foregroundColorSpan);
                int end = editable.getSpanEnd(foregroundColorSpan);
                // The cursor must be past the span start and no further than its end; with a span
                // of 3 to 7, a cursor at 7 removes all of "@amy".
                if (start < cursorPosition && end >= cursorPosition) {
                    editable.replace(start, end, "");
                    editable.removeSpan(foregroundColorSpan);
                    // spanList loses the span by object while userIdTagsList loses index i, which
                    // keeps the pairing.
                    spanList.remove(foregroundColorSpan);

                    if (userIdTagsList.size() > 0 && i < userIdTagsList.size()) {
                        userIdTagsList.remove(i);
                        triggerSecondaryDelete = true;
                        tagUserView.setVisibility(View.INVISIBLE);
                        if (mWaterfullView != null) {
                            mWaterfullView.setVisibility(View.VISIBLE);
                        }
                    }
                    // A span ending past 300 means the cap was raised when it was inserted, so it
                    // goes back to 300.
                    if (end > 300) {
                        setCommentEditTextMaxLength(300);
                    }
                    break;
                }
            }
        }
        return triggerSecondaryDelete;
    }

    /**
     * Replaces every filter on the field with this single length filter.
     */
    public void setCommentEditTextMaxLength(int maxLength) {
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        InputFilter[] filters = {lengthFilter};
        commentEditText.setFilters(filters);
    }

    /**
     * Rewrites each live tag in the field itself to "@{id}" and returns the result; a span with no
     * position in the text (-1) is skipped.
     */
    private String replaceUsernameTagInComment() {
        //Remove the character length limit because replacing the usernames with user id tags may make the text longer
        commentEditText.setFilters(new InputFilter[]{noLengthLimit});

        Editable editable = commentEditText.getText();
        for (int i = 0; i < spanList.size(); i++) {
            if (i >= userIdTagsList.size()) {
                break;
            }
            ForegroundColorSpan foregroundColorSpan = spanList.get(i);
            int start = editable.getSpanStart(foregroundColorSpan);
            int end = editable.getSpanEnd(foregroundColorSpan);
            if (start > -1 && end > -1) {
                String ssoUserId = userIdTagsList.get(i);
                editable.replace(start, end, "@{" + ssoUserId + "}");
                // Because spans move with edits, each start is read after earlier tags were
                // replaced, so it is the tag's position in the rewritten text.
                orderedUserIdTagsList.add(new Pair(start, ssoUserId));//save the tag position and user id for ordering
            }
        }

        return editable.toString();
    }

    /**
     * Tags were recorded in insertion order; sorting by start gives text order, so tags inserted
     * as B at 10 and then A at 0 end as A, B.
     */
    private void reorderUserIdTagsList() {
        //Reorder "orderedUserIdTagsList" by comparing the first item ("start") of the Pair (which is the "start" of the username)
        Collections.sort(orderedUserIdTagsList, new Comparator<Pair<Integer, String>>() {
            @Override
            public int compare(Pair<Integer, String> lhs, Pair<Integer, String> rhs) {
                return lhs.first.compareTo(rhs.first);
            }
        });
    }

    /**
     * Suggests matching friends, leaving out users already tagged and users with an empty id.
     */
    private synchronized void findSuggestUserbyKeyword(String keyword) {
        ArrayList<UserModel> userModelArrayList = FriendListDatabase.getInstance(getActivity().getApplicationContext()).searchUsersByName(keyword);
        tagUserAdapter.clear();
        // The suggestion list is shown whenever the search returns any user, even if every one was
        // filtered out.
        if (userModelArrayList.size() > 0) {
            for (int i = 0; i < userModelArrayList.size(); i++) {
                boolean isExistingTag = false;
                if (userModelArrayList.get(i) != null && userModelArrayList.get(i).SSOUserId != null) {
                    for (int j = 0; j < userIdTagsList.size(); j++) {
                        if (!StringUtils.isEmpty(userModelArrayList.get(i).SSOUserId)) {
                            if (userModelArrayList.get(i).SSOUserId.equals(userIdTagsList.get(j))) {
                                isExistingTag = true;
                                break;
                            }
                        }

                    }
                }
                if (!isExistingTag && !StringUtils.isEmpty(userModelArrayList.get(i).SSOUserId)) {
                    tagUserAdapter.add(new CommentSuggestUserListitem(getActivity(), userModelArrayList.get(i), tagUserClickListener));
                }
            }
            tagUserAdapter.notifyDataSetChanged();
            tagUserView.setVisibility(View.VISIBLE);
            mWaterfullView.setVisibility(View.INVISIBLE);
        } else {
            tagUserView.setVisibility(View.INVISIBLE);
            mWaterfullView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the activity that lacks the interface.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with this class so their callbacks do not touch the destroyed
        // view.
        SnapUserApi.getInstance().cancelRequests(EnlargedCommentFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commentPhotoReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops tag state with the fragment.
        orderedUserIdTagsList.clear();
        userIdTagsList.clear();
        spanList.clear();
    }

    /**
     * Takes the rows built from the local cache out of the adapter and forgets them.
     */
    private void cleanLocalCommentList() {
        if (cacheCommentList != null && adapter != null) {
            adapter.removeAll(cacheCommentList);
            cacheCommentList.clear();
        }
    }

    private void loadLocalCommentList() {
        if (cacheCommentList == null) {
            cacheCommentList = new ArrayList<>();
        }
        // Each cached comment is added at the front of the local list, reversing cache order, and
        // the batch is appended to the adapter's end.
        ArrayList<PhotoCommentModel> photoCommentModelArrayList = CommentCache.getInstance().getComments(getActivity(), snapPhotoId);
        if (photoCommentModelArrayList.size() > 0) {
            ArrayList<ListItem> localCommentListitemList = new ArrayList<>();
            for (int i = 0; i < photoCommentModelArrayList.size(); i++) {
                CommentListitem comment = new CommentListitem(getActivity(), photoCommentModelArrayList.get(i), retryItemClickListener, profileItemClickListener);
                // Keeps the tag-id JSON and the tagged text so the retry listener can post them
                // again.
                comment.setUserTagArraysBodyForRetry(photoCommentModelArrayList.get(i).userTagArraysBody);//For retry with user-tags
                comment.setUpdatedComment(photoCommentModelArrayList.get(i).updatedComment);
                localCommentListitemList.add(0, comment);
            }
            cacheCommentList = localCommentListitemList;
            adapter.addAll(localCommentListitemList);
        }
    }

    // load more before this time
    public void requestBeforeCommentList() {
        // Older pages are keyed on the item at index 1, since index 0 holds the load-more row when
        // it is shown. Until the first page arrives, or with one item or none, an empty timestamp
        // is sent.
        String timeStamp = (!isFirst && adapter != null && adapter.getDataCount() > 1) ? ((CommentListitem) adapter.get(1)).commentModel.TimeStamp : "";
        // The newer-timestamp argument is empty, the count is the page size, and the class tags
        // the request for cancellation.
        SnapApiClient.getInstance().getPhotoComments(getActivity(), snapPhotoId, timeStamp, ""
                , StorageConfig.pageSize, EnlargedCommentFragment.class, new ApiCallback<CommentApiModel>() {
            @Override
            public void onSuccess(int statusCode, int statusCode2, byte[] response, CommentApiModel responseModel) {
                // A callback after detach is dropped, as there is no activity to build rows with.
                if (getActivity() == null) {
                    return;
                }
                if (responseModel != null && responseModel.commentModel != null) {
                    if (responseModel.commentModel.size() > 0) {
                        // The load-more row is removed before the page is put at the top and
                        // re-added at index 0 only if a full page came back; 20 rows with a page
                        // size of 20 may mean more exist.
                        adapter.remove(mCommentLoadMoreListitem);
                        ArrayList<ListItem> commentListItems = new ArrayList<>();
                        for (int i = 0; i < responseModel.commentModel.size(); i++) {
                            commentListItems.add(new CommentListitem(getActivity()
                                    , responseModel.commentModel.get(i), retryItemClickListener, profileItemClickListener));
                        }
                        adapter.addAll(0, commentListItems);

                        mCommentLoadMoreListitem.setShowStatus(CommentLoadMoreListitem.Status.Normal);
                        if (responseModel.commentModel.size() >= StorageConfig.pageSize) {
                            adapter.add(0, mCommentLoadMoreListitem);
                        } else {
                            adapter.remove(mCommentLoadMoreListitem);
                        }
                        mWaterfullView.notifyDataSetChanged();

                        // The first page scrolls to the newest row at the bottom; later pages
                        // scroll to just past the newly added rows.
                        if (isFirst) {
                            mWaterfullView.scrollToPosition(adapter.getDataCount() - 1);
                            isFirst = false;
                        } else {
                            mWaterfullView.scrollToPosition(commentListItems.size() + 1);
                        }
                    } else {
                        adapter.remove(mCommentLoadMoreListitem);
                        mWaterfullView.notifyDataSetChanged();
                    }

                    // With no rows left, an empty view one third of the screen high is shown.
                    if (adapter.getDataCount() == 0) {
                        int noComFullViewHeight = DeviceUtils.getScreenHeight(getActivity()) / 3;
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.COMMENT, noComFullViewHeight, false, -1, R.string.no_result_comment);
                        mWaterfullView.notifyDataSetChanged();
                    }
                } else {
                    adapter.remove(mCommentLoadMoreListitem);
                    mWaterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, int statusCode2, Exception e, CommentApiModel responseModel) {
                if (getActivity() == null) {
                    return;
                }
                // Moves the load-more row to the top in its failed state, so tapping it retries
                // the request.
                adapter.remove(mCommentLoadMoreListitem);
                adapter.add(0, mCommentLoadMoreListitem);
                mCommentLoadMoreListitem.setShowStatus(CommentLoadMoreListitem.Status.Fail);
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    // check newest comment
    public void requestAfterCommentList() {
        // Uses the last row's timestamp when that row is a comment row; otherwise the empty string
        // is sent.
        String timeStamp = "";
        if (adapter != null && adapter.getDataCount() > 0) {
            int lastValue = adapter.getDataCount() - 1;
            if (adapter.get(lastValue) instanceof CommentListitem) {
                timeStamp = ((CommentListitem) adapter.get(lastValue)).commentModel.TimeStamp;
            }
        }
        SnapApiClient.getInstance().getPhotoComments(getActivity(), snapPhotoId, "", timeStamp, 1, EnlargedCommentFragment.class, new ApiCallback<CommentApiModel>() {
            @Override
            public void onSuccess(int statusCode, int statusCode2, byte[] response, CommentApiModel responseModel) {
                if (getActivity() == null) {
                    return;
                }
                if (responseModel != null && responseModel.commentModel != null) {
                    ArrayList<ListItem> commentListItems = new ArrayList<>();
                    for (int i = 0; i < responseModel.commentModel.size(); i++) {
                        // Each item is put at the front, reversing the response order.
                        commentListItems.add(0, new CommentListitem(getActivity(), responseModel.commentModel.get(i), retryItemClickListener, profileItemClickListener));
                    }

                    // New server rows go just before the cached local rows at the end; with 10
                    // rows of which 2 are cached, they go in at index 8.
                    int scrollIndex = adapter.getDataCount() - cacheCommentList.size();
                    adapter.addAll(scrollIndex, commentListItems);
                    mWaterfullView.notifyDataSetChanged();
                    mWaterfullView.scrollToPosition(adapter.getDataCount() - 1);
                }
            }

            @Override
            public void onFailure(int statusCode, int statusCode2, Exception e, CommentApiModel responseModel) {
                if (getActivity() == null) {
                    return;
                }
            }
        });
    }

    /**
     * Reads the displayed text first, as the next call rewrites the field to the "@{id}" form;
     * both forms and the ordered tag ids are saved.
     */
    public void postCommentBody() {
        String commentText = commentEditText.getText().toString();
        String updatedCommentBody = replaceUsernameTagInComment();
        reorderUserIdTagsList();
        if (orderedUserIdTagsList != null && orderedUserIdTagsList.size() > 0) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Enlarge.Photo", "Tag.User");
        }
        CommentCache.getInstance().saveComment(getActivity(), snapPhotoId, commentText, updatedCommentBody, convertToJsonArrayBody(orderedUserIdTagsList));
        // Rebuilding the local rows makes the new comment appear at the list end.
        cleanLocalCommentList();
        loadLocalCommentList();
    }

    /**
     * Only the ids go into the array, in sorted text order, for example ["u1","u2"].
     */
    private String convertToJsonArrayBody(ArrayList<Pair<Integer, String>> userIdTags) {
        JSONArray userIdTagsArray = new JSONArray();
        for (int i = 0; i < userIdTags.size(); i++) {
            userIdTagsArray.put(userIdTags.get(i).second);
        }
        return userIdTagsArray.toString();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentCommentAddInteraction();
    }
}
