/*
 * Shows an action menu for one photo passed in the launching intent: bookmark its place, bookmark
 * the photo, comment, share and report. onCreate reads the photo and the caller's Source. initView
 * then binds the views, and initData wires the listeners, sets button visibility and labels, and
 * queues the slide-in animation. The bookmark taps flip flags on the PhotoModel in place, save
 * them through the bookmark managers and redraw the button. The comment, share and report actions
 * start another activity and then call the overridden finish, which slides the menu down before
 * closing.
 */
package com.norvitix.snap.activity.share;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.comment.EnlargedCommentActivity;
import com.norvitix.snap.activity.enlarge.spam.ReportSpamActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.lib.network.models.PhotoModel;

import unnamed.AnalyticsTracker;
import unnamed.BookmarkCache;
import unnamed.LoginLauncher;
import unnamed.OpenSnapAuth;
import unnamed.PhotoUrlResolver;
import unnamed.PoiBookmarkManager;
import unnamed.ShareIntentFactory;
import unnamed.StringUtils;
import unnamed.UserPrefs;

public class OpenSnapBottomMenu extends OpenSnapSuperActivity {
    /**
     * Photo the menu acts on, read from the "photoModel" extra. onCreate finishes the activity
     * when it is missing, so every later method may assume it is non-null. The bookmark actions
     * change its flags in place.
     */
    private PhotoModel mPhotoModel;
    private View bottomMenuBg;
    private LinearLayout bottomMenuLayout;
    private LinearLayout bookmarkPoiBtn;
    private LinearLayout bookmarkDishBtn;
    private LinearLayout commentBtn;
    private LinearLayout shareBtn;
    private LinearLayout reportBtn;
    private ImageView bookmarkPoiIcon;
    private TextView bookmarkPoiTitle;
    private ImageView bookmarkDishIcon;
    private TextView bookmarkDishTitle;
    /**
     * Set by the first share tap so that further taps before the activity closes do not open a
     * second share dialog. Nothing resets it.
     */
    private boolean isClicked = false;
    private OnClickListener bookmarkPoiListener;
    private OnClickListener bookmarkDishListener;
    private OnClickListener commentListener;
    private OnClickListener shareListener;
    private OnClickListener reportListener;
    /**
     * Where the menu was opened from, decoded from the "source" int extra. It is used only to
     * build analytics labels.
     */
    private Source mSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_menu);
        // Both checks are needed because an intent without extras leaves mPhotoModel null. The
        // next block turns that into an early finish.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mPhotoModel = getIntent().getExtras().getParcelable("photoModel");
            // The extra is an enum ordinal, so the caller must pass Source.ordinal(). For example,
            // 3 maps to Latest. A missing "source" key gives getInt's default of 0, which is
            // Following, and an out-of-range value throws ArrayIndexOutOfBoundsException.
            mSource = Source.values()[getIntent().getExtras().getInt("source")];
            AnalyticsTracker.getInstance().trackEvent(this, "Others", "LongPress", getGASrPhoto(mSource));
        }

        if (mPhotoModel == null) {
            // This goes through the finish override. Because initView has not run,
            // bottomMenuLayout is still null, so it falls straight through to the superclass
            // finish.
            finish();
            return;
        }

        // initView must run first because initData uses the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        bottomMenuBg = findViewById(R.id.bottomMenuBg);
        bottomMenuLayout = (LinearLayout) findViewById(R.id.bottomMenuLayout);
        bookmarkPoiBtn = (LinearLayout) findViewById(R.id.bookmark_poi_btn);
        bookmarkPoiIcon = (ImageView) findViewById(R.id.bookmark_poi_icon);
        bookmarkPoiTitle = (TextView) findViewById(R.id.bookmark_poi_title);
        bookmarkDishBtn = (LinearLayout) findViewById(R.id.bookmark_dish_btn);
        bookmarkDishIcon = (ImageView) findViewById(R.id.bookmark_dish_icon);
        bookmarkDishTitle = (TextView) findViewById(R.id.bookmark_dish_title);
        commentBtn = (LinearLayout) findViewById(R.id.comment_dish_btn);
        shareBtn = (LinearLayout) findViewById(R.id.share_dish_btn);
        reportBtn = (LinearLayout) findViewById(R.id.report_dish_btn);

        // Tapping the background view outside the menu closes it through the normal Back handling.
        bottomMenuBg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bottomMenuLayout.setBackgroundColor(getResources().getColor(R.color.imageBackground));
    }

    private void initData() {
        bookmarkPoiListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The layout is refreshed only when bookmarkPoi returns true. False means the
                // bookmark limit sent the user to login and nothing changed.
                if(bookmarkPoi()){
                    updateBookmarkPoiBtnLayout();
                }
            }
        };

        bookmarkDishListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the place button, this button is redrawn even when bookmarkPhoto only
                // launched login. In that case the redraw shows the unchanged state.
                bookmarkPhoto();
                updateBookmarkDishBtnLayout();
            }
        };

        commentListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                commentPhoto();
            }
        };

        shareListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isClicked) {
                    isClicked = true;
                    sharePhoto();
                }
            }
        };

        reportListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                reportPhoto();
            }
        };

        // The place button is shown only for photos with a Poi. updateBookmarkPoiBtnLayout
        // dereferences Poi, so the call must stay inside this branch.
        if (mPhotoModel.Poi != null) {
            updateBookmarkPoiBtnLayout();
            bookmarkPoiBtn.setVisibility(View.VISIBLE);
        } else {
            bookmarkPoiBtn.setVisibility(View.GONE);
        }

        updateBookmarkDishBtnLayout();

        // Report is offered only when a user id is stored and it differs from the photo author's
        // id, so it never appears on the user's own photos.
        if (mPhotoModel.Author != null && UserPrefs.getUserId() != null
                && !mPhotoModel.Author.SnapUserId.equals(UserPrefs.getUserId())) {
            reportBtn.setVisibility(View.VISIBLE);
        } else {
            reportBtn.setVisibility(View.GONE);
        }

        bookmarkPoiBtn.setOnClickListener(bookmarkPoiListener);
        bookmarkDishBtn.setOnClickListener(bookmarkDishListener);
        commentBtn.setOnClickListener(commentListener);
        shareBtn.setOnClickListener(shareListener);
        reportBtn.setOnClickListener(reportListener);

        // This runs after all buttons are configured. The animation itself starts at the next
        // pre-draw pass.
        startEnterAnimation();
    }

    /**
     * Applies one bookmark button's look. The bookmarked state uses the Balloon text style and the
     * other state uses the Red style, each with the given icon and label.
     */
    private void setLayoutStatus(ImageView image, TextView text, String strText, int imageId, boolean isBookmarked) {
        if (isBookmarked)
            text.setTextAppearance(this, R.style.Regular_15_Balloon);
        else
            text.setTextAppearance(this, R.style.Regular_15_Red);
        image.setImageResource(imageId);
        text.setText(strText);
    }

    private void updateBookmarkPoiBtnLayout() {
        // A non-null answer from the manager takes precedence. Null means the manager holds no
        // state for this place, so the Poi's own isBookmarked flag decides instead.
        Boolean isBookmarked = PoiBookmarkManager.getInstance().isBookmarked(mPhotoModel.Poi.SnapPoiId);
        if (isBookmarked != null) {
            if (isBookmarked) {
                setLayoutStatus(bookmarkPoiIcon, bookmarkPoiTitle, getString(R.string.bookmarked_poi), R.drawable.bottom_menu_bookmarked_poi_icon, true);
            } else {
                setLayoutStatus(bookmarkPoiIcon, bookmarkPoiTitle, getString(R.string.bookmark_poi), R.drawable.bottom_menu_bookmark_poi_icon, false);
            }
        } else {
            if (mPhotoModel.Poi.isBookmarked) {
                setLayoutStatus(bookmarkPoiIcon, bookmarkPoiTitle, getString(R.string.bookmarked_poi), R.drawable.bottom_menu_bookmarked_poi_icon, true);
            } else {
                setLayoutStatus(bookmarkPoiIcon, bookmarkPoiTitle, getString(R.string.bookmark_poi), R.drawable.bottom_menu_bookmark_poi_icon, false);
            }
        }
    }

    private void updateBookmarkDishBtnLayout() {
        // This follows the same precedence as the place button: the cache's state wins, and the
        // photo's isBookmarked flag is the fallback when the cache returns null.
        Boolean isBookmarked = BookmarkCache.getInstance()
                .getBookmarkState(mPhotoModel.SnapPhotoId);
        if (isBookmarked != null) {
            if (isBookmarked) {
                setLayoutStatus(bookmarkDishIcon, bookmarkDishTitle, getString(R.string.bookmarked_dish), R.drawable.bottom_menu_bookmarked_dish_icon, true);
            } else {
                setLayoutStatus(bookmarkDishIcon, bookmarkDishTitle, getString(R.string.bookmark_dish), R.drawable.bottom_menu_bookmark_dish_icon, false);
            }
        } else {
            if (mPhotoModel.isBookmarked) {
                setLayoutStatus(bookmarkDishIcon, bookmarkDishTitle, getString(R.string.bookmarked_dish), R.drawable.bottom_menu_bookmarked_dish_icon, true);
            } else {
                setLayoutStatus(bookmarkDishIcon, bookmarkDishTitle, getString(R.string.bookmark_dish), R.drawable.bottom_menu_bookmark_dish_icon, false);
            }
        }
    }

    private void startEnterAnimation() {
        // Waiting for pre-draw starts the slide-in only after the layout has been measured and
        // positioned.
        bottomMenuLayout.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // To prevent onPreDraw callback twice.
                bottomMenuLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                Animation enterAnimation = AnimationUtils.loadAnimation(OpenSnapBottomMenu.this, R.anim.slide_in_from_bottom);
                bottomMenuLayout.startAnimation(enterAnimation);
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    @Override
    public void finish() {
        // This class's close actions end up here. The menu slides down, and the real finish runs
        // only when that animation ends or is cancelled. If the views were never bound, as in the
        // early exit from onCreate, the activity finishes at once.
        if (bottomMenuLayout != null) {
            // Translating by getHeight() moves the layout fully below its resting place. For
            // example, a 600 px tall menu ends 600 px lower.
            bottomMenuLayout.animate().translationY(bottomMenuLayout.getHeight()).setListener(new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    OpenSnapBottomMenu.super.finish();
                    // overridePendingTransition takes the enter animation first and the exit
                    // animation second. Here that means no enter animation and
                    // activity_close_enter as the exit.
                    overridePendingTransition(0, R.anim.activity_close_enter);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled slide still closes the activity.
                    OpenSnapBottomMenu.super.finish();
                    overridePendingTransition(0, R.anim.activity_close_enter);
                }
            });
        } else {
            super.finish();
        }
    }

    private void commentPhoto() {
        // Guests are sent to login and the menu stays open.
        if (OpenSnapAuth.isGuest()) {
            LoginLauncher.launch(this);
            return;
        }

        // Without a photo id nothing is tracked or opened, and the menu stays open.
        if (mPhotoModel != null
                && !StringUtils.isEmpty(mPhotoModel.SnapPhotoId)) {
            AnalyticsTracker.getInstance().trackEvent(this,
                    "Enlarge.Photo",
                    "Comment", getGASrPhoto(mSource));

            Bundle bundle = new Bundle();
            bundle.putString("SnapPhotoId", mPhotoModel.SnapPhotoId);

            Intent intent = new Intent();
            intent.setClass(this, EnlargedCommentActivity.class);
            intent.putExtras(bundle);

            startActivity(intent);

            finish();
        }
    }

    private void reportPhoto() {
        Intent intent = new Intent();
        intent.setClass(this, ReportSpamActivity.class);

        Bundle bundle = new Bundle();
        // The report screen receives the whole parcelled photo under "photo", whereas the comment
        // screen gets only the id.
        bundle.putParcelable("photo", mPhotoModel);
        intent.putExtras(bundle);

        startActivity(intent);
        finish();
    }

    private void sharePhoto() {

        // The share URI is the full-size image URL that PhotoUrlResolver picks from the photo's
        // URL list and its single URL.
        Uri uri = Uri.parse(PhotoUrlResolver.getInstance(this).resolveUrls(mPhotoModel.PhotoUrls, mPhotoModel.PhotoUrl).full);
        Intent intent = ShareIntentFactory.createPhotoShareIntent(mPhotoModel, this, uri);
        // The intent built by ShareIntentFactory is redirected to this app's own share dialog. The
        // dialog also receives a title and the analytics category, action and label to report.
        intent.setClass(this, OpenSnapShareDialog.class);
        intent.putExtra(OpenSnapShareDialog.TITLE, getResources().getString(R.string.sr2_share_via));

        Bundle extras = new Bundle();
        extras.putString(OpenSnapShareDialog.GA_CATEGORY, "Enlarge.Photo");
        extras.putString(OpenSnapShareDialog.GA_ACTION, "Dish.Share");
        extras.putString(OpenSnapShareDialog.GA_LABEL, getGASrPhoto(mSource));

        intent.putExtras(extras);
        startActivity(intent);
        // The dialog opens with no transition, and the menu then runs its own slide-down finish.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Returns false only when adding a place bookmark is blocked by the limit. Removing a bookmark
     * and a missing Poi both return true.
     */
    private boolean bookmarkPoi(){

        if (mPhotoModel.Poi != null){
            if (!mPhotoModel.Poi.isBookmarked) {
                // The limit check and the analytics event apply only when adding a bookmark, not
                // when removing one.
                if(PoiBookmarkManager.getInstance().isLimitReached()){
                    LoginLauncher.launch(this,true);
                    return false;
                }
                AnalyticsTracker.getInstance().trackEvent(this,
                        "Bookmark.source",
                        "POI.Bookmark",
                        getGASrPoi(mSource));
            }

            // The flag is flipped before the manager is called, so the manager receives the Poi
            // already in its new state.
            mPhotoModel.Poi.isBookmarked = !mPhotoModel.Poi.isBookmarked;
            PoiBookmarkManager.getInstance().bookmarkPoi(this,mPhotoModel.Poi);
        }
        return true;
    }

    private void bookmarkPhoto() {
        // Removing a bookmark needs no login check. Adding one does, and only an add is tracked in
        // analytics.
        if (mPhotoModel.isBookmarked) {
            mPhotoModel.isBookmarked = !mPhotoModel.isBookmarked;
            BookmarkCache.getInstance().saveBookmark(this, mPhotoModel);
        } else {
            // When login is required, the flag is left unchanged and nothing is saved.
            if (LoginLauncher.needsLogin(this)) {
                LoginLauncher.launch(this, true);
            } else {
                AnalyticsTracker.getInstance().trackEvent(this,
                        "Bookmark.source",
                        "Photo", getGASrPhoto(mSource));

                mPhotoModel.isBookmarked = !mPhotoModel.isBookmarked;
                BookmarkCache.getInstance().saveBookmark(this, mPhotoModel);
            }

        }
    }

    /**
     * Maps the opening Source to the label "sr:" plus a name. For example, Latest gives
     * "sr:popular", Search gives "sr:Explore", and both Topic and EditorPick give "sr:topic".
     */
    private String getGASrPhoto(Source source) {
        String str = "sr:";
        switch (source) {
            case Following:
                str += "following";
                break;
            case Latest:
                str += "popular";
                break;
            case Related:
                str += "related";
                break;
            case Search:
                str += "Explore";
                break;
            case Enlarge:
                str += "enlarge";
                break;
            case Bookmark:
                str += "Bookmark";
                break;
            case Topic:
                str +="topic";
                break;
            case EditorPick:
                str +="topic";
                break;
            case SR2:
                str += "SR2";
                break;
        }
        return str;
    }

    /**
     * This is the place-bookmark counterpart of getGASrPhoto. The labels match except that Search
     * gives "sr:ExplorePOI" and both Topic and EditorPick give "sr:Tp3".
     */
    private String getGASrPoi(Source source) {
        String str = "sr:";
        switch (source) {
            case Following:
                str += "following";
                break;
            case Latest:
                str += "popular";
                break;
            case Related:
                str += "related";
                break;
            case Search:
                str += "ExplorePOI";
                break;
            case Enlarge:
                str += "enlarge";
                break;
            case Bookmark:
                str += "Bookmark";
                break;
            case Topic:
                str +="Tp3";
                break;
            case EditorPick:
                str +="Tp3";
                break;
            case SR2:
                str += "SR2";
                break;
        }
        return str;
    }

    /**
     * The order of the constants matters. Callers pass ordinal() and onCreate decodes it with
     * values()[i], so reordering or inserting constants changes which source an existing int
     * means.
     */
    public enum Source {
        Following, Enlarge, Related, Latest, SR2, Search, Bookmark,Topic, EditorPick
    }
}
