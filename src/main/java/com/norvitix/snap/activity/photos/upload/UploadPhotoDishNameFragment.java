/*
 * Runs a full-screen dish-name entry step with autocomplete suggestions. It takes the starting
 * name from its arguments, puts it in the field, focuses the field and raises the keyboard. While
 * the field holds at most one character the default list backs the dropdown. Each edit that leaves
 * text drops the adapter and posts a keyword search to a handler 400 ms later, replacing any
 * search still pending. The server's names then refill the input list and become a new adapter,
 * but only while the field has focus and this fragment fills the container. getDishName reads the
 * field's current text.
 */
package com.norvitix.snap.activity.photos.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.upload.widget.ShowFilterAutoCompleteTextView;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.SearchDishTipsApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.SnapUserApi;
import unnamed.StringUtils;
import unnamed.UploadState;

public class UploadPhotoDishNameFragment extends OpenSnapSuperFragment implements ShowFilterAutoCompleteTextView.OnAutoCompleteBackPressedListener {

    public static final String TAG = "UploadPhotoDishNameFragment";
    /**
     * Message code for delayed searches; it lets a new keystroke remove the search still waiting.
     */
    private final int dishNameSearchHandlerId = 1;
    private RelativeLayout dishLayout;
    private ShowFilterAutoCompleteTextView dishNameFormEditText;
    private ProgressBar dishNameProgressBar;
    private String dishName;
    /**
     * Backs the adapter used whenever the field holds no more than one character.
     */
    private List<String> defaultSuggestionTipList = new ArrayList<>();
    /**
     * Cleared and refilled in place by each successful search response.
     */
    private List<String> inputSuggestionTipList = new ArrayList<>();
    private MySimpleArrayAdapter myListDishNameAdapter;
    private PoiModel poi;
    private View dishNameBg;

    public UploadPhotoDishNameFragment() {

    }

