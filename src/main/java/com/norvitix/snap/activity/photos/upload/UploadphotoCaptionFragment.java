/*
 * Lets the user edit the caption of one photo in an upload batch, with @user and #hashtag
 * suggestions. onCreate picks the PhotoAlbum at the given index from UploadState and adopts its
 * span, user and hashtag lists, which the text watcher, the suggestion clicks and tryDeleteTag
 * then change in place. The watcher reads the word that ends at the cursor, fills one of two
 * suggestion lists, and styles finished tags with TextAppearanceSpan. The range the watcher
 * records is what a clicked suggestion replaces. On detach, getCaptionFragmentData rescans
 * hashtags, rewrites user tags into id form and hands the album to the hosting activity.
 */
package com.norvitix.snap.activity.photos.upload;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.comment.CommentSuggestUserListitem;
import com.norvitix.snap.activity.item.PhotoAlbum;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.FreeTextTagDao;
import unnamed.MultiTypeListAdapter;
import unnamed.UploadState;
import unnamed.StringUtils;
import unnamed.FriendListDatabase;

public class UploadphotoCaptionFragment extends OpenSnapSuperFragment {

    /**
     * Implemented by the hosting activity; onDetach calls it with the album after the edited
     * caption and tag lists have been written into it.
     */
    interface CaptionFragmentInteraction{
        void getCaptionFragmentData(PhotoAlbum photoAlbum);
    }

    /**
     * Preview width in pixels from the arguments; the image is only loaded when it is above zero.
     */
    private int width;
    /**
     * Position of this photo in UploadState's album list, used to pick currentPhotoAlbum.
     */
    private int index;
    private int userTagStartIndex;
    private int userTagEndIndex;
    /**
     * Range that addHashTag replaces and styles; set by the watcher, by getEditedCaption's scan,
     * or left over from the last typed "#word" when a suggestion is clicked.
     */
    private int hashTagStartIndex;
    private int hashTagEndIndex;
    /**
     * Default caption limit; it is raised when a restored caption or an inserted tag would exceed
     * it, and set back when a tag ending past it is deleted.
     */
    private static final int MAX_LENGTH = 200;
    private String imagePath;
    private String updatedCaption;
    private View captionBg;
    private EditText captionEditText;
    private WaterfullView tagUsersWaterfull;
    private WaterfullView hashTagWaterfull;
    private MultiTypeListAdapter tagUsersAdatper;
    private MultiTypeListAdapter hashTagAdapter;
    private ListItemClickListener<CommentSuggestUserListitem> tagUserClickListener;
    private ListItemClickListener<UploadPhotoHashTagListItem> hashTagClickListener;
    private OpenSnapImageView imageView;
    private TextWatcher captionTextWatcher;
    private CaptionFragmentInteraction captionFragmentInteraction;
    private PhotoAlbum currentPhotoAlbum;
    /**
     * Parallel to userTagList: the span at index i styles the mention of the user at index i.
     * tryDeleteTag and handleUpdatedCatpion both pair them by index, so entries must be added and
     * removed together.
     */
    private ArrayList<TextAppearanceSpan> userSpanList;
    private ArrayList<UserModel> userTagList;
    private ArrayList<String> hashTagList;
    /**
     * Scratch list of (span start, user) pairs, cleared and refilled by each handleUpdatedCatpion
     * call.
     */
    private ArrayList<Pair<Integer, UserModel>> orderedUserTagList;
    private RelativeLayout captionLayout;
    public static final String TAG = "UploadphotoCaptionFragment";
    /**
     * True while the fragment replaces the EditText's text itself, so the watcher skips tag
     * detection instead of re-parsing its own edit.
     */
    private boolean isReplace = false;

