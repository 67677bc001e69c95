package unnamed;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the header row (a GestureTarget) of the rows at the top of a MultiTypeListAdapter list
 * over them, until the next header pushes it up. {@link #headerView} is the view drawn (null when
 * none; set it to null to have it made again after the rows change).
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    public View headerView;
    public boolean enabled;
    private int headerPosition = -1;

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!enabled || parent.getChildCount() == 0 || !(parent.getAdapter() instanceof MultiTypeListAdapter)) {
            return;
        }
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) parent.getAdapter();
        int position = parent.getChildAdapterPosition(parent.getChildAt(0));
        while (position >= 0 && !isHeader(adapter, position)) {
            position--;
        }
        if (position < 0) {
            headerView = null;
            return;
        }
        if (headerView == null || position != headerPosition) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            headerView = holder.itemView;
            headerPosition = position;
            headerView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        int height = headerView.getMeasuredHeight();
        int top = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int p = parent.getChildAdapterPosition(child);
            if (p > position && isHeader(adapter, p) && child.getTop() < height) {
                top = Math.min(0, child.getTop() - height);
                break;
            }
        }
        headerView.layout(0, top, parent.getWidth(), top + height);
        c.save();
        c.translate(0, top);
        headerView.draw(c);
        c.restore();
    }

    private static boolean isHeader(MultiTypeListAdapter adapter, int position) {
        return position < adapter.getItemCount() && adapter.get(position) instanceof GestureTarget;
    }
}
