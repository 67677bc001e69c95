package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list row: a layout (getViewId), the view holder made from it, and how the row fills it.
 * The adapter that shows the row is kept in {@link #adapter} (null until it is added).
 */
public abstract class BaseListItem<VH extends RecyclerView.ViewHolder> implements ListItem {

    protected MultiTypeListAdapter adapter;

    protected abstract int getViewId();

    protected abstract VH onCreateViewHolder(View view);

    protected abstract void onPopulateViewHolder(VH holder);

    /** One type a class: rows of one class share their holders. */
    @Override
    public int getTypeId() {
        return getClass().getName().hashCode();
    }

    @Override
    public int getSpanSize() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getViewId(), parent, false);
        return onCreateViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void populateViewHolder(RecyclerView.ViewHolder holder) {
        onPopulateViewHolder((VH) holder);
    }

    @Override
    public void setAdapter(MultiTypeListAdapter adapter) {
        this.adapter = adapter;
    }
}