    /**
     * Arguments are read back in onCreate; width and index default to 0 if absent.
     */
    public static UploadphotoCaptionFragment newInstance(String fullImgPath, int width, int positionIndex) {
        UploadphotoCaptionFragment fragment = new UploadphotoCaptionFragment();

        Bundle bundle = new Bundle();
        bundle.putString("imagePath", fullImgPath);
        bundle.putInt("width", width);
        bundle.putInt("index", positionIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an UploadPhotoActivityV2 host receives results; any other host leaves the callback
        // null and the edits are not reported.
        if(context != null && context instanceof UploadPhotoActivityV2){
            captionFragmentInteraction = (CaptionFragmentInteraction) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        //pass the edited caption data back to the activity
        if(captionFragmentInteraction != null){
            // Runs the full hashtag scan and user-tag conversion, so the album is updated every
            // time the fragment detaches.
            captionFragmentInteraction.getCaptionFragmentData(getCaptionFragmentData());
        }
        captionFragmentInteraction = null;
        captionTextWatcher = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            imagePath = getArguments().getString("imagePath", "");
            width = getArguments().getInt("width", 0);
            index = getArguments().getInt("index", 0);
        }
        // The fragment works on the album object held by UploadState and, when present, on its
        // existing lists, so changes to them land there directly.
        ArrayList<PhotoAlbum> albums = UploadState.getInstance(getActivity()).getAlbums();
        if(albums != null){
            currentPhotoAlbum = albums.get(index);
        }

        // If no album was found, the three lists stay null.
        if(currentPhotoAlbum != null) {
            if (currentPhotoAlbum.userSpanList != null) {
                userSpanList = currentPhotoAlbum.userSpanList;
            } else {
                userSpanList = new ArrayList<>();
            }
            if (currentPhotoAlbum.userTagList != null) {
                userTagList = currentPhotoAlbum.userTagList;
            } else {
                userTagList = new ArrayList<>();
            }

            if (currentPhotoAlbum.hashTagList != null) {
                hashTagList = currentPhotoAlbum.hashTagList;
            } else {
                hashTagList = new ArrayList<>();
            }
        }

        orderedUserTagList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_upload_photo_caption, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        captionLayout = (RelativeLayout)view.findViewById(R.id.captionLayout);
        imageView = (OpenSnapImageView) view.findViewById(R.id.previewImage);
        captionEditText = (EditText) view.findViewById(R.id.captionEditText);
        captionBg = view.findViewById(R.id.captionBackground);
        tagUsersWaterfull = (WaterfullView) view.findViewById(R.id.tagUsers);
        // Both suggestion lists are vertical and start empty; the two searches toggle their
        // visibility.
        tagUsersWaterfull.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        tagUsersAdatper = new MultiTypeListAdapter();
        tagUsersWaterfull.setAdapter(tagUsersAdatper);

        hashTagWaterfull= (WaterfullView) view.findViewById(R.id.hashTagWaterfull);
        hashTagWaterfull.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        hashTagAdapter = new MultiTypeListAdapter();
        hashTagWaterfull.setAdapter(hashTagAdapter);
        initView();
    }


    //if user press backspace to delete user tag
    //not allow user delete @ something symbol
    private boolean tryDeleteTag(){
        // Called after a backspace. If the cursor now sits past the first character of a user-tag
        // span and no further than its end, the whole span text is removed, along with the span
        // and the user at the same index. Returns true only when a user entry was removed, which
        // tells the watcher to skip its normal parsing.
        boolean isDeleteSpanAndTag = false;
        if(userSpanList.size() > 0 && userTagList.size() > 0){
            int currentcursorPos = captionEditText.getSelectionStart();
            Editable text = captionEditText.getText();
            for(int i = 0; i < userSpanList.size(); i++){
                TextAppearanceSpan span = userSpanList.get(i);

                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);

                // Example: a span over "@joan" at 3..8; deleting the "n" shrinks it to 3..7 with
                // the cursor at 7, so 3 < 7 <= 7 and the rest, "@joa", is removed.
                if(spanStart < currentcursorPos && spanEnd >= currentcursorPos){
                    text.replace(spanStart, spanEnd, "");
                    text.removeSpan(span);
                    userSpanList.remove(span);
                    // Index i is meaningful for userTagList only because the two lists are kept in
                    // step; the size check keeps a shorter userTagList from throwing.
                    if(userTagList.size() > 0 && i < userTagList.size()){
                        userTagList.remove(i);
                        isDeleteSpanAndTag = true;
                        tagUsersWaterfull.setVisibility(View.GONE);
                    }

                    // A tag ending past 200 characters means the limit had been raised to fit it;
                    // with the tag gone, the limit returns to 200.
                    if(spanEnd > MAX_LENGTH){
                        setCaptionEditTextMaxLength(MAX_LENGTH);
                    }
                    break;
                }
            }
        }
        return isDeleteSpanAndTag;
    }

