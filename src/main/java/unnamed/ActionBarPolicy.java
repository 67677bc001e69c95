package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.ViewConfiguration;

public class ActionBarPolicy {
	/**
	 * Return an ActionBarPolicy configured for the applicable context
	 * @param context Context to use to configure the policy
	 * @return new ActionBarPolicy
	 */
	public static ActionBarPolicy getInstance(Context context) {
		// Builds a new policy on every call; nothing is cached.
		return new ActionBarPolicy(context);
	}
	
	private Context mContext;
	
	private ActionBarPolicy(Context context) {
		mContext = context;
	}
	
	/**
	 * @return The maximum number of action buttons that should be permitted within an ActionBar
	 */
	public int getMaxActionButtons() {
		return mContext.getResources().getInteger(CompatR.integer.abc_max_action_buttons);
	}

	/**
	 * @return true if this ActionBar should include an overflow menu button
	 */
	public boolean showsOverflowMenuButton() {
		// From level 19 the overflow button always shows, even when the device has a hardware menu
		// key.
		if (Build.VERSION.SDK_INT >= 19) {
			return true;
		}
		return !ViewConfigHelper.hasPermanentMenuKey(
				ViewConfiguration.get(mContext));
	}

	/**
	 * @return The desired width of a tab container linear layout.
	 */
	public int getTabContainerWidth() {
		// Half the screen width in pixels, so 540 on a 1080-pixel-wide display.
		return mContext.getResources().getDisplayMetrics().widthPixels / 2;
	}

	/**
	 * @return true if action bars embed tabs in the same bar beside actions
	 */
	public boolean hasEmbeddedTabs() {
		// Picks the resource flag by the app's target level, not the device's level.
		if (mContext.getApplicationInfo().targetSdkVersion >= 16) {
			return mContext.getResources().getBoolean(CompatR.bool.abc_action_bar_embed_tabs);
		}
		return mContext.getResources().getBoolean(CompatR.bool.abc_action_bar_embed_tabs_pre_jb);
	}

	/**
	 * @return The content height given the current configuration.
	 */
	public int getActionBarHeight() {
		TypedArray a = mContext.obtainStyledAttributes(null,
				CompatR.styleable.ActionBar,
				CompatR.attr.actionBarStyle, 0);
		int height = a.getLayoutDimension(CompatR.styleable.ActionBar_height, 0);

		Resources r = mContext.getResources();
		if (!hasEmbeddedTabs()) {
			// Stacked tabs; limit the height
			int maxHeight = r.getDimensionPixelSize(CompatR.dimen.abc_action_bar_stacked_max_height);
			// With a 56px bar and a 48px stacked maximum, for example, the height becomes 48px.
			height = Math.min(height, maxHeight);
		}
		// Recycled after its last read; the array must not be used after this.
		a.recycle();
		return height;
	}

	public boolean isLegacyTarget() {
		return mContext.getApplicationInfo().targetSdkVersion < 14;
	}

	/**
	 * @return The maximum width in pixels of a regular stacked action bar tab
	 */
	public int getStackedTabMaxWidth() {
		return mContext.getResources().getDimensionPixelSize(
				CompatR.dimen.abc_action_bar_stacked_tab_max_width);
	}
}
