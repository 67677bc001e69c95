/*
 * One row in the welcome dialog's language list. It holds a UILanguage and a checked flag, binds
 * them to a text view and a radio button, and reports taps to an OnCheckedLanguageListener. The
 * listener clears the flags of the other rows; the row itself never unchecks.
 */
package com.norvitix.snap.activity.welcome;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.pojo.language.UILanguage;

import unnamed.BaseListItem;

public class WelcomeLanguageListItem extends BaseListItem<WelcomeLanguageListItem.ViewHolder> {
    /**
     * Source of truth for the radio button. It is applied again on every bind because row views
     * are reused.
     */
    public boolean isChecked;
    public UILanguage language;
    private OnCheckedLanguageListener listener;

    /**
     *
     * @param uiLanguage    the language
     * @param listener  the listener
     */
    public WelcomeLanguageListItem(UILanguage uiLanguage, OnCheckedLanguageListener listener) {
        this.language = uiLanguage;
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        RadioButton checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnCheckedLanguageListener {
        void onLanguageCheckedListener(WelcomeLanguageListItem item);
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_welcome_dialog_language;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        ViewHolder holder = new ViewHolder(view);
        holder.textView = (TextView) view.findViewById(R.id.welcome_language_text_view);
        holder.checkBox = (RadioButton) view.findViewById(R.id.welcome_language_radioButton);
        return holder;
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        holder.textView.setText(language.getDisplayName());
        holder.checkBox.setChecked(isChecked);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row that is already checked does nothing, so choosing the current
                // language again never reaches the listener.
                if (holder.checkBox.isChecked()) {
                    return;
                }
                // The listener runs first. The toggle that follows always turns the button on,
                // since it was unchecked to reach this line.
                listener.onLanguageCheckedListener(WelcomeLanguageListItem.this);
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });
    }
}
