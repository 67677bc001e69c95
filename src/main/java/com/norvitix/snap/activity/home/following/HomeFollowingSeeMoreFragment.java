/*
 * Shows one photo from the followed feed full-screen, with its author, its caption and buttons to
 * like, comment, bookmark and open more actions. The user can drag the whole layout up or down to
 * dismiss the host activity. The PhotoModel arrives as a fragment argument in onCreate and views
 * are bound in onViewCreated. initEvent then wires the listeners and the starting button states,
 * and initData fills in the image and text. A single touch listener on the image and on the
 * control strip drives both the drag (it moves rootView and fades bgView) and, while the finger
 * stays still, a gesture detector for tap-to-like, double-tap-to-bookmark and the long-press menu.
 * Like and bookmark states come first from the PhotoLikeManager and BookmarkCache caches and
 * otherwise from the model's flags, and two local broadcast receivers keep the model's bookmark
 * flags current while the view exists.
 */
package com.norvitix.snap.activity.home.following;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.comment.EnlargedCommentActivity;
import com.norvitix.snap.activity.enlarge.spam.ReportSpamActivity;
import com.norvitix.snap.activity.share.OpenSnapBottomMenu;
import com.norvitix.snap.activity.share.OpenSnapShareDialog;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.SnapRatingBar;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.activity.widget.popupmenu.SnapPopupMenu;
import com.norvitix.snap.lib.network.models.PhotoModel;

import android.support.v7.app.AlertDialog;
import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.BookmarkCache;
import android.app.ProgressDialog;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LoginLauncher;
import unnamed.OpenSnapAuth;
import unnamed.PhotoGestureDetector;
import unnamed.PhotoLikeManager;
import unnamed.PhotoUrlResolver;
import unnamed.PoiBookmarkManager;
import unnamed.ShareIntentFactory;
import unnamed.SnapApiClient;
import unnamed.StringUtils;
import unnamed.UserPrefs;
import unnamed.ViewAnimations;

/**
 * Every close path ends by finishing the host activity, either at once from the close button or
 * after a 400 ms slide-out animation.
 */
public class HomeFollowingSeeMoreFragment extends OpenSnapSuperFragment {
    public static final String TAG = HomeFollowingSeeMoreFragment.class
            .getSimpleName();

    /**
     * The model is changed in place: the like, bookmark and POI toggles and both broadcast
     * receivers flip its flags directly, so later reads see the new state.
     */
    private PhotoModel mPhotoModel;
    /**
     * Raw screen Y of the last move that was handled. Each move shifts the layout by the
     * difference between the new Y and this value.
     */
    private int previousFingerPosition = 0;
    /**
     * rootView's Y at ACTION_DOWN. Drag distance is measured from here against a quarter of
     * defaultViewHeight to decide when to close.
     */
    private int baseLayoutPosition = 0;
    /**
     * Raw screen Y at ACTION_DOWN. It is used only to compute the background fade ratio.
     */
    private int baseFingerPosition = 0;
    /**
     * rootView's height snapshotted at ACTION_DOWN. It is the reference for both the close
     * threshold and the height restore while dragging up.
     */
    private int defaultViewHeight = 0;

    /**
     * Set when a close animation starts. After that, move events are ignored and ACTION_UP does
     * not bring the info and control views back.
     */
    private boolean isClosing = false;
    /**
     * isScrollingUp and isScrollingDown record which directions a drag took, so that ACTION_UP or
     * ACTION_CANCEL knows to snap the layout back to Y 0.
     */
    private boolean isScrollingDown = false;
    private boolean isScrollingUp = false;
    /**
     * True from ACTION_DOWN until the finger moves more than 10 pixels. While true, the drag is
     * inactive and events go to the gesture detector instead.
     */
    private boolean isSameLocation = false;
    /**
     * Set when a long press opens the bottom menu. The touch listener then consumes every event
     * until onResume clears the flag.
     */
    private boolean isShownBottomMenu = false;

    /**
     * Non-cancelable, so the back key cannot dismiss it while a delete request is running.
     */
    private ProgressDialog progressDialog;
    /**
     * The rating picked in the rating dialog. It is read both when Done is pressed and inside the
     * success callback.
     */
    private int tmpRate;

    /**
     * View-local Y at ACTION_DOWN. It is compared with view-local move positions for the 10-pixel
     * slop, whereas the drag itself uses raw screen Y.
     */
    private int downY;

