/*
 * Builds a placeholder row for a RecyclerView list that has nothing to show, such as no results,
 * no GPS or a missing permission, using the no_result_listview layout. The row spans every column
 * of a staggered grid and is sized to headerHeight or to the list's full height.
 * onPopulateViewHolder first resets the background and the button styling, then switches on Type
 * to pick the icon, texts and button. After that, the public fields titleId, subtitleId,
 * subtitleSpannable and isShowAddPhoto override the title, subtitle and button visibility. One
 * click listener reads the type when tapped and routes to photo upload, location settings, login
 * with analytics, or the caller's listener.
 */
package com.norvitix.snap.activity.widget.waterfall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.BaseRecyclerAdapter;
import unnamed.LocationFinder;
import unnamed.LoginLauncher;
import unnamed.StringUtils;

public class NoResultListitem extends BaseListItem<NoResultListitem.ViewHolder> {

    /**
     * Chooses the icon, texts and button set up in onPopulateViewHolder; only DISH,
     * RESTAURANT_PHOTO, NO_GPS, TOPIC_BOOKMARKED and CAMERA_ROLL do anything when the button is
     * tapped.
     */
    public static enum Type
    {
        POI,
        DISH,
        USER,
        TIPS,
        NO_GPS,
        TOPIC,
        REVIEW,
        RESTAURANT_PHOTO,
        OFFERS,
        COMMENT,
        BM_OFFER,
        BM_PHOTO,
        BM_POI,
        BM_TOPIC,
        PROFILE_SELFIE,
        PROFILE_POI,
        PROFILE_HOMECOOKING,
        ACTIVITY,
        PHOTO_STATUS,
        NEARBY,
        FB_CONNECTION,
        BLOCK,
        SR2_PHOTOS,
        NEWS,
        TOPIC_BOOKMARKED,
        NO_READ_EXTERNAL_STORAGE_PERMISSION,
        CAMERA_ROLL,
        NO_GPS_PERMISSION
    }

    /**
     * Applied after the type switch whenever the button exists, so it decides the button's
     * visibility for every type; it defaults to showing the button.
     */
    public boolean isShowAddPhoto = true;

    /**
     * A value of -1, or any value not above 0, means no text is set, and the matching label is
     * hidden after the switch.
     */
    public int titleId = -1;
    public int subtitleId = -1;
    private Type type;

    /**
     * When above 0 it fixes the root height in pixels; otherwise the root takes the RecyclerView's
     * current height so the row fills the list.
     */
    private int headerHeight;

    /**
     * Called only when a CAMERA_ROLL item's button is tapped.
     */
    public android.view.View.OnClickListener listener;

    /**
     * Used only when subtitleId is not above 0; it is shown with link movement so its clickable
     * spans react to taps.
     */
    public Spannable subtitleSpannable;

    /**
     * Passed unchanged to startUploadPhoto for DISH and RESTAURANT_PHOTO taps and may be null.
     */
    public PoiModel poiModel = null;

