/*
 * Keeps the data rows in a list, plus an optional trailing loading row that answers the position
 * equal to the data size. Every change calls notifyDataSetChanged, so the whole list rebinds. View
 * types are each row's getTypeId. getItemViewType records one row per id in types, so
 * onCreateViewHolder can ask that row to build the holder.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over rows of many kinds (ListItem). The data rows are followed by an
 * optional loading row (setLoading), which is not counted by getDataCount().
 */
public class MultiTypeListAdapter extends BaseRecyclerAdapter {

    private final List<ListItem> items = new ArrayList<>();
    private final SparseArray<ListItem> types = new SparseArray<>();
    private ListItem loading;

    public ListItem get(int position) {
        // Example: with 3 data rows and a loading row, position 3 returns the loading row; with no
        // loading row, items.get(3) throws IndexOutOfBoundsException.
        return position == items.size() && loading != null ? loading : items.get(position);
    }

    public int getDataCount() {
        return items.size();
    }

    public int indexOf(ListItem item) {
        return items.indexOf(item);
    }

    public void add(ListItem item) {
        add(items.size(), item);
    }

    public void add(int position, ListItem item) {
        // The row is given its adapter before it is inserted, as in addAll and setLoading.
        item.setAdapter(this);
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends ListItem> list) {
        addAll(items.size(), list);
    }

    public void addAll(int position, Collection<? extends ListItem> list) {
        for (ListItem item : list) {
            item.setAdapter(this);
        }
        items.addAll(position, list);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Removes by index. The ListItem overload below removes the first row that is equal to the
        // given one.
        items.remove(position);
        notifyDataSetChanged();
    }

    public void remove(ListItem item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void removeAll(Collection<?> list) {
        items.removeAll(list);
        notifyDataSetChanged();
    }

    /** Takes away every row of the given class. */
    public void clearTypes(Class<? extends ListItem> type) {
        // Walks backwards, so removing index i does not shift rows that are still to be checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (type.isInstance(items.get(i))) {
                items.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Shows the given row after the data (e.g. a load-more footer); null takes it away. */
    public void setLoading(ListItem item) {
        if (item != null) {
            item.setAdapter(this);
        }
        loading = item;
        notifyDataSetChanged();
    }

    public int getItemSpanSize(int position) {
        return get(position).getSpanSize();
    }

    @Override
    public int getItemCount() {
        // The loading row adds one to the count; for example, 5 data rows plus loading gives 6.
        return items.size() + (loading != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = get(position);
        // Keeps the last row seen for each type id. Rows that share an id must therefore build
        // interchangeable holders.
        types.put(item.getTypeId(), item);
        return item.getTypeId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Relies on getItemViewType having recorded a row for this viewType first; otherwise
        // types.get returns null.
        return types.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        get(position).populateViewHolder(holder);
    }
}