    private OpenSnapImageView imageView;
    private View dragDownView;
    private AvatarView userAvatarView;
    private TextView usernameTextView;
    private ImageButton closeBtn;
    private ImageView imageViewLikeAnim;
    private ImageView imageViewBookmarkAnim;
    private ImageButton cmBtn;
    private ImageButton likeBtn;
    private ImageButton otherBtn;
    private RelativeLayout bookmarkBtn;
    private ImageView bookmarkIcon;
    private TextView bookmarkBtnLabel;
    private TextView captionTextView;
    private RelativeLayout rootView;
    private RelativeLayout infoLayout;
    private View bgView;

    /**
     * Receives events only from imageView and only while isSameLocation holds, so taps never fire
     * during a drag.
     */
    private PhotoGestureDetector photoGestureDetector;
    /**
     * Attached to both dragDownView and imageView. The view tags set in initEvent tell them apart.
     */
    private View.OnTouchListener onTouchListener;
    private SnapPopupMenu.OnMenuItemClickListener otherBtnMenuClickListener;

    /**
     * The model is stored under "photoModel", the key onCreate reads back. initEvent reads
     * mPhotoModel without a null check, so this is the expected way to build the fragment.
     */
    public static HomeFollowingSeeMoreFragment newInstance(PhotoModel photoModel) {

        Bundle args = new Bundle();
        args.putParcelable("photoModel", photoModel);
        HomeFollowingSeeMoreFragment fragment = new HomeFollowingSeeMoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mPhotoModel stays null if no arguments were set.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPhotoModel = getArguments().getParcelable("photoModel");
        }

        // The dialog is created once per fragment and reused each time a delete is confirmed.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both receivers are registered here and unregistered in onDestroyView, so they are active
        // only while the view hierarchy exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookmarkPoiReceiver,
                new IntentFilter("broadcast_bookmark_poi"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoBookmarkReceiver,
                new IntentFilter("broadcast_bookmark_photo"));