    /**
     * Only this constructor sets context and recyclerView, but it leaves type null, so setType
     * must be called before binding because the switch on a null enum throws.
     */
    public NoResultListitem(android.content.Context context, android.support.v7.widget.RecyclerView recyclerView)
    {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * Leaves context and recyclerView null, so binding needs headerHeight above 0 to avoid reading
     * the list height, and the TOPIC_BOOKMARKED styling and the click actions have no context.
     */
    public NoResultListitem(Type t)
    {
        this.type = t;
    }

    /**
     * Read again both at the next bind and when the button is tapped, because the click listener
     * reads the field rather than a captured copy.
     */
    public void setType(Type t)
    {
        this.type = t;
    }

    /**
     * Takes effect on the next onPopulateViewHolder call.
     */
    public void setHeaderHeight(int h)
    {
        this.headerHeight = h;
    }

    @Override
    protected int getViewId() {
        return R.layout.no_result_listview;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        // in case of staggered grid
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // The cast assumes the RecyclerView uses a StaggeredGridLayoutManager; full span makes
        // this single row cover every column instead of sitting in one.
        layoutParams.setFullSpan(true);

        // For example, with headerHeight 0 and a list 1200 px tall, the root becomes MATCH_PARENT
        // wide and 1200 px high; a list that has not been laid out yet reports 0.
        if (headerHeight > 0) {
            holder.root.setLayoutParams(new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT,headerHeight));
        } else {
            holder.root.setLayoutParams(new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT,recyclerView.getHeight()));
        }
        // Reset on every bind because several cases switch to light_bg_color, and a recycled view
        // would otherwise keep that colour for other types.
        holder.itemView.setBackgroundResource(2131558524);
        // Restore the button's layout defaults, because a recycled view may still carry the
        // TOPIC_BOOKMARKED styling.
        if (holder.noResultActionBtn != null) {
            holder.noResultActionBtn.setBackgroundDrawable(holder.btnBackground);
            holder.noResultActionBtn.setLayoutParams(holder.btnLayoutParams);
            holder.noResultActionBtn.setTextColor(holder.btnTextColors);
            // getTextSize reports pixels, so the stored size is restored in pixel units to match.
            holder.noResultActionBtn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, holder.btnTextSize);
        }

        // Title and subtitle texts and visibility chosen here are replaced by the titleId and
        // subtitleId checks that follow. For example, NO_GPS shows no_gps_subtitle, but with
        // subtitleId -1 and no spannable the subtitle ends up hidden.
        switch (type) {
            case POI :
                holder.imageView.setImageResource(2130837638);
                holder.titleLabel.setText(R.string.no_poi_photo);
                holder.subTitleLabel.setVisibility(View.GONE);
                holder.noResultActionBtn.setVisibility(View.GONE);
                // set background color to light grey
                holder.itemView.setBackgroundResource(R.color.light_bg_color);
                break;
            case DISH :
                holder.imageView.setImageResource(R.drawable.camera_dishes);
                holder.titleLabel.setText(R.string.no_result_photo);
                holder.subTitleLabel.setVisibility(View.GONE);
                holder.noResultActionBtn.setVisibility(View.VISIBLE);
                // Replaced by the listener set after the switch whenever the button exists;
                // uploads are handled there.
                holder.noResultActionBtn.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
                holder.noResultActionBtn.setText(R.string.add_photo);
                // set background color to light grey
                holder.itemView.setBackgroundResource(R.color.light_bg_color);
                break;
            case USER :
                holder.imageView.setImageResource(2130837640);
                holder.titleLabel.setText(R.string.no_result_find_user);
                holder.subTitleLabel.setText(R.string.no_result_find_user_subtitle);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case TIPS :
                holder.imageView.setImageResource(R.drawable.tips);
                holder.titleLabel.setText(R.string.no_result_keyword);
                holder.subTitleLabel.setText(R.string.no_result_keyword_subtitle);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case NO_GPS :
                holder.imageView.setImageResource(R.drawable.warning);
                holder.titleLabel.setVisibility(View.GONE);
                holder.subTitleLabel.setText(R.string.no_gps_subtitle);
                holder.subTitleLabel.setVisibility(View.VISIBLE);
                holder.noResultActionBtn.setVisibility(View.VISIBLE);
                holder.noResultActionBtn.setText(R.string.go_to_setting);
                break;
            case TOPIC :
                holder.imageView.setImageResource(R.drawable.newspaper);
                holder.titleLabel.setVisibility(View.GONE);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case REVIEW :
                holder.imageView.setImageResource(R.drawable.no_reviews);
                holder.titleLabel.setText(R.string.no_review_poi);
                holder.subTitleLabel.setVisibility(View.GONE);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case RESTAURANT_PHOTO :
                holder.imageView.setImageResource(R.drawable.r_rectangle);
                holder.titleLabel.setText(R.string.no_result_photo_in_poi);
                holder.subTitleLabel.setVisibility(View.GONE);
                holder.noResultActionBtn.setVisibility(View.VISIBLE);
                // Likewise replaced by the listener attached after the switch.
                holder.noResultActionBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
                holder.noResultActionBtn.setText(R.string.add_photo);
                break;
            case OFFERS :
                holder.imageView.setImageResource(R.drawable.vouchers);
                holder.titleLabel.setVisibility(View.GONE);
                holder.subTitleLabel.setText(R.string.no_offer);
                holder.subTitleLabel.setVisibility(View.VISIBLE);
                holder.noResultActionBtn.setVisibility(View.GONE);
                // set background color to light grey
                holder.itemView.setBackgroundResource(R.color.light_bg_color);
                break;
            case COMMENT :
                holder.imageView.setImageResource(R.drawable.comment_bubbles);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case BM_OFFER :
                holder.imageView.setImageResource(R.drawable.bookmark_offer);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case BM_PHOTO :
                holder.imageView.setImageResource(R.drawable.bookmark_photo);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case BM_POI :
                holder.imageView.setImageResource(R.drawable.bookmark_restaurant);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case BM_TOPIC :
                holder.imageView.setImageResource(R.drawable.newspaper);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case PROFILE_SELFIE :
                holder.imageView.setImageResource(R.drawable.camera_selfie);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case PROFILE_POI :
                holder.imageView.setImageResource(R.drawable.r_rectangle);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case PROFILE_HOMECOOKING :
                holder.imageView.setImageResource(R.drawable.chef);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case ACTIVITY :
                holder.imageView.setImageResource(R.drawable.notification_icn);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case PHOTO_STATUS :
                holder.imageView.setImageResource(R.drawable.dishes_icn);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case NEARBY:
                holder.imageView.setImageResource(R.drawable.offline);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case FB_CONNECTION :
                holder.imageView.setImageResource(2130837627);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case BLOCK :
                holder.imageView.setImageResource(R.drawable.block);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case SR2_PHOTOS :
                holder.imageView.setImageResource(R.drawable.no_reviews);
                holder.noResultActionBtn.setVisibility(View.GONE);
                break;
            case NEWS :
                holder.imageView.setImageResource(R.drawable.no_news);
                holder.noResultActionBtn.setVisibility(View.GONE);
                holder.subTitleLabel.setVisibility(View.GONE);
                break;
            // The red background, fixed size, colour and text size set here are undone at the next
            // bind by the reset of the stored defaults above.
            case TOPIC_BOOKMARKED:
                holder.imageView.setImageResource(R.drawable.r_rectangle);
                holder.subTitleLabel.setVisibility(View.GONE);
                holder.noResultActionBtn.setVisibility(View.VISIBLE);
                holder.noResultActionBtn.setText(R.string.login_to_view_bookmark);
                holder.noResultActionBtn.setBackgroundResource(R.drawable.button_red_background_style_large);
                // Without a context the resources cannot be read, so only the text and background
                // change.
                if (context != null) {
                    // Width comes from R_spacing_20x and height from R_spacing_12x, both in
                    // pixels.
                    LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.R_spacing_20x), context.getResources().getDimensionPixelSize(R.dimen.R_spacing_12x));
                    holder.noResultActionBtn.setLayoutParams(btnLayoutParams);
                    holder.noResultActionBtn.setTextColor(context.getResources().getColor(R.color.list_bg_grey));
                    // The single-argument setTextSize uses scaled pixels, unlike the pixel-unit
                    // restore above.
                    holder.noResultActionBtn.setTextSize(17f);
                }
                break;
            case NO_READ_EXTERNAL_STORAGE_PERMISSION:
                holder.imageView.setImageResource(R.drawable.no_acces_external_storage);
                holder.noResultActionBtn.setVisibility(View.GONE);
                holder.subTitleLabel.setVisibility(View.VISIBLE);
                break;
            case CAMERA_ROLL:
                holder.imageView.setImageResource(R.drawable.cam_rollt);
                holder.noResultActionBtn.setVisibility(View.VISIBLE);
                holder.subTitleLabel.setVisibility(View.VISIBLE);
                holder.titleLabel.setVisibility(View.VISIBLE);
                holder.noResultActionBtn.setText(R.string.upload_photo_options_take_photo);
                break;
            case NO_GPS_PERMISSION:
                holder.imageView.setImageResource(R.drawable.warning);
                holder.titleLabel.setVisibility(View.GONE);
                holder.subTitleLabel.setText(R.string.no_gps_subtitle);
                holder.subTitleLabel.setVisibility(View.VISIBLE);
                holder.noResultActionBtn.setVisibility(View.VISIBLE);
                holder.noResultActionBtn.setText(R.string.go_to_setting);
                break;
            // Every current Type has a case; this branch leaves the reset defaults in place.
            default:
                break;
        }

        // Resource ids are positive, so the -1 default means no title; a positive id shows its
        // text over anything the switch set.
        if (titleId > 0) {
            holder.titleLabel.setVisibility(View.VISIBLE);
            holder.titleLabel.setText(titleId);
        } else {
            holder.titleLabel.setVisibility(View.GONE);
        }

        // subtitleId takes precedence over subtitleSpannable; with neither, the subtitle is hidden
        // whatever the switch chose.
        if (subtitleId > 0) {
            holder.subTitleLabel.setVisibility(View.VISIBLE);
            holder.subTitleLabel.setText(subtitleId);

        } else if (subtitleSpannable!=null) {
            holder.subTitleLabel.setVisibility(View.VISIBLE);
            holder.subTitleLabel.setText(subtitleSpannable);
            holder.subTitleLabel.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.subTitleLabel.setVisibility(View.GONE);
        }

        ImageView imageView = holder.imageView;
        TextView titleLabel = holder.titleLabel;
        TextView subTitleLabel = holder.subTitleLabel;

        // Overrides the visibility chosen in the switch, so a type that hid its button still shows
        // it while isShowAddPhoto is true.
        if (holder.noResultActionBtn != null) {
            if (this.isShowAddPhoto) {
                holder.noResultActionBtn.setVisibility(View.VISIBLE);
            } else {
                holder.noResultActionBtn.setVisibility(View.GONE);
            }

            // Replaces any listener set in the switch, so this is the only click handling for the
            // button.
            holder.noResultActionBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The type is read when the button is tapped, so it follows the latest
                    // setType.
                    if (type == Type.DISH || type == Type.RESTAURANT_PHOTO) {
                        // Nothing happens when the context does not implement UploadPhotoHost.
                        if (context instanceof UploadPhotoHost) {
                            AnalyticsTracker.getInstance().trackEvent(context, "Upload.photo", "Upload.Photo", "sr: Others");
                            ((UploadPhotoHost)context).startUploadPhoto(poiModel, context.getString(R.string.dialog_upload_photo_title));
                        }
                    } else if(type == Type.NO_GPS) {
                        // Uses the context given to the two-argument constructor.
                        LocationFinder.getInstance(context).openSettings(context);
                    } else if(type == Type.TOPIC_BOOKMARKED) {
                        // Sends the label only when StringUtils.isEmpty reports it non-empty;
                        // category and action come from setGA and are null if it was never called.
                        if(!StringUtils.isEmpty(gaLabel)) {
                            AnalyticsTracker.getInstance().trackEvent(context, gaCategory, gaAction, gaLabel);
                        } else {
                            AnalyticsTracker.getInstance().trackEvent(context, gaCategory, gaAction);
                        }
                        LoginLauncher.launch(context);
                    } else if (type == Type.CAMERA_ROLL && listener!=null) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * context and recyclerView are assigned only by the two-argument constructor.
     */
    private Context context;
    private RecyclerView recyclerView;
    private String gaCategory;
    private String gaAction;
    private String gaLabel;
    /**
     * Stores the analytics event parts sent before launching login when a TOPIC_BOOKMARKED button
     * is tapped.
     */
    public void setGA(String category, String action, String label)
    {
        this.gaCategory = category;
        this.gaAction = action;
        this.gaLabel = label;
    }

    /**
     * Captures the button's inflated background, layout params, text colours and pixel text size
     * once, so every bind can undo per-type styling on a recycled view.
     */
    public static class ViewHolder  extends BaseRecyclerAdapter.BaseViewHolder{

        LinearLayout root;
        ImageView imageView;
        TextView titleLabel;
        TextView subTitleLabel;
        Button noResultActionBtn;
        android.graphics.drawable.Drawable btnBackground;
        android.view.ViewGroup.LayoutParams btnLayoutParams;
        android.content.res.ColorStateList btnTextColors;
        float btnTextSize;

        public ViewHolder(View view) {
            super(view);

            root = (LinearLayout) view.findViewById(R.id.list_item_root);
            imageView = (ImageView) view.findViewById(R.id.icon_image);
            titleLabel = (TextView) view.findViewById(R.id.title_tv);
            subTitleLabel = (TextView) view.findViewById(R.id.sub_title_tv);
            noResultActionBtn = (Button)view.findViewById(R.id.no_result_action_btm);
            // The button is looked up by id and may be absent, so the defaults stay null and 0 and
            // the reset step is skipped.
            if (noResultActionBtn != null) {
                btnBackground = noResultActionBtn.getBackground();
                btnLayoutParams = noResultActionBtn.getLayoutParams();
                btnTextColors = noResultActionBtn.getTextColors();
                btnTextSize = noResultActionBtn.getTextSize();
            }
        }
    }
}
