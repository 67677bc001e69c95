/*
 * Lays out typed tags as removable chips that wrap across lines, with a single-line EditText after
 * the last chip for new input. Text becomes a chip through createTag on an editor action, a typed
 * space or loss of focus, depending on the isDoneToAddTag and isSpaceToAddTag switches. Each chip
 * is anchored to the previous chip's id. lineWidthSum carries the current line's used width
 * between getViewParams calls, so chips must be placed in list order. Focus, text and removal
 * changes go to the optional callback.
 */
package com.norvitix.snap.activity.photos.upload.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.upload.interfaces.PublishTagAreaRelativeLayoutCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.DeviceUtils;
import unnamed.DisplayUtils;
import unnamed.StringUtils;

public class PublishTagAreaRelativeLayout extends RelativeLayout {

	/**
	 * Pixel gap before each chip but the first; it is also added to a chip's width when testing
	 * whether it fits.
	 */
	private int tagMarginLeft = 0;
	private int firstMarginLeft = 0;

	public static boolean isAddFriendTag = false;

	private LINE_TYPE lineType;
	private PublishTagItem currentTagItem, previousTagItem;

	private List<PublishTagItem> tagItemList;
	private InputMethodManager inputMethodManager;

	private float minInputAreaWidth = 0;
	/**
	 * Width used by chips on the current line; only chip placements change it, and it is reset to
	 * 0 before chips are placed again after a removal.
	 */
	private float lineWidthSum = 0;

	/**
	 * Only the two-argument constructor sets this; otherwise it stays 0 and createTag's limit
	 * check rejects every tag.
	 */
	private int maxTag;

	private Random random;

	/**
	 * isDoneToAddTag turns editor actions into tags, isSpaceToAddTag turns a typed space into a
	 * tag, and either makes losing focus commit the text.
	 */
	private boolean isDoneToAddTag = false;
	private boolean isSpaceToAddTag = false;
	private EditText inputEditText;
	public TextView atSymbolForFriendTag;

	private View.OnClickListener closeBtnOnClick;

	private PublishTagAreaRelativeLayoutCallback callback;

	private ShowFilterAutoCompleteTextView showFilterAutoCompleteTextView;

	private void logCat(String message) {
		Log.d("OpenSnap", "===PublishTagAreaRelativeLayout===\t" + message);
	}

	public PublishTagAreaRelativeLayout(Context context, int pMaxTag) {
		super(context);
		this.maxTag = pMaxTag;
		this.init();
	}

	public PublishTagAreaRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	public PublishTagAreaRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		this.random = new Random();
		this.tagMarginLeft = DisplayUtils.scaleToScreenWidthRounded(getContext(), 1.5f);
		this.firstMarginLeft = 0;
		// The input moves to a new line when less than this is left; it is 30% of the screen
		// width, not of this layout.
		this.minInputAreaWidth = DeviceUtils.getScreenWidth(getContext()) * 0.3f;
		this.tagItemList = new ArrayList<PublishTagItem>();

