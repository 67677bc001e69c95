package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A row that asks for more data when it is shown (a load-more footer): once each time it is set
 * as the adapter's loading row (MultiTypeListAdapter.setLoading), however often it is bound.
 * The callback's onLoading runs on the main thread after the bind's layout pass; when it returns
 * true, onLoadingInBackground runs on a worker thread and onFinishLoading after it on the main thread.
 */
public class LoadingItem extends BaseListItem<LoadingItem.ViewHolder> {

    private final int viewId;
    private final LoadingCallback callback;
    private boolean asked;

    public LoadingItem(int viewId, LoadingCallback callback) {
        this.viewId = viewId;
        this.callback = callback;
    }

    @Override
    protected int getViewId() {
        return viewId;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /** Set again as the loading row: the next bind asks for data again. */
    @Override
    public void setAdapter(MultiTypeListAdapter adapter) {
        super.setAdapter(adapter);
        asked = false;
    }

    /** false: the next binds ask for no data (e.g. while a page is loading); true: they ask again. */
    public void enableListener(boolean enabled) {
        asked = !enabled;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        if (asked) {
            return;
        }
        asked = true;
        // Asked after the layout pass that binds this row, as the callback may change the list.
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback.onLoading(LoadingItem.this)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoadingInBackground(LoadingItem.this);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFinishLoading(LoadingItem.this);
                                }
                            });
                        }
                    }).start();
                }
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class LoadingCallback {

        protected abstract boolean onLoading(LoadingItem item);

        protected abstract boolean onLoadingInBackground(LoadingItem item);

        protected abstract void onFinishLoading(LoadingItem item);
    }
}
