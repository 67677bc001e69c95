package unnamed;

import android.support.v7.widget.RecyclerView.ItemAnimator.ItemHolderInfo;
import android.support.v7.widget.RecyclerView.ViewHolder;

/**
 * Keeps a map of ViewHolders to information records, which are a collection of flags and
 * {@link ItemHolderInfo} objects. Each operation either adds/removes a flag or sets an
 * {@link ItemHolderInfo}. Depending on the flags that are set, {@link #processAnimations}
 * decides which callback receives a ViewHolder.
 */
public class AnimationInfoStore {

    /**
     * Flags and layout information recorded for each ViewHolder.
     */
    final IndexedMap<ViewHolder, InfoRecord> infoByHolder = new IndexedMap<>();

    /**
     * Used to cache ViewHolders by item id for quick access during animation setup.
     */
    final LongIndexMap<ViewHolder> holdersById = new LongIndexMap<>();

    /**
     * Empties the collection.
     */
    public void clear() {
        // Records are dropped here rather than recycled, so clearing does not refill the pool.
        infoByHolder.clear();
        holdersById.clear();
    }

    /**
     * Records pre-layout item information.
     *
     * @param holder The information is about to this item holder.
     * @param info   The ItemAnimator metadata about this ViewHolder.
     */
    public void recordPreLayout(ViewHolder holder, ItemHolderInfo info) {
        // The existing record is reused so flags from other phases are kept. A new one comes from
        // the pool.
        InfoRecord record = infoByHolder.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            infoByHolder.put(holder, record);
        }
        record.preInfo = info;
        record.flags |= InfoRecord.FLAG_PRE;
    }

    /**
     * Obtain pre-layout item information
     *
     * @param holder The information is obtained for this item holder
     *
     * @return Information about this layout or {@code null} if {@link #recordPreLayout} did
     * not receive such information.
     * @see #recordPreLayout(ViewHolder, ItemHolderInfo)
     */
    public ItemHolderInfo popPreLayout(ViewHolder holder) {
        // With no record or no pre flag, this returns null and leaves the map unchanged.
        int index = infoByHolder.indexOfKey(holder);
        if (index < 0) {
            return null;
        }
        InfoRecord record = infoByHolder.valueAt(index);
        if (record != null && (record.flags & InfoRecord.FLAG_PRE) != 0) {
            record.flags &= ~InfoRecord.FLAG_PRE;
            // Read before recycle, which nulls preInfo.
            final ItemHolderInfo info = record.preInfo;
            // The record is released only when no other flag remains. A PRE|POST record (6)
            // becomes 2 and stays.
            if (record.flags == 0) {
                infoByHolder.removeAt(index);
                InfoRecord.recycle(record);
            }
            return info;
        }
        return null;
    }

    /**
     * Adds a ViewHolder to the holdersById collection.
     *
     * @param itemId ID of the item represented by this ViewHolder
     * @param holder ViewHolder to be added to the holdersById
     */
    public void addOffsetHolder(long itemId, ViewHolder holder) {
        holdersById.put(itemId, holder);
    }

    /**
     * Sets the post-layout flag and stores the given information as the holder's pre info.
     *
     * @param holder The information is about to this item holder.
     * @param info   The ItemAnimator metadata about this ViewHolder.
     */
    public void recordPostLayout(ViewHolder holder, ItemHolderInfo info) {
        InfoRecord record = infoByHolder.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            infoByHolder.put(holder, record);
        }
        // This writes preInfo and replaces any value from recordPreLayout. postInfo is left
        // untouched.
        record.flags |= InfoRecord.FLAG_POST;
        record.preInfo = info;
    }

    /**
     * Returns whether pre-layout information is recorded for the holder.
     */
    public boolean hasPreLayout(ViewHolder holder) {
        final InfoRecord record = infoByHolder.get(holder);
        return (record != null && (record.flags & InfoRecord.FLAG_PRE) != 0);
    }

    /**
     * Finds the ViewHolder for an itemId
     *
     * @param itemId The id of the ViewHolder that should be returned
     */
    public ViewHolder getHolderForId(long itemId) {
        return holdersById.get(itemId);
    }

    /**
     * Stores the item information as the holder's post info and sets the disappeared flag.
     *
     * @param holder The ViewHolder whose information is being saved
     * @param info   The information to save
     */
    public void recordDisappearing(ViewHolder holder, ItemHolderInfo info) {
        InfoRecord record = infoByHolder.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            infoByHolder.put(holder, record);
        }
        // This is the only place postInfo is set.
        record.postInfo = info;
        record.flags |= InfoRecord.FLAG_DISAPPEARED;
    }

    /*
     * Marks the holder as appearing.
     */
    public void markAppearing(ViewHolder viewHolder) {
        InfoRecord record = infoByHolder.get(viewHolder);
        if (record == null) {
            record = InfoRecord.obtain();
            infoByHolder.put(viewHolder, record);
        }
        record.flags |= InfoRecord.FLAG_IS_APPEARING;
    }

    /*
     * Makes the holder not appearing
     */
    public void clearAppearing(ViewHolder viewHolder) {
        InfoRecord record = infoByHolder.get(viewHolder);
        if (record == null) {
            // nothing to clear
            return;
        }
        // The record stays even if flags drop to 0. processAnimations recycles such records
        // without a callback.
        record.flags &= ~InfoRecord.FLAG_IS_APPEARING;
    }

    /**
     * Traverses and removes all items, passing each one to the callback chosen by its flags
     *
     * @param callback Processor to retrieve item information
     * @see InfoProcessor
     */
    public void processAnimations(InfoProcessor callback) {
        // Walks from the end because removeAt shifts later entries. Each record is removed before
        // its callback and recycled after it, so the map is empty when the loop ends.
        for (int i = infoByHolder.size() - 1; i >= 0; i--) {
            final ViewHolder viewHolder = infoByHolder.keyAt(i);
            final InfoRecord record = infoByHolder.removeAt(i);
            // Branch order matters, because combined masks are tested before their single flags.
            // APPEARING|POST (3) goes to processHolder and APPEARING|PRE (5) to processAppeared.
            // PRE|POST|DISAPPEARED (14) goes to processPersistent and PRE|DISAPPEARED (12) to
            // processDisappeared. PRE alone (4) goes to processAppeared with a null post.
            // DISAPPEARED (8) or POST|DISAPPEARED (10) goes to processPersistent. POST alone (2)
            // or 0 gets no callback.
            if ((record.flags & InfoRecord.FLAG_APPEARING_AND_POST) ==
                    InfoRecord.FLAG_APPEARING_AND_POST) {
                callback.processHolder(viewHolder);
            } else if ((record.flags & InfoRecord.FLAG_IS_APPEARING) != 0) {
                callback.processAppeared(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & InfoRecord.FLAG_POST_PRE_AND_DISAPPEAR) ==
                    InfoRecord.FLAG_POST_PRE_AND_DISAPPEAR) {
                callback.processPersistent(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & InfoRecord.FLAG_PRE_AND_DISAPPEAR) ==
                    InfoRecord.FLAG_PRE_AND_DISAPPEAR) {
                callback.processDisappeared(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & InfoRecord.FLAG_PRE) != 0) {
                callback.processAppeared(viewHolder, record.preInfo, null);
            } else if ((record.flags & InfoRecord.FLAG_DISAPPEARED) != 0) {
                callback.processPersistent(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & InfoRecord.FLAG_POST) != 0) {
                // Only the post flag is set. Nothing to do.
            }
            InfoRecord.recycle(record);
        }
    }

    /**
     * Removes all knowledge about a ViewHolder.
     *
     * @param holder The ViewHolder to forget about.
     */
    public void removeViewHolder(ViewHolder holder) {
        // Compares by identity and removes only the first matching id found from the end.
        for (int i = holdersById.size() - 1; i >= 0; i--) {
            if (holder == holdersById.valueAt(i)) {
                holdersById.removeAt(i);
                break;
            }
        }
        // The holder's record, if any, goes back to the pool.
        final InfoRecord info = infoByHolder.remove(holder);
        if (info != null) {
            InfoRecord.recycle(info);
        }
    }

    /**
     * Drains the pool for reused objects
     */
    public void clearPool() {
        InfoRecord.drainPool();
    }

    /**
     * Internal data structure that holds information about an item's layout changes.
     */
    static class InfoRecord {
        // Set by markAppearing
        static final int FLAG_IS_APPEARING = 1;
        // Set by recordPostLayout
        static final int FLAG_POST = 2;
        // Set by recordPreLayout
        static final int FLAG_PRE = 4;
        // Set by recordDisappearing
        static final int FLAG_DISAPPEARED = 8;
        /**
         * The four flags are separate bits, so a combination matches only when the masked value
         * equals the whole mask.
         */
        static final int FLAG_APPEARING_AND_POST = FLAG_IS_APPEARING | FLAG_POST;
        static final int FLAG_PRE_AND_DISAPPEAR = FLAG_PRE | FLAG_DISAPPEARED;
        static final int FLAG_POST_PRE_AND_DISAPPEAR = FLAG_POST | FLAG_PRE | FLAG_DISAPPEARED;
        /**
         * Used by processAnimations to decide which callback should receive the information.
         */
        int flags;
        ItemHolderInfo preInfo;
        ItemHolderInfo postInfo;
        /**
         * Shared by every store and created with a size of 20.
         */
        static ObjectPools.Pool<InfoRecord> pool = new ObjectPools.SimplePool<>(20);

        private InfoRecord() {
        }

        static InfoRecord obtain() {
            InfoRecord record = pool.acquire();
            // An empty pool returns null, so a fresh record is made.
            return (record == null) ? new InfoRecord() : record;
        }

        static void recycle(InfoRecord record) {
            // Reset before release because callers only OR flags in, so a reused record must start
            // at 0.
            record.flags = 0;
            record.preInfo = null;
            record.postInfo = null;
            pool.release(record);
        }

        /**
         * Acquires until the pool returns null, and the acquired records are dropped.
         */
        static void drainPool() {
            //noinspection StatementWithEmptyBody
            while (pool.acquire() != null) ;
        }

    }

    public interface InfoProcessor {
        /**
         * Called for a holder that has both the appearing and the post-layout flag set.
         */
        void processHolder(ViewHolder viewHolder);

        void processAppeared(ViewHolder viewHolder, ItemHolderInfo pre, ItemHolderInfo post);

        void processPersistent(ViewHolder viewHolder, ItemHolderInfo pre, ItemHolderInfo post);

        void processDisappeared(ViewHolder viewHolder, ItemHolderInfo preLayout, ItemHolderInfo postLayout);
    }
}
