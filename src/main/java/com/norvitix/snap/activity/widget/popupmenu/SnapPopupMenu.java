package com.norvitix.snap.activity.widget.popupmenu;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.View;

/**
 * Popup menu anchored to a view, opening to the given gravity (the "more" menu of a photo).
 */
public class SnapPopupMenu extends PopupMenu {

    public SnapPopupMenu(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
    }
}
