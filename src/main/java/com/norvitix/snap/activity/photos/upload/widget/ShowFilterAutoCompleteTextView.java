/*
 * An AutoCompleteTextView whose suggestion list opens even with no text typed and does not pop
 * straight back up after an item is picked. It can also turn back and enter into a keyboard
 * dismiss, and calls a listener when the keyboard was already hidden. clickedByDropdown is the
 * flag shared between onItemClick and showDropDown.
 */
package com.norvitix.snap.activity.photos.upload.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

public class ShowFilterAutoCompleteTextView extends AutoCompleteTextView implements AdapterView.OnItemClickListener {  
	public boolean clickedByDropdown; 
	private boolean isBackDismissKeyboard = false;
	private OnAutoCompleteBackPressedListener listener;
    public ShowFilterAutoCompleteTextView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        this.setDropDownBackgroundDrawable(null);
        init();
    }  

    public ShowFilterAutoCompleteTextView(Context context) {  
        super(context);  
        this.setDropDownBackgroundDrawable(null);
        init();
    }  

    public ShowFilterAutoCompleteTextView(Context context, AttributeSet attrs,  
            int defStyle) {  
        super(context, attrs, defStyle);  
        this.setDropDownBackgroundDrawable(null);
        init();
    }  
    @Override  
    public boolean enoughToFilter() {  
        return true;  
    }  
    
    private void init() {
    	clickedByDropdown = false;
    	setOnItemClickListener(this);
    }
    

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    	// Choosing an item rewrites the text, which can refilter and ask to show the list again;
    	// this flag turns that next showDropDown call into a no-op.
    	clickedByDropdown = true;
    	dismissDropDown();
	}
	
	@Override
	public void showDropDown() 
	{
		try  
	    {
		if ( !clickedByDropdown )
			super.showDropDown();
		// Cleared on every call, so only one show request after a click is skipped.
		clickedByDropdown = false;
	    }catch( Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	
	public interface OnAutoCompleteBackPressedListener{
		void onBackPressed();
	}
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		 if (isBackDismissKeyboard && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER ) ) {
			 if (event.getAction() == KeyEvent.ACTION_DOWN) {
				 // A false result means the keyboard was not showing, so the key goes to the
				 // listener as a back press instead.
				 boolean hideSoft =  ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0 );
				 if (!hideSoft) {
					 if (listener != null) {
						 listener.onBackPressed();
					 }
				 }
			 }
			 // Both down and up events are consumed while this mode is on, so the key never
			 // reaches the default handling.
			 return true;
		 } else {
			 return super.onKeyPreIme(keyCode, event);
		 }
	}
	
	public void setBackDismissKeyboard(boolean value, OnAutoCompleteBackPressedListener listener) {
		isBackDismissKeyboard = value;
		this.listener = listener;
	}
}
