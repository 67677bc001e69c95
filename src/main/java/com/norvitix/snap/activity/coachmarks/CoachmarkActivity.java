/*
 * Shows an overlay of tip bubbles, each pointing at an anchor point passed in through the intent.
 * onCreate inflates one CoachmarkBubbleView per parcelled bubble and adds it to a RelativeLayout.
 * The real placement happens later, in a shared size listener, once each bubble's measured width
 * and height are known. That listener keeps the bubble inside the content area, moves it above the
 * anchor when needed, slides the arrow under the anchor and fades the bubble in. A tap on a close
 * button or on the overlay itself, or a back press, ends the activity with the same fade-out
 * transition.
 */
package com.norvitix.snap.activity.coachmarks;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

import java.util.ArrayList;

import unnamed.ViewAnimations;

public class CoachmarkActivity extends OpenSnapSuperActivity {

    public ArrayList<CoachmarkBubble> bubbles = new ArrayList<>();
    private RelativeLayout contentView;

    /**
     * Shared by every bubble. It is created in onCreate before any bubble is inflated, so each
     * bubble gets it before its first size change.
     */
    CoachmarkBubbleView.OnSizeChangedListener sizeChangedListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coachmark);

        contentView = (RelativeLayout) findViewById(R.id.coachmarkContent);

        sizeChangedListener = new CoachmarkBubbleView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(CoachmarkBubbleView view, int w, int h, int oldw, int oldh) {

                View triangleTopView = view.findViewById(R.id.triangleTop);
                triangleTopView.setVisibility(View.VISIBLE);

                View triangleBottomView = view.findViewById(R.id.triangleBottom);
                triangleBottomView.setVisibility(View.INVISIBLE);

                Point screenSize = getScreenSize();
                screenSize.set(screenSize.x, contentView.getHeight());

                // By default the bubble sits below the anchor with the top arrow showing, and its
                // left edge is centred on anchorX. Example: anchorX 1000 and width 400 give 800.
                // With a 1080 px screen and a 16 px minimum padding, 800 + 400 exceeds 1064, so
                // left becomes 1080 - 16 - 400 = 664.
                int paddingTop = view.anchorY;
                int paddingLeft = (int) (view.anchorX - w * 0.5);

                // avoid left margin out of bounds
                if (paddingLeft < view.minimumPadding) {
                    paddingLeft = view.minimumPadding;
                } else if (paddingLeft + w > screenSize.x - view.minimumPadding) {
                    paddingLeft = screenSize.x - view.minimumPadding - w;
                }

                // Moves the bubble above the anchor when the anchor lies lower than half the
                // content height plus the bubble height, or when the bubble is marked inverted.
                // Example: content height 1600 and h 200 give a threshold of 1000, so anchorY 1200
                // puts the top at 1000 and shows the bottom arrow.
                if (view.anchorY > screenSize.y * 0.5 + h || view.inverted) {
                    paddingTop = view.anchorY - h;
                    triangleTopView.setVisibility(View.INVISIBLE);
                    triangleBottomView.setVisibility(View.VISIBLE);
                }

                // avoid top margin out of bounds
                if (paddingTop < view.minimumPadding) {
                    paddingTop = view.minimumPadding;
                } else if (paddingTop + h > screenSize.y - view.minimumPadding) {
                    paddingTop = screenSize.y - view.minimumPadding - h;
                }

                // The bubble was inflated without a parent, so these params are what pin it to the
                // top-left of the content, with the computed margins as its offset.
                RelativeLayout.LayoutParams layoutLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                layoutLayoutParams.setMargins(paddingLeft, paddingTop, 0, 0);

                view.setLayoutParams(layoutLayoutParams);

                // Positioning arrow at the anchor
                int arrowMarginLeft = 8;
                // The arrow offset inside the bubble is the anchor's distance from the bubble's
                // left edge less 8 dp. With the numbers above and 8 dp = 16 px, 1000 - 664 - 16 =
                // 320. It is clamped at 0 so the arrow never starts left of the bubble.
                int marginLeft = view.anchorX - paddingLeft - ViewAnimations.dpToPx(getResources(), arrowMarginLeft);
                if (marginLeft < 0) {
                    marginLeft = 0;
                }

                LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) triangleTopView.getLayoutParams();
                topLayoutParams.setMargins(marginLeft, 0, 0, 0);
                triangleTopView.setLayoutParams(topLayoutParams);

                LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) triangleBottomView.getLayoutParams();
                bottomLayoutParams.setMargins(marginLeft, 0, 0, 0);
                triangleBottomView.setLayoutParams(bottomLayoutParams);

                ViewAnimations.fadeIn(view, 1000, null);

                // The new margins are set from inside a size callback, so a layout request is
                // posted to run after the current pass and apply them.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        contentView.requestLayout();
                    }
                });
            }
        };

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.alpha_out, R.anim.hold);
            }
        };

        // Filled by CoachmarkManager.displayCoachmark under the same key. Each CoachmarkBubble
        // supplies the anchor point, the text and the inverted flag.
        ArrayList<CoachmarkBubble> arrayList = getIntent().getExtras().getParcelableArrayList("bubbles");
        for (CoachmarkBubble dummyItem : arrayList) {
            CoachmarkBubbleView bubbleView = (CoachmarkBubbleView) getLayoutInflater().inflate(R.layout.coachmark_bubble, null);
            bubbleView.inverted = dummyItem.inverted;
            bubbleView.setSizeChangedListener(sizeChangedListener);
            // Caps bubbles at 70% of the screen width, enforced in CoachmarkBubbleView.onMeasure.
            bubbleView.maximumWidth = (int)(getScreenWidth() * 0.7f);
            bubbleView.anchorX = dummyItem.x;
            bubbleView.anchorY = dummyItem.y;

            LinearLayout bubbleLayoutEl = (LinearLayout) bubbleView.findViewById(R.id.bubbleLayout);
            TextView bubbleTextEl = (TextView) bubbleView.findViewById(R.id.bubbleText);
            Button bubbleCloseEl = (Button) bubbleView.findViewById(R.id.bubbleClose);

            bubbleLayoutEl.setBackgroundColor(getResources().getColor(R.color.snap_green));

            bubbleCloseEl.setOnClickListener(closeListener);

            bubbleTextEl.setText(dummyItem.text);

            contentView.addView(bubbleView);
        }

        // Tapping anywhere on the overlay outside a button also closes it.
        contentView.setOnClickListener(closeListener);
    }

    @Override
    protected void onResume() {
        for (int i = 0; i < contentView.getChildCount(); i++) {
            contentView.getChildAt(i);
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_coachmark, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the same fade-out as the close buttons after the back press finishes the
        // activity.
        overridePendingTransition(R.anim.alpha_out, R.anim.hold);
    }

}
