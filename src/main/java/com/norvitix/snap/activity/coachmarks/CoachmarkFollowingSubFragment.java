/*
 * One walkthrough page showing a frame animation and a caption chosen by its position, with an
 * @-marked part coloured and the first line styled. The page number and an auto-start flag arrive
 * in the arguments bundle built by newInstance. The host may call playAnim and stopAnim before the
 * view exists; both do nothing until onCreateView has set the image view. When an animation
 * finishes, the page reports its position to the host through OnFragmentInteractionListener.
 */
package com.norvitix.snap.activity.coachmarks;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.CustomAnimationDrawable;

public class CoachmarkFollowingSubFragment extends OpenSnapSuperFragment {
    public static final String ARG_OBJECT_1 = "object";
    public static final String ARG_OBJECT_2 = "autoStart";

    private CustomAnimationDrawable customAnimationDrawable;
    private int pos;
    private ImageView imageView;
    private TextView textView;

    public static CoachmarkFollowingSubFragment newInstance(int pos, boolean autoStart) {
        CoachmarkFollowingSubFragment fragment = new CoachmarkFollowingSubFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_OBJECT_1, pos);
        args.putBoolean(ARG_OBJECT_2, autoStart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the listener, the cast failure is swallowed and
            // mListener stays null, so finished animations are simply not reported.
            mListener = (OnFragmentInteractionListener) context;
        } catch (Exception e) { }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(
                R.layout.fragment_coachmark_following_sub, container, false);
        Bundle args = getArguments();
        String text = "";
        pos = args.getInt(ARG_OBJECT_1);
        boolean autoStart = args.getBoolean(ARG_OBJECT_2);
        imageView = (ImageView) rootView.findViewById(R.id.imageView);
        textView = (TextView) rootView.findViewById(R.id.textView);

        // Each background set here is later cast to an AnimationDrawable by playAnim.
        switch (pos) {
            case 0:
                imageView.setBackgroundResource(R.drawable.coachmark_following_like);
                text = getString(R.string.coach_mark_following_like);
                break;
            case 1:
                imageView.setBackgroundResource(R.drawable.coachmark_following_bookmark);
                text = getString(R.string.coach_mark_following_bookmark);
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.coachmark_following_more);
                text = getString(R.string.coach_mark_following_more);
                break;
        }

        TextAppearanceSpan st = new TextAppearanceSpan(getActivity(), R.style.TextAppearanceCoachmarkF2);
        // The caption wraps the highlighted part in two '@' marks. Example: "a @b@ c" gives start
        // 2 and last mark 4, so end is 3. After the marks are removed the text is "a b c", and the
        // span [2, 3) covers "b". The - 1 accounts for the opening mark, whose removal shifts
        // later characters left by one.
        int startSpan = text.indexOf("@");
        int endSpan = text.lastIndexOf("@") - 1;
        text = text.replace("@", "");

        Spannable word = new SpannableString(text);
        word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_title)), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // When the caption has a line break, the first line gets the TextAppearanceCoachmarkF2
        // style; a single-line caption gets none.
        int firstLineEnd = text.indexOf("\n");
        if (firstLineEnd != -1)
            word.setSpan(st, 0, firstLineEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(word);

        // Started here as well as from the host, since the first page receives no page-selected
        // event.
        if (autoStart) {
            playAnim();
        }
        return rootView;
    }

    private OnFragmentInteractionListener mListener;

    interface OnFragmentInteractionListener {
        public void onCoacheAnimationFinish(int pos);
    }

    public void playAnim() {
        if (imageView != null) {
            AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
            // Halts any earlier run before a new wrapper is created around the same background.
            stopAnim();
            customAnimationDrawable = new CustomAnimationDrawable(anim) {
                @Override
                public void onAnimationFinish() {
                    if (mListener != null) {
                        // pos is the page index read in onCreateView, which the host uses to pick
                        // the next page.
                        mListener.onCoacheAnimationFinish(pos);
                    }
                }
            };
            customAnimationDrawable.start();
        }
    }

    public void stopAnim() {
        if (imageView != null) {
            if (customAnimationDrawable != null) {
                customAnimationDrawable.stop();
            }
        }
    }
}