    /**
     * The name travels in the arguments bundle, which onCreate reads back under the same key,
     * falling back to an empty string.
     */
    public static UploadPhotoDishNameFragment newInstance(String dishName) {
        UploadPhotoDishNameFragment uploadPhotoDishNameFragment = new UploadPhotoDishNameFragment();

        Bundle args = new Bundle();
        args.putString("dishName", dishName);
        uploadPhotoDishNameFragment.setArguments(args);
        return uploadPhotoDishNameFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            dishName = getArguments().getString("dishName", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_upload_photo_dish_name, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dishLayout = (RelativeLayout) view.findViewById(R.id.dishLayout);
        dishNameFormEditText = (ShowFilterAutoCompleteTextView) view.findViewById(R.id.dishNameFormEditText);
        // Registers this fragment for the field's back callback, handled by onBackPressed at the
        // end of the class.
        dishNameFormEditText.setBackDismissKeyboard(true, this);
        dishNameProgressBar = (ProgressBar) view.findViewById(R.id.dishNameProgressBar);
        dishNameBg = view.findViewById(R.id.dishNameBg);
        // Tapping the backdrop leaves the screen through the activity's normal back handling.
        dishNameBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // The place is read once here; downloadDishTips later sends its id along with each search.
        UploadState uploadState = UploadState.getInstance(getActivity());
        poi = uploadState.getPoi();
        // Listeners go on before setText, so a non-empty starting name passes through the
        // TextWatcher and schedules a search right away unless clickedByDropdown is set.
        setupDishNameAutoCompleteTextView();
        dishNameFormEditText.setText(dishName);
        showKeyboardInEditText();
    }

    private void showKeyboardInEditText() {
        dishNameFormEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(dishNameFormEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void setupDishNameAutoCompleteTextView() {

        dishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboardInEditText();
            }
        });

        myListDishNameAdapter = new MySimpleArrayAdapter(getActivity(), defaultSuggestionTipList);
        dishNameFormEditText.setAdapter(myListDishNameAdapter);
        dishNameFormEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        dishNameFormEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both down and up Enter events are consumed; on down the keyboard is hidden, and
                // if hideSoftInputFromWindow reports there was nothing to hide, the screen closes.
                // So with the keyboard up, the first Enter hides it and the second leaves.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (!imm.hideSoftInputFromWindow(v.getWindowToken(), 0)) {
                            getActivity().onBackPressed();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        dishNameFormEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isFragmentAvailable()) {
                    // An empty field brings back the default list and opens the dropdown straight
                    // away.
                    if (dishNameFormEditText.getText().length() == 0) {
                        changeDishNameAdapter(dishNameFormEditText.getText().toString());
                        dishNameFormEditText.showDropDown();
                    } else {
                        // The adapter is removed so that old suggestions stay hidden while the
                        // next search is pending.
                        dishNameFormEditText.setAdapter(null);
                        dishNameFormEditText.dismissDropDown();
                        // The flag on the custom field marks text set by picking from the
                        // dropdown, and such text starts no new search.
                        if (!dishNameFormEditText.clickedByDropdown) {
                            // Removing the waiting message debounces input: typing "p", "pi" and
                            // "piz" within 400 ms sends only "piz".
                            dishNameSearchHandler.removeMessages(dishNameSearchHandlerId);
                            Message msg = dishNameSearchHandler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putString("keyword", dishNameFormEditText.getText().toString());
                            msg.setData(bundle);
                            msg.what = dishNameSearchHandlerId;
                            dishNameSearchHandler.sendMessageDelayed(msg, 400);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dishNameFormEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    changeDishNameAdapter(dishNameFormEditText.getText().toString());
                    dishNameFormEditText.showDropDown();
                } else {
                    // When focus leaves an empty field, the field hides itself.
                    if (dishNameFormEditText.getText().toString().length() == 0) {
                        dishNameFormEditText.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void changeDishNameAdapter(String currInputText) {
        // Empty or one-character text restores the default adapter; for example, "a" switches back
        // to the default list, while "ab" leaves the adapter as it is.
        if (StringUtils.isEmpty(currInputText) || currInputText.length() <= 1) {
            dishNameFormEditText.setAdapter(myListDishNameAdapter);
        }
    }

    /**
     * Receives the delayed search messages posted by the TextWatcher and runs the search each one
     * carries.
     */
    private final Handler dishNameSearchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A search still pending when the screen is closed is dropped.
            if (getActivity() == null) {
                return;
            }
            String keyword = msg.getData().getString("keyword");
            downloadDishTips(keyword);
        }
    };

    private void downloadDishTips(String keyword) {
        dishNameProgressBar.setVisibility(View.VISIBLE);
        String langCode = LanguageManager.getInstance(getActivity()).getLanguage().getLangCode();
        int cityId = CityManager.getInstance(getActivity().getApplicationContext()).getLivingCityId();
        // Sent as -1 when there is no place or its id is not positive.
        int snapPoiId = -1;
        if (poi != null && poi.SnapPoiId > 0) {
            snapPoiId = poi.SnapPoiId;
        }

        SnapUserApi.getInstance().searchDishTips(getActivity(), keyword, "dishname_search", snapPoiId, langCode, cityId, UploadPhotoFragmentV2.class, new ApiCallback<SearchDishTipsApiModel>() {
            @Override
            public void onSuccess(int statusCode, int dataSize, byte[] header, SearchDishTipsApiModel searchDishTipsApiModel) {
                // The response can arrive after the fragment has left its activity, and then it is
                // ignored.
                if (getActivity() == null) {
                    return;
                }
                dishNameProgressBar.setVisibility(View.GONE);

                // The list is emptied first, so a response with no names leaves it empty and just
                // closes the dropdown.
                inputSuggestionTipList.clear();
                List<String> stringList = new ArrayList<>();
                for (SearchDishTipsApiModel.SearchTip searchTip : searchDishTipsApiModel.searchTips) {
                    stringList.add(searchTip.name);
                }

                if (stringList.size() > 0) {
                    List<String> list = stringList;
                    inputSuggestionTipList.clear();
                    inputSuggestionTipList.addAll(list);
                    // Suggestions appear only while the user is still in the field and this
                    // fragment is the one in the container; otherwise the list is updated but
                    // stays hidden.
                    if (dishNameFormEditText.isFocused()
                            && getActivity() != null
                            && getActivity().getSupportFragmentManager().findFragmentById(R.id.container) instanceof UploadPhotoDishNameFragment) {
                        MySimpleArrayAdapter dishSuggestionAdapter = new MySimpleArrayAdapter(getActivity(), inputSuggestionTipList);
                        dishNameFormEditText.setAdapter(dishSuggestionAdapter);
                        dishNameFormEditText.showDropDown();
                    }
                } else {
                    dishNameFormEditText.dismissDropDown();
                }
            }

            @Override
            public void onFailure(int statusCode, int dataSize, Exception e, SearchDishTipsApiModel searchDishTipsApiModel) {
                if (getActivity() == null) {
                    return;
                }
                dishNameProgressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Reads the live field, so the view must already exist.
     */
    public String getDishName() {
        return dishNameFormEditText.getText().toString();
    }

    /**
     * Adapter whose filter never narrows the list: performFiltering hands back every value, so the
     * dropdown shows all server suggestions exactly as received.
     */
    public class MySimpleArrayAdapter extends ArrayAdapter<String> {
        private List<String> values;
        private LayoutInflater mInflater;

        public MySimpleArrayAdapter(Context context, List<String> values) {
            super(context, R.layout.upload_photo_tip_item, values);
            // The same list object is held here and counted by getCount, so later changes to it
            // show on the next refresh.
            this.values = values;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    try {
                        // Results are published only while the fragment is available and the popup
                        // is open; any exception here is printed and dropped.
                        if (isFragmentAvailable()
                                && dishNameFormEditText != null
                                && dishNameFormEditText.isPopupShowing()) {
                            if (results.count > 0) {
                                notifyDataSetChanged();
                            } else {
                                notifyDataSetInvalidated();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = values;
                    filterResults.count = values.size();
                    return filterResults;
                }
            };
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final TipsViewHolder vh;
            // The row view and its holder are built once and then reused through the view tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.upload_photo_tip_item, parent, false);
                vh = new TipsViewHolder();
                vh.tips = (TextView) convertView.findViewById(R.id.upload_photo_tip_text);
                convertView.setTag(vh);
            } else {
                vh = (TipsViewHolder) convertView.getTag();
            }
            String data = values.get(position);
            String[] words = values.get(position).split(" ");

            SpannableString spannable = new SpannableString(data);
            if (!StringUtils.isEmpty(dishNameFormEditText.getText().toString())) {
                String[] searchstring = dishNameFormEditText.getText().toString().split(" ");
                // Highlight the first word of the suggestion that contains each typed word
                for (String s : searchstring) {
                    // For each typed word, the first suggestion word containing it, ignoring case,
                    // is highlighted. For example, typing "chi ric" against "Fried Chicken Rice"
                    // highlights "Chicken" from index 6 for 7 characters and "Rice" from index 14
                    // for 4.
                    int index = 0;
                    int match = 0;
                    for (int i = 0; i < words.length; i++) {
                        if (words[i].toLowerCase().contains(s.toLowerCase()) && match == 0) {
                            index = i;
                            match = 1;
                        }
                    }
                    if (match != 0) {
                        int startIndex = data.indexOf(words[index]);
                        spannable.setSpan(
                                new TextAppearanceSpan(getActivity(), 2131427813), startIndex, startIndex + words[index].length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            vh.tips.setText(spannable, TextView.BufferType.SPANNABLE);
            return convertView;
        }
    }

    class TipsViewHolder {
        TextView tips;
    }

    /**
     * Called through the listener registered in onViewCreated; it passes back to the activity's
     * normal back handling.
     */
    @Override
    public void onBackPressed() {
        getActivity().onBackPressed();
    }
}