    /**
     * Wires all listeners and restores the stored caption; it must run after onViewCreated has
     * found the views, since every handler touches them.
     */
    private void initView(){
        captionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboardInEditText();
            }
        });
        if(!StringUtils.isEmpty(imagePath) && width > 0){
            imageView.setImageFile(new File(imagePath), width);
        }

        if(currentPhotoAlbum != null && currentPhotoAlbum.caption != null){
            captionEditText.setText(currentPhotoAlbum.caption);
            // The cursor goes to the end of the restored caption; a caption longer than 200 gets a
            // limit equal to its own length so it still fits the filter.
            captionEditText.setSelection(currentPhotoAlbum.caption.length());
            if(currentPhotoAlbum.caption.length() > MAX_LENGTH){
                setCaptionEditTextMaxLength(currentPhotoAlbum.caption.length());
            }else{
                setCaptionEditTextMaxLength(MAX_LENGTH);
            }
        }

        //go back if the background is clicked
        captionBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.isEmpty(captionEditText.getText().toString());
                // Tapping outside the caption leaves through the back action, which leads to
                // onDetach and the data hand-off.
                getActivity().onBackPressed();
            }
        });


        //textWatcher for caption edittext |<- cursor
        captionTextWatcher = new TextWatcher() {
            //get last cursor position cause when user press backspace, the last cursor position will not be same as current position
            int cursorPos = captionEditText.getSelectionStart();;
            // Set when a change moved the cursor left, meaning characters before it were removed;
            // this is how a backspace is detected.
            boolean isDeleteTag;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captured before each change so afterTextChanged can compare the old and new
                // cursor positions.
                cursorPos = captionEditText.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            //added if have user tag or hashtag
            @Override
            public void afterTextChanged(Editable s) {
                // Only a deletion may let tryDeleteTag remove a whole user tag; if it does,
                // nothing else runs for this change.
                isDeleteTag = captionEditText.getSelectionStart() < cursorPos;
                if(captionEditText != null) {

                    if(!isDeleteTag || !tryDeleteTag()) {
                        // Skips the changes made by the fragment's own setText calls in the click
                        // listener and addHashTag.
                        if(!isReplace) {
                            // A cursor at 0 keeps the old position, clamped to the text length so
                            // the substring below cannot run past the end.
                            if (captionEditText.getSelectionStart() > 0) {
                                cursorPos = captionEditText.getSelectionStart();
                            } else {
                                if (cursorPos > captionEditText.getText().toString().length()) {
                                    cursorPos = captionEditText.getText().toString().length();
                                }
                            }


                            // Text before the cursor; tag detection only looks at the word that
                            // ends here.
                            String lastStr = captionEditText.getText().toString().substring(0, cursorPos);
                            boolean isConjuctHesh = false;
                            // Flags a '#' typed right after a word character. For "ab #foo#" with
                            // the cursor at 8, char 7 is '#' and char 6 is 'o', so the new '#'
                            // finishes the earlier "#foo".
                            if (lastStr.length() > 2 && lastStr.charAt(cursorPos - 1) == '#' && lastStr.charAt(cursorPos - 2) != ' ' && lastStr.charAt(cursorPos - 2) != '#') {
                                isConjuctHesh = true;
                            }

                            int atIndex = lastStr.lastIndexOf("@");
                            int hashTagIndex = lastStr.lastIndexOf("#");
                            int spaceIndex = lastStr.lastIndexOf(" ");

                            // The last '@' after the last space marks a mention in progress: "hi
                            // @jo" gives '@' at 3 and the space at 2, so range 3..6 is stored and
                            // "jo" is searched. Otherwise the user list is hidden.
                            if(atIndex != -1) {
                                if(atIndex > spaceIndex) {
                                    userTagStartIndex = atIndex;
                                    userTagEndIndex = lastStr.length();
                                    String keyword = lastStr.substring(atIndex + 1 , lastStr.length());
                                    findSuggestUserbyKeyword(keyword);
                                }else{
                                    tagUsersWaterfull.setVisibility(View.GONE);
                                }
                            }else{
                                tagUsersWaterfull.setVisibility(View.GONE);
                            }

                            // Same rule for '#': the word from the last '#' to the cursor drives
                            // tag suggestions and becomes the range a clicked tag replaces.
                            if(hashTagIndex != -1) {
                                if(hashTagIndex > spaceIndex) {
                                    hashTagStartIndex = hashTagIndex;
                                    hashTagEndIndex = lastStr.length();
                                    String keyword = lastStr.substring(hashTagIndex + 1 , lastStr.length());
                                    findSuggestTagByKeyword(keyword);
                                }else{
                                    hashTagWaterfull.setVisibility(View.GONE);
                                }
                            }else{
                                hashTagWaterfull.setVisibility(View.GONE);
                            }

                            if (!StringUtils.isEmpty(lastStr)) {
                                String nextChar = "" + lastStr.charAt(lastStr.length() - 1);
                                // A completed hashtag is styled only while typing forward, never
                                // on a deletion.
                                if (hashTagIndex != -1 && !isDeleteTag) {
                                    if (!nextChar.equals(" ") && !nextChar.equals("@")) {
                                        if(isConjuctHesh){
                                            // Finds the '#' before the one just typed: "ab #foo#"
                                            // gives 3, so "#foo" over 3..7 is styled, and the
                                            // cursor is put back after the new '#'.
                                            int refreshIndex = lastStr.substring(0 , lastStr.length() - 1).lastIndexOf("#");
                                            if(refreshIndex != -1) {
                                                String tempStr = lastStr.substring(refreshIndex, lastStr.length() - 1);
                                                if (!StringUtils.isEmpty(tempStr) && !tempStr.contains(" ")) {
                                                    hashTagStartIndex = refreshIndex;
                                                    hashTagEndIndex = lastStr.length() - 1;
                                                    addHashTag(tempStr, false);
                                                    captionEditText.setSelection(cursorPos);
                                                }
                                            }
                                        }
                                    } else {
                                        // Reached when the last character is a space or '@'. "x
                                        // #cat " gives "#cat", which must contain no space; the
                                        // ending character is appended, so the styled range is
                                        // 2..7.
                                        String tempStr = lastStr.substring(hashTagIndex, lastStr.length() - 1);
                                        if (!StringUtils.isEmpty(tempStr) && !tempStr.contains(" ")) {
                                            hashTagStartIndex = hashTagIndex;
                                            hashTagEndIndex = lastStr.length();

                                            if (nextChar.equals(" ") || nextChar.equals("@")) {
                                                tempStr += nextChar;
                                            }
                                            addHashTag(tempStr, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };

        // Registered once here; onDetach drops the field's reference.
        captionEditText.addTextChangedListener(captionTextWatcher);

        tagUserClickListener = new ListItemClickListener<CommentSuggestUserListitem>() {
            @Override
            public void onClickListener(CommentSuggestUserListitem item) {
                // Example: with "hi @jo" and the user "joan", range 3..6 becomes "@joan ", giving
                // "hi @joan ", a span over 3..8 that leaves out the trailing space, and the cursor
                // at 9.
                String newTagString = "@" + item.userModel.Username + " ";
                // Estimated new length; if it passes 200, the limit is raised so the filter does
                // not cut the inserted tag.
                int length = captionEditText.getText().toString().length() + newTagString.length() - 1;
                if(length > MAX_LENGTH){
                    setCaptionEditTextMaxLength(length);
                }
                tagUsersWaterfull.setVisibility(View.GONE);
                int currentcursorPos = userTagStartIndex + newTagString.length();

                // Works on a copy and sets it back with isReplace true, so the watcher ignores
                // this change; the spans already in the text come along in the copy.
                Editable textToShow = Editable.Factory.getInstance().newEditable(captionEditText.getText());
                isReplace = true;
                textToShow.replace(userTagStartIndex, userTagEndIndex, newTagString);

                TextAppearanceSpan span = new TextAppearanceSpan(getActivity(), R.style.black_secondary_regular);
                textToShow.setSpan(span, userTagStartIndex, currentcursorPos - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                captionEditText.setText(textToShow);
                isReplace = false;
                // The span and the user are appended together so the two lists stay index-aligned.
                userSpanList.add(span);
                captionEditText.setSelection(currentcursorPos);
                userTagList.add(item.userModel);
            }
        };

        hashTagClickListener = new ListItemClickListener<UploadPhotoHashTagListItem>() {
            @Override
            public void onClickListener(UploadPhotoHashTagListItem item) {
                String newTagString = "#" + item.mTagObject.Name + " ";
                int length = captionEditText.getText().toString().length() + newTagString.length() - 1;
                if(length > MAX_LENGTH){
                    setCaptionEditTextMaxLength(length);
                }
                hashTagWaterfull.setVisibility(View.GONE);

                // Replaces the range the watcher recorded for the "#word" being typed; needSaved
                // is false, so only getEditedCaption fills hashTagList.
                addHashTag(newTagString, false);
            }
        };

        showKeyboardInEditText();
    }

    /**
     * Replaces hashTagStartIndex..hashTagEndIndex with the given text, styles it and leaves the
     * cursor after it. Text that is empty once every '#' is removed and it is trimmed, such as "#"
     * or "# ", is ignored. With needSaved, that bare name goes into hashTagList; "#cat " saves
     * "cat".
     */
    private void addHashTag(String hastag, boolean needSaved){
        String saveHashTag = hastag.replace("#", "").trim();
        if(!StringUtils.isEmpty(saveHashTag)) {
            int currentcursorPos = hashTagStartIndex + hastag.length();

            Editable textToShow = Editable.Factory.getInstance().newEditable(captionEditText.getText());
            isReplace = true;
            textToShow.replace(hashTagStartIndex, hashTagEndIndex, hastag);

            TextAppearanceSpan span = new TextAppearanceSpan(getActivity(), R.style.black_secondary_regular);
            // The span covers the full inserted text, including any trailing space or '@' the
            // caller appended.
            textToShow.setSpan(span, hashTagStartIndex, currentcursorPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            captionEditText.setText(textToShow);
            captionEditText.setSelection(currentcursorPos);
            isReplace = false;

            if (needSaved) {
                hashTagList.add(saveHashTag);
            }
        }
    }

    /**
     * Replaces any existing filters with a single length filter.
     */
    public void setCaptionEditTextMaxLength(int length) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(length);
        captionEditText.setFilters(filterArray);
    }

    private void showKeyboardInEditText() {
        // Focus comes first so the soft keyboard targets the caption field.
        captionEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(captionEditText, 0);
    }

    private void handleUpdatedCatpion(){
        // Lifts the length cap on the caption field.
        setCaptionEditTextMaxLength(Integer.MAX_VALUE);
        Editable updatedCaptionText = Editable.Factory.getInstance().newEditable(captionEditText.getText());
        orderedUserTagList.clear();
        ArrayList<Pair<Integer, TextAppearanceSpan>> orderedSpanList = new ArrayList<>();

        // Walks the lists in pick order. Start positions are read from the working copy after
        // earlier replacements have shifted it, so their relative order still matches the tags'
        // order in the text.
        for(int i = 0 ; i < userSpanList.size() && i < userTagList.size(); i++){
            TextAppearanceSpan span = userSpanList.get(i);
            int spanStart = updatedCaptionText.getSpanStart(span);
            int spanEnd = updatedCaptionText.getSpanEnd(span);

            // getSpanStart and getSpanEnd return -1 for a span that is not attached to this text.
            if(spanStart > -1 && spanEnd > -1) {
                UserModel userModel = userTagList.get(i);
                if (!StringUtils.isEmpty(userModel.SSOUserId)) {
                    updatedCaptionText.replace(spanStart, spanEnd, "@"+"{"+userModel.SSOUserId+"}");
                    orderedUserTagList.add(new Pair<>(spanStart, userModel));
                    orderedSpanList.add(new Pair<>(spanStart, span));
                }else if(!StringUtils.isEmpty(userModel.snsUserId) && userModel.userType != 0){
                    updatedCaptionText.replace(spanStart, spanEnd, "@"+userModel.userType+"{"+userModel.snsUserId+"}");
                    orderedUserTagList.add(new Pair<>(spanStart, userModel));
                    orderedSpanList.add(new Pair<>(spanStart, span));
                }
            }
        }

        updatedCaption = updatedCaptionText.toString();//original caption with user tag id format -> be used for update caption
        // Sorting by span start puts userTagList and userSpanList in the order the tags appear in
        // the caption, not the order they were picked.
        userTagList = inTextOrder(orderedUserTagList);
        userSpanList = inTextOrder(orderedSpanList);
    }

    /** The pairs' second values, ordered by their first values (positions in the caption). */
    private static <T> ArrayList<T> inTextOrder(ArrayList<Pair<Integer, T>> pairs) {
        // Sorts the caller's list in place; Collections.sort is stable, so pairs with equal starts
        // keep their previous order.
        Collections.sort(pairs, new Comparator<Pair<Integer, T>>() {
            @Override
            public int compare(Pair<Integer, T> o1, Pair<Integer, T> o2) {
                return o1.first.compareTo(o2.first);
            }
        });

        ArrayList<T> items = new ArrayList<>();
        for(Pair<Integer, T> pair : pairs){
            items.add(pair.second);
        }
        return items;
    }

    //search user tag
    private synchronized void findSuggestUserbyKeyword(String key) {
        // Looks up friends by name and leaves out any result already tagged, matched by SSOUserId
        // or else by snsUserId. A result with neither id is never treated as tagged.
        ArrayList<UserModel> results = FriendListDatabase.getInstance(getActivity().getApplicationContext()).searchUsersByName(key);
        tagUsersAdatper.clear();

        if(results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                boolean userAlreadyTagged = false;
                if(results.get(i) != null) {
                    if (!StringUtils.isEmpty(results.get(i).SSOUserId) || !StringUtils.isEmpty(results.get(i).snsUserId)) {
                        for (int tagIndex = 0; tagIndex < userTagList.size(); tagIndex++) {
                            if(!StringUtils.isEmpty(results.get(i).SSOUserId) && results.get(i).SSOUserId.equals(userTagList.get(tagIndex).SSOUserId)) {
                                userAlreadyTagged = true;
                                break;
                            }else if(!StringUtils.isEmpty(results.get(i).snsUserId) && results.get(i).snsUserId.equals(userTagList.get(tagIndex).snsUserId)){
                                userAlreadyTagged = true;
                                break;
                            }
                        }
                    }
                }
                if(!userAlreadyTagged) {
                    CommentSuggestUserListitem item = new CommentSuggestUserListitem(getActivity(), results.get(i), tagUserClickListener);
                    tagUsersAdatper.add(item);
                }
            }
            tagUsersAdatper.notifyDataSetChanged();
            // The list is shown whenever the search returned rows, even if every row was left out
            // as already tagged.
            tagUsersWaterfull.setVisibility(View.VISIBLE);
        }else{
            tagUsersWaterfull.setVisibility(View.GONE);
        }
    }

    //search hashtag
    private synchronized void findSuggestTagByKeyword(String key){
        // Every matching tag becomes a suggestion, with no check against the tags already in the
        // caption.
        ArrayList<PhotoModel.FreeTextTag> results = FreeTextTagDao.getInstance(getActivity().getApplicationContext()).searchTags(key);
        hashTagAdapter.clear();

        if(results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                UploadPhotoHashTagListItem tagListItem = new UploadPhotoHashTagListItem(getActivity(), results.get(i), hashTagClickListener);
                hashTagAdapter.add(tagListItem);
            }
            hashTagAdapter.notifyDataSetChanged();
            hashTagWaterfull.setVisibility(View.VISIBLE);
        }else{
            hashTagWaterfull.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds hashTagList from the current text and styles each hashtag, then converts user tags.
     * A '#' opens a candidate, which the next '#', a space, an '@' or the end of the text closes.
     * "sun #beach #sea" yields "#beach" at 4..10 and "#sea" at 11..15, so hashTagList becomes
     * [beach, sea]. Each addHashTag call writes back the same characters, so positions in the
     * scanned string stay valid.
     */
    public CharSequence getEditedCaption(){
        this.hashTagList.clear();
        String text = captionEditText.getText().toString();
        int last = -1;
        for(int index = 0; index < text.length(); index++){
            if(text.charAt(index) == '#' ){
                if(last != -1){
                    String hashTagText = text.substring(last, index);
                    // A lone "#", as in "##x", is skipped and the earlier '#' stays the start, so
                    // "##x" is saved as "x".
                    if(!hashTagText.contains(" ") && !hashTagText.equals("#")){
                        hashTagStartIndex = last;
                        hashTagEndIndex = index;
                        last = index;
                        addHashTag(hashTagText, true);
                    }
                }else{
                    last = index;
                }
            }else{
                if(last != -1) {
                    // The last character closes a candidate here only if it is neither a space nor
                    // '@'; those cases go to the next branch.
                    if(index == text.length() - 1 && text.charAt(index) != ' ' && text.charAt(index) != '@'){
                        String hashTagText = text.substring(last, text.length()).trim();
                        if(!hashTagText.contains(" ")){
                            hashTagStartIndex = last;
                            hashTagEndIndex = text.length();
                            last = -1;
                            addHashTag(hashTagText, true);
                        }
                    }else if(text.charAt(index) == ' ' || text.charAt(index) == '@') {
                        String hashTagText = text.substring(last, index);
                        if(!hashTagText.contains(" ")){
                            hashTagStartIndex = last;
                            hashTagEndIndex = index;
                            last = -1;
                            addHashTag(hashTagText, true);
                        }
                    }
                }
            }
        }
        handleUpdatedCatpion();
        // Returns a fresh copy, so later edits to the field do not change the returned caption.
        return Editable.Factory.getInstance().newEditable(captionEditText.getText());
    }

    /**
     * Needs currentPhotoAlbum to be set. The user and span lists stored here are the new,
     * text-ordered lists from handleUpdatedCatpion; hashTagList is the same list object, refilled
     * by the scan.
     */
    public PhotoAlbum getCaptionFragmentData(){
        currentPhotoAlbum.caption = getEditedCaption();
        currentPhotoAlbum.userSpanList = userSpanList;
        currentPhotoAlbum.userTagList = userTagList;
        currentPhotoAlbum.hashTagList = hashTagList;
        currentPhotoAlbum.updatedCaption = updatedCaption;
        return currentPhotoAlbum;
    }

}
