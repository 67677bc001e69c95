package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * One row of a MultiTypeListAdapter. Rows of the same type id share recycled view holders.
 */
public interface ListItem {

    int getTypeId();

    /** Grid spans the row takes (WaterfullView's GridLayoutManager). */
    int getSpanSize();

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    void populateViewHolder(RecyclerView.ViewHolder holder);

    void setAdapter(MultiTypeListAdapter adapter);
}
