package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows of the language screen: one checkable row per language name.
 */
public class LanguageListAdapter extends ArrayAdapter<String> {

    public LanguageListAdapter(Context context, List<String> languages) {
        super(context, android.R.layout.simple_list_item_single_choice, languages);
    }
}
