/*
 * Receives results from search screens launched for a result and passes any returned filter to
 * setFilter. The result is accepted only when both the request code and the result code match the
 * same search kind, either point-of-interest or dish. The filter is read as the parcelable under
 * "Filter" in the result extras.
 */
package com.norvitix.snap.activity.search.filter;

import android.content.Intent;
import android.os.Bundle;

import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

public class OpenSnapFilterActivty extends OpenSnapSuperActivity {

    /**
     * Each search kind uses the same number as its request code and its result code, so a result
     * is accepted only when both match the same kind.
     */
    public static final int SearchPoiRequestCode = 60001;
    public static final int SearchDishRequestCode = 60002;

    public static final int SearchPoiResultCode = 60001;
    public static final int SearchDishResultCode = 60002;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == SearchDishRequestCode && resultCode == SearchDishResultCode) {
            if (data.getExtras() != null) {
                // A result whose extras are null is skipped without calling setFilter.
                Filter searchFilter = (Filter) data.getExtras().getParcelable("Filter");
                setFilter(searchFilter, resultCode);
            }
        } else if (requestCode == SearchPoiRequestCode && resultCode == SearchPoiResultCode) {
            if (data.getExtras() != null) {
                Filter searchFilter = (Filter) data.getExtras().getParcelable("Filter");
                setFilter(searchFilter, resultCode);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing here. The type argument is the result code, which tells a caller which search
     * returned the filter.
     */
    public void setFilter(Filter filter, int type) {

    }

}
