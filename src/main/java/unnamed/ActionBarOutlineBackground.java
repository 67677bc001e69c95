package unnamed;

import android.graphics.Outline;
import android.support.v7.widget.ActionBarContainer;

public class ActionBarOutlineBackground extends ActionBarBackground {
    /**
     * @param actionBarContainer The action bar container to mirror.
     */
    public ActionBarOutlineBackground(ActionBarContainer actionBarContainer) {
        super(actionBarContainer);
    }

    /**
     * Mirrors the outline of the container's background,
     * following its split flag.
     *
     * @param outline Where the outline will be set
     */
    @Override
    public void getOutline(Outline outline) {
        // The stacked background never contributes to the outline. When the selected background is
        // null, the outline is left unchanged.
        if (container.mIsSplit) {
            if (container.mSplitBackground != null) {
                container.mSplitBackground.getOutline(outline);
            }

        }
        else {
            if (container.mBackground != null) {
                container.mBackground.getOutline(outline);
            }
        }
    }
}