		// Order matters: the EditText must exist before inputAreaEvent attaches listeners, and
		// closeBtnOnClick must exist before createTag hands it to chips.
		this.drawFilterAutoCompleteTextView();
		this.drawInputEditText();
		this.inputAreaEvent();
		this.closeBtnEvent();
		this.mainEvent();

	}

	private void drawFilterAutoCompleteTextView() {
		this.showFilterAutoCompleteTextView = new ShowFilterAutoCompleteTextView(getContext());
		RelativeLayout.LayoutParams showFilterAutoCompleteTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		int leftRightMargin = DisplayUtils.dimenToPixels(getContext(), R.dimen.header_left_icon_margin_left);
		// Negative side margins let the filter view reach past both sides of this layout by the
		// header margin.
		showFilterAutoCompleteTextViewParams.setMargins(-leftRightMargin, 15, -leftRightMargin, 0);
		showFilterAutoCompleteTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.showFilterAutoCompleteTextView.setLayoutParams(showFilterAutoCompleteTextViewParams);
		addView(this.showFilterAutoCompleteTextView);
		this.showFilterAutoCompleteTextView.setVisibility(View.INVISIBLE);
	}

	private void mainEvent() {
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputEditText.setVisibility(VISIBLE);
				inputEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
				if (callback != null) {
					callback.onFocusChanged(tagItemList.size(), inputEditText.isFocused());
				}
			}
		});
	}

	private void closeBtnEvent() {
		this.closeBtnOnClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each close button carries its own chip as its tag, set in createTag.
				if (v.getTag() instanceof PublishTagItem) {
					PublishTagItem tagItem = (PublishTagItem) v.getTag();
					if (callback != null) {
						// Reported before removal, so the callback gets the chip's old position.
						callback.removePosition(tagItem.getPosition());
					}
					removeTagFromList(tagItem);
					removeView(tagItem);

					// re-layout the remaining tags from the first line
					lineWidthSum = 0;
					PublishTagItem tempTagItem;
					// Chips are placed again in list order because each is anchored to the
					// previous one and lineWidthSum must build up from the first; positions are
					// renumbered to match.
					for (int i = 0; i < tagItemList.size(); i++) {
						tempTagItem = tagItemList.get(i);
						tempTagItem.setLayoutParams(getViewParams(i, tempTagItem.getCaledTagWidth() + tagMarginLeft, ITEM_TYPE.TAG_VIEW));
						tempTagItem.setPosition(i);
					}

					inputEditText.setLayoutParams(getViewParams(tagItemList.size(), minInputAreaWidth, ITEM_TYPE.INPUT_VIEW));
					if (callback != null) {
						callback.onFocusChanged(tagItemList.size(), inputEditText.isFocused());
					}
				}
			}
		};
	}

	private void inputAreaEvent() {

		this.inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Commits on any listed action or Enter only when isDoneToAddTag is set; otherwise
				// the typed text is discarded.
				if (isDoneToAddTag) {
					if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
							|| actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_NULL || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						createTag(inputEditText.getText().toString());
						// Clearing focus fires the focus listener too, but below the limit
						// createTag has already emptied the text, so that second commit adds
						// nothing.
						inputEditText.clearFocus();
					}
				} else {
					inputEditText.setText("");
					inputEditText.clearFocus();
				}

				if (inputMethodManager == null) {
					inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
				if (callback != null) {
					callback.onFocusChanged(tagItemList.size(), false);
				}
				return true;
			}
		});

		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isSpaceToAddTag) {
					// Checks only the first inserted character: typing a space after cat strips
					// every space, giving cat, and creates the tag. The setText inside createTag
					// comes back here with count 0, so it does not repeat.
					if (count > 0) {
						logCat("onTextChanged - s.charAt(start) " + s.charAt(start));
						if (s.charAt(start) == ' ') {
							String tagText = inputEditText.getText().toString();
							if (isSpaceToAddTag) {
								tagText = tagText.replace(" ", "");
							}

							Log.d("OpenSnap", "tagText" + tagText);
							createTag(tagText);
						}
					}
				}

				// The callback sees every change, including the empty text left after a tag is
				// made.
				if (callback != null) {
					callback.inputEditTextTextChanged(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					if (isDoneToAddTag || isSpaceToAddTag) {
						String tagText = inputEditText.getText().toString();
						// Spaces are stripped only when space mode is off, so red car becomes
						// redcar; in space mode createTag only trims the ends.
						if (!isSpaceToAddTag) {
							tagText = tagText.replace(" ", "");
						}

						Log.d("OpenSnap", "tagText" + tagText);

						createTag(tagText);
					}

					// The field is emptied and hidden whether or not a tag was made.
					inputEditText.setText("");
					inputEditText.setVisibility(GONE);

					if (callback != null) {
						callback.onFocusChanged(tagItemList.size(), hasFocus);
					}
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void drawInputEditText() {
		this.inputEditText = new EditText(getContext());
		this.inputEditText.setTextSize(DisplayUtils.dimenToPixels(getContext(), R.dimen.regular_16dp_size));
		this.inputEditText.setBackgroundColor(Color.TRANSPARENT);
		this.inputEditText.setSingleLine();
		inputEditText.setTextAppearance(getContext(), R.style.norvitix_font_black_text_default);

		RelativeLayout.LayoutParams inputEditTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		inputEditTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.inputEditText.setLayoutParams(inputEditTextParams);
		addView(this.inputEditText);
		inputEditText.setVisibility(GONE);
	}

	public void createTag(String tagText) {
		// Drops one leading # or @, so #sun and sun give the same chip text.
		if (tagText.startsWith("#") || tagText.startsWith("@")) {
			tagText = tagText.substring(1);
		}

		// A chip is added only while the count is below maxTag; at the limit the typed text is
		// left in place.
		if (tagItemList.size() + 1 <= maxTag) {
			if (!(StringUtils.isEmpty(tagText))) {
				currentTagItem = new PublishTagItem(getContext(), true);
				// Adding 1 keeps the id in 1..Integer.MAX_VALUE, so it is never 0 or View.NO_ID
				// and can anchor RelativeLayout rules.
				currentTagItem.setId(random.nextInt(Integer.MAX_VALUE) + 1);
				currentTagItem.setPosition(tagItemList.size());

				currentTagItem.setOnClickListener(null);
				currentTagItem.setClickable(false);

				Log.d("OpenSnap", "tagItemList.size()" + tagItemList.size());
				currentTagItem.setText(tagText.trim());

				currentTagItem.getCloseBtn().setTag(currentTagItem);
				currentTagItem.getCloseBtn().setOnClickListener(closeBtnOnClick);

				// Params are computed before the chip joins the list, so index is its new position
				// and index - 1 is the chip it anchors to.
				RelativeLayout.LayoutParams tagItemParams = getViewParams(tagItemList.size(), currentTagItem.getCaledTagWidth() + tagMarginLeft, ITEM_TYPE.TAG_VIEW);
				currentTagItem.setLayoutParams(tagItemParams);
				addView(currentTagItem);
				addTagToList(currentTagItem);

				// Anchors the input after the new last chip, wrapping it if minInputAreaWidth no
				// longer fits.
				inputEditText.setLayoutParams(getViewParams(tagItemList.size(), minInputAreaWidth, ITEM_TYPE.INPUT_VIEW));

				RelativeLayout.LayoutParams showFilterAutoCompleteTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				int leftRightMargin = DisplayUtils.dimenToPixels(getContext(), R.dimen.header_left_icon_margin_left);
				showFilterAutoCompleteTextViewParams.setMargins(-leftRightMargin, 10, -leftRightMargin, 0);
				showFilterAutoCompleteTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				this.showFilterAutoCompleteTextView.setLayoutParams(showFilterAutoCompleteTextViewParams);
			}

			inputEditText.setText("");
		}
	}

	/**
	 * Chips wrap their content with a left gap, and the input fills its row. On the same line a
	 * view sits right of the previous chip and is aligned with it; on the next line it goes below
	 * that chip at the left edge. Index 0 gets no anchor and sits top left. Because
	 * calPositionLine updates lineWidthSum, calls must follow chip order.
	 */
	private RelativeLayout.LayoutParams getViewParams(int index, float tagWidth, ITEM_TYPE pItemType) {
		RelativeLayout.LayoutParams modParams;

		if (pItemType == ITEM_TYPE.TAG_VIEW) {
			modParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			if (index == 0)
				modParams.leftMargin = this.firstMarginLeft;
			else
				modParams.leftMargin = this.tagMarginLeft;
		} else {
			modParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}

		lineType = calPositionLine(tagWidth, pItemType);

		if (lineType == LINE_TYPE.THIS_LINE) {
			if (index > 0) {
				previousTagItem = tagItemList.get(index - 1);

				modParams.addRule(RelativeLayout.RIGHT_OF, previousTagItem.getId());
				modParams.addRule(RelativeLayout.ALIGN_TOP, previousTagItem.getId());
				modParams.addRule(RelativeLayout.ALIGN_BOTTOM, previousTagItem.getId());
			}
		} else if (lineType == LINE_TYPE.NEXT_LINE) {
			modParams.leftMargin = this.firstMarginLeft;

			if (index > 0) {
				previousTagItem = tagItemList.get(index - 1);

				modParams.addRule(RelativeLayout.BELOW, previousTagItem.getId());
				modParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
		}

		return modParams;
	}

	/**
	 * Example with width 1000: sum 700 plus a 250 chip gives 950, which fits, so THIS_LINE and sum
	 * 950; a further 100 chip gives 1050, so NEXT_LINE and sum restarts at 100. A view wider than
	 * the layout stays on an empty line or else moves down, and such a chip fills the line. The
	 * input is tested the same way but never changes the sum.
	 */
	private LINE_TYPE calPositionLine(float tagWidth, ITEM_TYPE pItemType) {
		LINE_TYPE resultLineType = LINE_TYPE.THIS_LINE;

		if (tagWidth > getWidth()) {
			if (this.lineWidthSum == 0) {
				logCat("case 1, THIS_LINE");
				resultLineType = LINE_TYPE.THIS_LINE;
			} else {
				logCat("case 2, NEXT_LINE");
				resultLineType = LINE_TYPE.NEXT_LINE;
			}

			if (pItemType == ITEM_TYPE.TAG_VIEW)
				this.lineWidthSum = getWidth();

		} else if (lineWidthSum + tagWidth < getWidth()) {
			if (pItemType == ITEM_TYPE.TAG_VIEW)
				this.lineWidthSum += tagWidth;

			logCat("case 3, THIS_LINE");
			resultLineType = LINE_TYPE.THIS_LINE;
		} else {
			if (pItemType == ITEM_TYPE.TAG_VIEW)
				this.lineWidthSum = tagWidth;

			logCat("case 4 , NEXT_LINE");
			resultLineType = LINE_TYPE.NEXT_LINE;
		}

		return resultLineType;
	}

	public void setCallback(PublishTagAreaRelativeLayoutCallback callback) {
		this.callback = callback;
	}

	public PublishTagAreaRelativeLayoutCallback getCallback() {
		return callback;
	}

	public List<PublishTagItem> getTagItemList() {
		return tagItemList;
	}

	public ShowFilterAutoCompleteTextView getShowFilterAutoCompleteTextView() {
		return showFilterAutoCompleteTextView;
	}

	public EditText getInputEditText() {
		return inputEditText;
	}

	public void setDoneToAddTag(boolean isDoneToAddTag) {
		this.isDoneToAddTag = isDoneToAddTag;
	}

	public void setSpaceToAddTag(boolean isSpaceToAddTag) {
		this.isSpaceToAddTag = isSpaceToAddTag;
	}

	private void addTagToList(PublishTagItem pTagItem) {
		// Clears the hint once any chip exists; removing chips does not restore it.
		tagItemList.add(pTagItem);
		if (this.inputEditText != null) {
			this.inputEditText.setHint("");
		}
	}

	private void removeTagFromList(PublishTagItem pTagItem) {
		tagItemList.remove(pTagItem);
	}

	enum LINE_TYPE {
		NEXT_LINE, THIS_LINE
	}

	enum ITEM_TYPE {
		INPUT_VIEW, TAG_VIEW
	}

}