        return inflater.inflate(R.layout.fragment_home_following_enlarge,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All views must be bound before initEvent, because it attaches listeners to them and sets
        // the starting like and bookmark icons.
        imageView = (OpenSnapImageView) view.findViewById(R.id.home_following_enlarge_imageview);
        userAvatarView = (AvatarView) view.findViewById(R.id.home_following_enlarge_user_iv);
        usernameTextView = (TextView) view.findViewById(R.id.home_following_enlarge_username_tv);
        captionTextView = (TextView) view.findViewById(R.id.home_following_enlarge_caption_tv);
        dragDownView = view.findViewById(R.id.home_following_enlarge_control_layout);
        rootView = (RelativeLayout) view.findViewById(R.id.home_following_enlarge_main_layout);
        bgView = view.findViewById(R.id.home_following_enlarge_bg_view);
        infoLayout = (RelativeLayout) view.findViewById(R.id.home_following_enlarge_info_layout);
        likeBtn = (ImageButton) view.findViewById(R.id.btn_home_following_enlarge_btn_lk);
        cmBtn = (ImageButton) view.findViewById(R.id.home_following_enlarge_btn_cm);
        otherBtn = (ImageButton) view.findViewById(R.id.btn_home_following_enlarge_btn_other);
        closeBtn = (ImageButton) view.findViewById(R.id.home_following_enlarge_btn_close);
        imageViewLikeAnim = (ImageView) view.findViewById(R.id.iv_home_following_like);
        imageViewBookmarkAnim = (ImageView) view.findViewById(R.id.iv_home_following_bookmark);
        bookmarkBtn = (RelativeLayout) view.findViewById(R.id.btn_home_following_enlarge_bookmark);
        bookmarkIcon = (ImageView) view.findViewById(R.id.home_following_enlarge_btn_bookmark_img);
        bookmarkBtnLabel = (TextView) view.findViewById(R.id.home_following_enlarge_btn_bookmark_tv);

        initEvent();

        // Runs after initEvent; it only fills content and does not depend on the listeners.
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the same two receiver instances registered in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookmarkPoiReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoBookmarkReceiver);
    }

    private void initEvent() {
        // All three callbacks send guests to login. A tap only likes and a double tap only
        // bookmarks; neither undoes an existing like or bookmark.
        photoGestureDetector = new PhotoGestureDetector(getActivity(), new PhotoGestureDetector.GestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(getActivity());
                    return false;
                } else {
                    // A null result means the cache has no entry for this photo, so the model's
                    // own flag decides.
                    Boolean isLiked = PhotoLikeManager.getInstance().isLiked(mPhotoModel.SnapPhotoId);

                    if (isLiked != null) {
                        if (!isLiked) {
                            likePhoto();
                        }
                    } else {
                        if (!mPhotoModel.IsLikedPhoto) {
                            likePhoto();
                        }
                    }
                    return true;
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(getActivity());
                    return false;
                } else {
                    // The same cache-then-model fallback as the like check, here using
                    // BookmarkCache.
                    Boolean isBookmarked = BookmarkCache.getInstance().getBookmarkState(mPhotoModel.SnapPhotoId);

                    if (isBookmarked != null) {
                        if (!isBookmarked) {
                            bookmarkPhoto();
                        }
                    } else {
                        if (!mPhotoModel.isBookmarked) {
                            bookmarkPhoto();
                        }
                    }
                    return true;
                }
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // Fires only if the finger has not moved past the slop. isShownBottomMenu then
                // blocks all touch handling until onResume, after the menu activity returns.
                if (getActivity() != null && isSameLocation) {
                    isShownBottomMenu = true;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OpenSnapBottomMenu.class);
                    Bundle data = new Bundle();
                    data.putParcelable("photoModel", mPhotoModel);
                    // The source is passed as the enum's ordinal, an int, rather than as the enum
                    // itself.
                    data.putInt("source", OpenSnapBottomMenu.Source.Following.ordinal());
                    intent.putExtras(data);
                    getActivity().startActivity(intent);
                }
            }
        });

        onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShownBottomMenu) return true;
                // Raw screen Y is used for the drag because rootView, and the touched view with
                // it, moves during the gesture; view-local Y would shift under the finger.
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // The reference values for this gesture are snapshotted here. Clearing
                        // isClosing and setting isSameLocation starts each gesture as a possible
                        // tap.
                        defaultViewHeight = rootView.getHeight();
                        previousFingerPosition = Y;
                        baseFingerPosition = Y;
                        baseLayoutPosition = (int) rootView.getY();
                        downY = (int) event.getY();
                        isClosing = false;
                        isSameLocation = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A close animation is already running, so further moves are dropped.
                        if (isClosing) {

                        } else {
                            // This is a 10-pixel slop on the view-local Y. Once exceeded,
                            // isSameLocation stays false until the next ACTION_DOWN, so the
                            // gesture remains a drag.
                            if (Math.abs(downY - event.getY()) > 10) {
                                isSameLocation = false;
                            }
                            if (!isSameLocation) {
                                int currentYPosition = (int) rootView.getY();
                                // The ratio is the smaller raw Y divided by the larger, so it is
                                // at most 1 whichever way the finger moves. For example, a start
                                // of 800 and a current Y of 600 give 0.75, so alpha is 0.6375; a
                                // current Y of 1000 gives 0.8, so alpha is 0.68.
                                float offsetY = Y > baseFingerPosition ? (float) baseFingerPosition / (float) Y : (float) Y / (float) baseFingerPosition;
                                if (offsetY != 0) {
                                    bgView.setAlpha(0.85f * offsetY);
                                    // The info and control views are hidden for the whole drag and
                                    // return on ACTION_UP unless the fragment is closing.
                                    infoLayout.setVisibility(View.GONE);
                                    dragDownView.setVisibility(View.INVISIBLE);
                                }

                                // The finger moved toward the top since the last handled event.
                                if (previousFingerPosition > Y) {
                                    if (!isScrollingUp) {
                                        isScrollingUp = true;
                                    }
                                    //scrolling up
                                    if (rootView.getHeight() < defaultViewHeight) {
                                        // Y minus previousFingerPosition is negative here, so
                                        // subtracting it grows the height by the distance moved.
                                        // For example, height 1500, previous 900 and Y 880 give
                                        // 1520. This happens only while the height is below the
                                        // snapshot.
                                        ViewGroup.LayoutParams layoutParams = rootView
                                                .getLayoutParams();
                                        layoutParams.height = rootView.getHeight()
                                                - (Y - previousFingerPosition);
                                        rootView.requestLayout();
                                    } else {
                                        // The layout has risen more than a quarter of its height
                                        // since ACTION_DOWN. For example, with height 1600 the
                                        // threshold is 400, so starting at Y 0 a current Y of -401
                                        // closes it. The check uses the position before this
                                        // event's shift.
                                        if ((baseLayoutPosition - currentYPosition) > defaultViewHeight / 4) {
                                            closeUpAndDismissDialog(currentYPosition);
                                            return true;
                                        }
                                    }
                                    // This shifts the layout by the negative delta, so it follows
                                    // the finger upward.
                                    rootView.setY(rootView.getY()
                                            + (Y - previousFingerPosition));
                                } else {
                                    // This branch also takes events where Y did not change, which
                                    // move the layout by zero.
                                    if (!isScrollingDown) {
                                        isScrollingDown = true;
                                    }
                                    //scrolling down
                                    if (Math.abs(baseLayoutPosition
                                            - currentYPosition) > defaultViewHeight / 4) {
                                        // The distance is absolute from the start position, with
                                        // the same quarter-height threshold. It is checked before
                                        // this event's shift, so closing starts one event after
                                        // the threshold is crossed.
                                        closeDownAndDismissDialog(currentYPosition);
                                        return true;
                                    }

                                    if (rootView.getY() != 0) {
                                        rootView.setY(rootView.getY()
                                                + (Y - previousFingerPosition));
                                        rootView.requestLayout();
                                    } else {
                                        rootView.setY(rootView.getY()
                                                + (Y - previousFingerPosition));
                                        rootView.requestLayout();
                                    }
                                }

                                // This is updated only for handled moves past the slop, so the
                                // next delta is measured from the last position the layout
                                // actually followed.
                                previousFingerPosition = Y;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The layout snaps back to Y 0 and the background returns to full alpha
                        // only if a drag direction was recorded; a plain tap leaves them
                        // unchanged.
                        if (isScrollingUp) {
                            bgView.setAlpha(0.85f);
                            rootView.setY(0);
                            isScrollingUp = false;
                        }

                        if (isScrollingDown) {
                            bgView.setAlpha(0.85f);
                            rootView.setY(0);
                            rootView.requestLayout();
                            isScrollingDown = false;
                        }

                        // During a close animation the views stay hidden until the activity
                        // finishes.
                        if (!isClosing) {
                            infoLayout.setVisibility(View.VISIBLE);
                            dragDownView.setVisibility(View.VISIBLE);
                        }
                        break;
                }

                // getTag must be non-null on every view using this listener; initEvent sets both
                // tags. The event that breaks the slop is not forwarded, because isSameLocation is
                // already false by then.
                if (isSameLocation && v.getTag().equals("imageView")) {
                    photoGestureDetector.handleTouch(event);
                }
                // Every path returns true, so the touched view keeps receiving the rest of the
                // gesture.
                return true;
            }
        };

        otherBtnMenuClickListener = new SnapPopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each item calls one action. The listener returns false for every item, including
                // ones that are not matched.
                if (item.getItemId() == R.id.enlarge_action_bookmark_poi) {
                    bookmarkPoi();
                } else if (item.getItemId() == R.id.enlarge_action_rate) {
                    ratePhoto();
                } else if (item.getItemId() == R.id.enlarge_action_share) {
                    sharePhoto();
                } else if (item.getItemId() == R.id.enlarge_action_delete) {
                    deletePhoto();
                } else if (item.getItemId() == R.id.enlarge_action_report) {
                    reportPhoto();
                }
                return false;
            }
        };

        // The shared listener is attached to both views, and the tags are read back in onTouch to
        // route taps only from the image.
        dragDownView.setOnTouchListener(onTouchListener);
        dragDownView.setTag("dragDownView");
        imageView.setOnTouchListener(onTouchListener);
        imageView.setTag("imageView");

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes at once, without the slide-out animation used by the drag close.
                getActivity().finish();
            }
        });

        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFollowingSeeMoreFragment.this.likePhoto();
            }
        });

        cmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFollowingSeeMoreFragment.this.commentPhoto();
            }
        });

        otherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherActionPhoto(v);
            }
        });

        // The starting like icon uses the cache entry if one exists, otherwise the model flag, the
        // same order likePhoto uses when toggling.
        Boolean isLiked = PhotoLikeManager.getInstance().isLiked(mPhotoModel.SnapPhotoId);

        if (isLiked != null) {
            if (isLiked) {
                likeBtn.setImageResource(R.drawable.btn_like_solid);
            } else {
                likeBtn.setImageResource(R.drawable.btn_like_empty);
            }
        } else {
            if (mPhotoModel.IsLikedPhoto) {
                likeBtn.setImageResource(R.drawable.btn_like_solid);
            } else {
                likeBtn.setImageResource(R.drawable.btn_like_empty);
            }
        }

        int bookmarkCnt = mPhotoModel.bookmarkCount;
        // A cache entry is also written back into the model, so bookmarkPhoto's next toggle starts
        // from the cached state rather than the stale one.
        Boolean isBookmarked = BookmarkCache.getInstance().getBookmarkState(mPhotoModel.SnapPhotoId);
        if (isBookmarked != null) {
            mPhotoModel.isBookmarked = isBookmarked;
            setBookmarkBtnStatus(isBookmarked);
            if (isBookmarked) {
                bookmarkCnt++;

            }
        } else {
            setBookmarkBtnStatus(mPhotoModel.isBookmarked);
        }

        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookmarkPhoto();
            }
        });
    }

    public void closeUpAndDismissDialog(int currentPosition) {
        // isClosing is set before the animation, so onTouch ignores the remaining moves and the
        // info views stay hidden.
        isClosing = true;
        // Animates the "y" property from the current position to minus the layout's height, which
        // puts it fully above the screen.
        ObjectAnimator positionAnimator = ObjectAnimator.ofFloat(rootView,
                "y", currentPosition, -rootView.getHeight());
        positionAnimator.setDuration(400);
        positionAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                bgView.setBackgroundColor(getResources().getColor(
                        R.color.photo_enlarge_bg));
                infoLayout.setVisibility(View.GONE);
                dragDownView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Finishing in onAnimationEnd lets the slide-out complete before the activity goes
                // away.
                getActivity().finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        positionAnimator.start();
    }

    public void closeDownAndDismissDialog(int currentPosition) {
        isClosing = true;
        // The end Y is the layout height plus the screen height, so the layout clears the bottom
        // from any starting offset. For example, 1600 plus 1920 gives 3520.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;

        ObjectAnimator positionAnimator = ObjectAnimator.ofFloat(rootView,
                "y", currentPosition, rootView.getHeight() + screenHeight);
        positionAnimator.setDuration(400);
        positionAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                bgView.setBackgroundColor(getResources().getColor(
                        R.color.photo_enlarge_bg));
                infoLayout.setVisibility(View.GONE);
                dragDownView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getActivity().finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        positionAnimator.start();
    }

    private void initData() {
        if (mPhotoModel != null) {
            if (getActivity() != null) {
                // The resolver chooses URLs from the photo's URL list and its single URL; only the
                // thumbnail is loaded here, while sharePhoto uses the full one.
                PhotoUrlResolver.PhotoUrlTuple urls = PhotoUrlResolver.getInstance(getActivity()).resolveUrls(mPhotoModel.PhotoUrls, mPhotoModel.PhotoUrl);
                imageView.setImageUrl(urls.thumbnail);
            }

            if (mPhotoModel.Author != null) {
                userAvatarView.setUserModel(mPhotoModel.Author);
                usernameTextView.setText(mPhotoModel.Author.Username);
            }

            // A caption that is not empty is built into text whose clickable parts work through
            // LinkMovementMethod. An empty caption hides the view so it takes no space.
            if (!StringUtils.isEmpty(mPhotoModel.Caption)) {
                captionTextView.setText(StringUtils.buildCaption(getActivity(), mPhotoModel, true));
                captionTextView.setVisibility(View.VISIBLE);
                captionTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                captionTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles from the PhotoLikeManager cache when it has an entry, else from the model flag. The icon is updated
     * before the request, and the pulse plays only when liking.
     */
    private void likePhoto() {
        if (OpenSnapAuth.isGuest()) {
            LoginLauncher.launch(getActivity());
            return;
        }

        Boolean cachedLiked = PhotoLikeManager.getInstance().isLiked(mPhotoModel.SnapPhotoId);
        if (cachedLiked != null) {
            mPhotoModel.IsLikedPhoto = cachedLiked;
        }

        if (mPhotoModel.IsLikedPhoto) {
            likeBtn.setImageResource(R.drawable.btn_like_empty);
        } else {
            playAnimation(true);
            likeBtn.setImageResource(R.drawable.btn_like_solid);
        }

        mPhotoModel.IsLikedPhoto = !mPhotoModel.IsLikedPhoto;

        // The event is recorded for both like and unlike, after the local flip and before the
        // request.
        AnalyticsTracker.getInstance().track(getActivity(), "Others", "Like", "sr:following");

        // The new flag chooses between the like and unlike requests, and the model is passed with
        // the already flipped flag.
        if (mPhotoModel.IsLikedPhoto) {
            PhotoLikeManager.getInstance().like(getActivity().getApplicationContext(), mPhotoModel);
        } else {
            PhotoLikeManager.getInstance().unlike(getActivity().getApplicationContext(), mPhotoModel);
        }
    }

    /**
     * Guests go to login. Otherwise the comment screen opens with only the photo id, and a null
     * model or empty id does nothing.
     */
    private void commentPhoto() {
        if (OpenSnapAuth.isGuest()) {
            LoginLauncher.launch(getActivity());
            return;
        }

        if (mPhotoModel != null) {
            if (!StringUtils.isEmpty(mPhotoModel.SnapPhotoId)) {
                AnalyticsTracker.getInstance().track(getActivity(), "Enlarge.Photo", "Comment", "sr:following");

                Bundle bundle = new Bundle();
                bundle.putString("SnapPhotoId", mPhotoModel.SnapPhotoId);
                Intent intent = new Intent();
                intent.setClass(getActivity(), EnlargedCommentActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    private void otherActionPhoto(View v) {
        if (v != null && getActivity() != null) {
            // The popup is anchored to the pressed button with Gravity.TOP. Item visibility and
            // the POI bookmark title are set freshly each time the menu opens.
            SnapPopupMenu popup = new SnapPopupMenu(getActivity(), v, Gravity.TOP);

            popup.inflate(R.menu.enlarge_action_menu);

            Menu menu = popup.getMenu();

            // The photo's owner sees Delete instead of Report. Without an Author, Report is shown;
            // otherwise its SSOUserId is expected to be non-null.
            if (mPhotoModel.Author != null && mPhotoModel.Author.SSOUserId.equals(UserPrefs.getSsoUserId())) {
                menu.findItem(R.id.enlarge_action_report).setVisible(false);
                menu.findItem(R.id.enlarge_action_delete).setVisible(true);
            } else {
                menu.findItem(R.id.enlarge_action_report).setVisible(true);
                menu.findItem(R.id.enlarge_action_delete).setVisible(false);
            }

            // The POI bookmark item shows only when the photo has a POI. Its title and icon come
            // from the PoiBookmarkManager cache, falling back to the POI's own flag.
            if (mPhotoModel.Poi != null) {
                menu.findItem(R.id.enlarge_action_bookmark_poi).setVisible(true);
                Boolean isBookmarked = PoiBookmarkManager.getInstance().isBookmarked(mPhotoModel.Poi.SnapPoiId);
                if (isBookmarked != null) {
                    if (isBookmarked) {
                        menu.findItem(R.id.enlarge_action_bookmark_poi).setTitle(R.string.bookmarked_poi);
                        menu.findItem(R.id.enlarge_action_bookmark_poi).setIcon(R.drawable.ic_action_bookmarked);
                    } else {
                        menu.findItem(R.id.enlarge_action_bookmark_poi).setTitle(R.string.bookmark_poi);
                        menu.findItem(R.id.enlarge_action_bookmark_poi).setIcon(R.drawable.ic_action_bookmark);
                    }
                } else {
                    if (mPhotoModel.Poi.isBookmarked) {
                        menu.findItem(R.id.enlarge_action_bookmark_poi).setTitle(R.string.bookmarked_poi);
                        menu.findItem(R.id.enlarge_action_bookmark_poi).setIcon(R.drawable.ic_action_bookmarked);
                    } else {
                        menu.findItem(R.id.enlarge_action_bookmark_poi).setTitle(R.string.bookmark_poi);
                        menu.findItem(R.id.enlarge_action_bookmark_poi).setIcon(R.drawable.ic_action_bookmark);
                    }
                }
            } else {
                menu.findItem(R.id.enlarge_action_bookmark_poi).setVisible(false);
            }
            // All items go to the shared listener built in initEvent.
            popup.setOnMenuItemClickListener(otherBtnMenuClickListener);

            popup.show();
        }
    }

    /**
     * Removing a bookmark needs no login and plays no animation. Adding one first checks
     * needsLogin and plays the bookmark pulse. Either way the model carries the new flag when it
     * is handed to BookmarkCache.
     */
    private void bookmarkPhoto() {
        if (mPhotoModel.isBookmarked) {
            mPhotoModel.isBookmarked = !mPhotoModel.isBookmarked;
            setBookmarkBtnStatus(mPhotoModel.isBookmarked);
            BookmarkCache.getInstance().saveBookmark(getActivity(), mPhotoModel);
        } else {
            if (LoginLauncher.needsLogin(getActivity())) {
                LoginLauncher.launch(getActivity(), true);
                return;
            }
            mPhotoModel.isBookmarked = !mPhotoModel.isBookmarked;
            playAnimation(false);
            setBookmarkBtnStatus(mPhotoModel.isBookmarked);
            BookmarkCache.getInstance().saveBookmark(getActivity(), mPhotoModel);
        }
    }

    /**
     * Only the icon and label change; callers keep mPhotoModel.isBookmarked in step themselves.
     */
    private void setBookmarkBtnStatus(boolean isBookmarked) {
        if (isBookmarked) {
            bookmarkIcon.setImageResource(R.drawable.bt_bookmarked);
            bookmarkBtnLabel.setText(R.string.bookmarked);
        } else {
            bookmarkIcon.setImageResource(R.drawable.bt_bookmark);
            bookmarkBtnLabel.setText(R.string.bookmark);
        }
    }

    /**
     * Guests go to login. Otherwise a dialog holds a rating bar preset to the model's rating, and
     * Done sends tmpRate to the server. Only a successful update broadcasts "broadcast_Rate_photo"
     * with the photo id and the rating.
     */
    private void ratePhoto() {
        if (OpenSnapAuth.isGuest()) {
            LoginLauncher.launch(getActivity());
            return;
        }

        if (mPhotoModel != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            LayoutInflater li = getActivity().getLayoutInflater();
            View view = li.inflate(R.layout.dialog_enlarge_photo_rating, null);
            SnapRatingBar rateView = (SnapRatingBar) view
                    .findViewById(R.id.ratingBar);

            rateView.setRating(mPhotoModel.Rating);
            rateView.isDrawBg = false;
            // tmpRate is reset from the model each time the dialog opens, so a pick from an
            // earlier cancelled dialog does not carry over.
            tmpRate = mPhotoModel.Rating;
            rateView.setOnRatingBarChangeListener(new SnapRatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(SnapRatingBar ratingBar, int rating) {
                    tmpRate = rating;
                }
            });

            builder.setTitle(getActivity().getString(R.string.enlarge_rating_no))
                    .setView(view)
                    .setPositiveButton(getActivity().getString(R.string.enlarge_rating_dialog_done),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    SnapApiClient.getInstance().updatePhotoRating(getActivity(), mPhotoModel.SnapPhotoId, tmpRate, new ApiCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(int statusCode, int requestId, byte[] rawData, Boolean parsedData) {
                                            // The broadcast reads tmpRate when the response
                                            // arrives, not when Done was pressed.
                                            Intent intent = new Intent("broadcast_Rate_photo");
                                            intent.putExtra("photoId", mPhotoModel.SnapPhotoId);
                                            intent.putExtra("rating", tmpRate);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        }

                                        @Override
                                        public void onFailure(int status, int requestId, Exception e, Boolean parsedData) {

                                        }
                                    });
                                }
                            })
                    .setNegativeButton(
                            getActivity().getString(R.string.enlarge_rating_dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Guests go to login. Otherwise a confirmation dialog runs the delete request. Success
     * broadcasts the profile reload and finishes the activity; failure only dismisses the progress
     * dialog.
     */
    private void deletePhoto() {
        if (OpenSnapAuth.isGuest()) {
            LoginLauncher.launch(getActivity());
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.enlarge_delete_photo_dialog_title))
                .setMessage(getString(R.string.enlarge_delete_dialog_message))
                .setPositiveButton(getString(R.string.enlarge_delete_dialog_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shown before the request and dismissed when it completes; on success
                        // just before the activity finishes.
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                        SnapApiClient.getInstance().deletePhoto(getActivity(), mPhotoModel.SnapPhotoId, new ApiCallback<Boolean>() {
                            @Override
                            public void onSuccess(int statusCode, int requestId, byte[] rawData, Boolean parsedData) {
                                try {
                                    Intent reloadIntent = new Intent();
                                    reloadIntent.setAction("com.norvitix.snap.profile.reload");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("snapphotoid", mPhotoModel.SnapPhotoId);
                                    reloadIntent.putExtras(bundle);
                                    // A local broadcast carrying the deleted id under
                                    // "snapphotoid".
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(reloadIntent);

                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    getActivity().finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int status, int requestId, Exception e, Boolean parsedData) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.enlarge_delete_dialog_negative), null).create();
        dialog.show();
        // This runs after show() and only when the host extends OpenSnapSuperActivity, so it can
        // adjust the dialog's layout.
        if (getActivity() instanceof OpenSnapSuperActivity) {
            ((OpenSnapSuperActivity) getActivity()).updateORDialogLayout(dialog);
        }
    }

    private void reportPhoto() {
        if (getActivity() != null) {
            if (OpenSnapAuth.isGuest()) {
                LoginLauncher.launch(getActivity());
                return;
            }

            Intent intent = new Intent();
            intent.setClass(getActivity(), ReportSpamActivity.class);
            Bundle bundle = new Bundle();
            // Here the model travels under "photo", not the "photoModel" key used elsewhere in
            // this class.
            bundle.putParcelable("photo", mPhotoModel);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Login is required only when adding a POI bookmark, and analytics are recorded only when
     * adding. The flag is flipped before the manager call, so PoiBookmarkManager receives the POI
     * with its new state. For example, false becomes true and is then saved.
     */
    private void bookmarkPoi() {
        if (mPhotoModel.Poi != null) {
            if (LoginLauncher.needsLogin(getActivity())) {
                if (!mPhotoModel.Poi.isBookmarked) {
                    LoginLauncher.launch(getActivity(), true);
                    return;
                }
            }

            if (!mPhotoModel.Poi.isBookmarked) {
                AnalyticsTracker.getInstance().track(getActivity(), "Bookmark.source", "Photo", "sr:following");
            }

            mPhotoModel.Poi.isBookmarked = !mPhotoModel.Poi.isBookmarked;

            PoiBookmarkManager.getInstance().bookmarkPoi(getActivity(), mPhotoModel.Poi);
        }
    }

    public void sharePhoto() {
        // Sharing uses the full-size URL, whereas initData shows the thumbnail.
        final PhotoUrlResolver.PhotoUrlTuple urls = PhotoUrlResolver.getInstance(getActivity()).resolveUrls(mPhotoModel.PhotoUrls, mPhotoModel.PhotoUrl);
        Uri uri = Uri.parse(urls.full);
        Intent intent = ShareIntentFactory.createPhotoShareIntent(mPhotoModel, getActivity(), uri);
        // The intent built by the factory is redirected to the share dialog activity, carrying a
        // title and the analytics category, action and label as extras.
        intent.setClass(getActivity(), OpenSnapShareDialog.class);
        intent.putExtra(OpenSnapShareDialog.TITLE, getResources().getString(R.string.sr2_share_via));
        Bundle bundle = new Bundle();
        bundle.putString(OpenSnapShareDialog.GA_CATEGORY, "Enlarge.Photo");
        bundle.putString(OpenSnapShareDialog.GA_ACTION, "Dish.Share");
        bundle.putString(OpenSnapShareDialog.GA_LABEL, "sr:following");
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
        // Passing 0 for both animations opens the share dialog with no transition.
        getActivity().overridePendingTransition(0, 0);
    }

    private BroadcastReceiver bookmarkPoiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "snap_id" reads as 0 and "bookmarked" as false. Only the model's POI flag
            // changes; the popup menu is rebuilt on each open, so it picks up the change.
            int poiSnapId = intent.getIntExtra("snap_id", 0);
            boolean bookmarked = intent.getBooleanExtra("bookmarked", false);

            if (mPhotoModel != null && mPhotoModel.Poi != null) {
                if (mPhotoModel.Poi.SnapPoiId == poiSnapId) {
                    mPhotoModel.Poi.isBookmarked = bookmarked;
                }
            }
        }
    };

    private BroadcastReceiver photoBookmarkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A missing "id" gives null, which equals() treats as no match. On a match, both the
            // model flag and the button change.
            String photoId = intent.getStringExtra("id");
            boolean bookmarked = intent.getBooleanExtra("bookmarked", false);

            if (mPhotoModel != null && mPhotoModel != null) {
                if (mPhotoModel.SnapPhotoId.equals(photoId)) {
                    mPhotoModel.isBookmarked = bookmarked;
                    setBookmarkBtnStatus(bookmarked);
                }
            }
        }
    };

    /**
     * The other overlay is hidden first, so only one pulse shows at a time.
     */
    private void playAnimation(boolean isLike) {
        if (isLike) {
            imageViewBookmarkAnim.setVisibility(View.INVISIBLE);
            ViewAnimations.pulse(imageViewLikeAnim, null);
        } else {
            imageViewLikeAnim.setVisibility(View.INVISIBLE);
            ViewAnimations.pulse(imageViewBookmarkAnim, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on return from the long-press bottom menu activity, so touch handling resumes.
        isShownBottomMenu = false;
    }

    /**
     * Restores the drag state and full visibility as if no gesture had happened. Any exception,
     * such as from views not yet bound, is ignored.
     */
    public void reset() {
        try {
            isClosing = false;
            isScrollingUp = false;
            isScrollingDown = false;
            bgView.setAlpha(0.85f);
            rootView.setY(0);
            rootView.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            dragDownView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

    }

}
