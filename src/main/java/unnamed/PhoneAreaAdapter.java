/*
 * Backs a spinner with PhoneAreaModel items using the platform's simple spinner layouts. The text
 * of each row, both the closed view and the dropdown, is replaced with a plus sign followed by the
 * model's phoneAreaCode.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvitix.snap.network.models.PhoneAreaModel;

import java.util.List;

/**
 * Spinner rows of the phone area codes, shown as "+852".
 */
public class PhoneAreaAdapter extends ArrayAdapter<PhoneAreaModel> {

    public PhoneAreaAdapter(Context context, List<PhoneAreaModel> areas) {
        super(context, android.R.layout.simple_spinner_item, areas);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public PhoneAreaModel getPhoneArea(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super inflates or recycles the row and fills it with the item's toString text; label
        // then overwrites that text.
        return label(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The cast holds because ArrayAdapter, built without a text view id, requires the layout root
     * itself to be a TextView.
     */
    private View label(View view, int position) {
        ((TextView) view).setText("+" + getItem(position).phoneAreaCode);
        return view;
    }
}
