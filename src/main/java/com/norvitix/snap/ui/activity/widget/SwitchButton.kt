/*
 * A two-option toggle whose left side stands for unchecked and right side for checked, drawn by an
 * inflated MotionLayout that slides between a start and an end state. The constructor reads XML
 * attributes into fields, builds and styles both options from those fields, then installs a
 * transition listener, and each step depends on the one before it. Setting isChecked notifies the
 * check listeners at once and then queues the MotionLayout transition plus any optional image
 * animations. When a transition settles, the listener writes isChecked again and swaps the
 * selected and normal text styles. If the view is registered as a lifecycle observer, its check
 * listeners are dropped on ON_DESTROY.
 */
package com.norvitix.snap.ui.activity.widget

import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.norvitix.snap.R

class SwitchButton : ConstraintLayout, LifecycleObserver {

    private lateinit var root: MotionLayout
    private lateinit var rightOption: ConstraintLayout
    private lateinit var leftOption: ConstraintLayout
    private lateinit var rightImage: ImageView
    lateinit var leftImage: ImageView
    private lateinit var leftTextView: TextView
    private lateinit var rightTextView: TextView

    private var onText: String? = null
    private var offText: String? = null
    private val onCheckChangeListeners: MutableList<OnCheckChangeListener> = mutableListOf()
    var leftOptionOnClickListener: OnClickListener? = null
    var rightOptionOnClickListener: OnClickListener? = null
    /**
     * -1 marks an unset resource or dimension in this and the fields below, and initView skips the
     * matching setup step for any field still at -1.
     */
    private var onImage: Int = -1
    private var offImage: Int = -1
    private var onBackground: Int = -1
    private var selectedTextColorStyle: Int = -1
    private var normalTextColorStyle: Int = -1

    private var childViewHeight: Int = -1
    private var childViewMinWidth: Int = -1
    private var childViewPaddingLeftAndRight: Int = -1

    private var switchBackground: Int = -1
    /**
     * getDimension returns pixels, so this default is 7px, not 7dp, and it is applied even when no
     * attributes are given.
     */
    private var switchPadding: Int = 7
    /**
     * When false, tapping an option no longer changes isChecked, and the tap goes to that option's
     * click listener instead.
     */
    private var switchButtonEnable: Boolean = true

    var isChecked = false
        set(value) {
            // Without this guard, the assignment in onTransitionCompleted would notify the
            // listeners a second time and queue another transition.
            if (field == value) return
            field = value

            // Listeners run synchronously before any visual change, since the transition below is
            // only queued.
            onCheckChangeListeners.forEach {
                it.onChange(value)
            }

            if (value) {
                // View.post queues the work on the UI thread, and if root is not yet attached, it
                // holds the work until attachment.
                root.post {
                    // The other side's running animation is cleared so only the newly selected
                    // side's image animates, and the optional animations stay null until their
                    // setters are called.
                    leftImage.clearAnimation()
                    root.transitionToEnd()
                    rightAnimation?.let { rightImage.startAnimation(it) }
                    rightAnimationSet?.let { it.start() }
                }
            } else {
                root.post {
                    rightImage.clearAnimation()
                    root.transitionToStart()
                    leftAnimation?.let { leftImage.startAnimation(it) }
                    leftAnimationSet?.let { it.start() }
                }
            }
        }

    private var leftAnimation: Animation? = null
    private var rightAnimation: Animation? = null
    private var leftAnimationSet: AnimatorSet? = null
    private var rightAnimationSet: AnimatorSet? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    ) {
        // initView reads the fields filled here, and initListener needs the root that initView
        // assigns, so this order must hold.
        initAttrs(attrs)
        initView()
        initListener()
    }

    private fun initListener() {
        // Only onTransitionCompleted does any work, and the other callbacks are left empty.
        root.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(motionLayout: MotionLayout, p1: Int, p2: Int) {

            }

            override fun onTransitionChange(
                motionLayout: MotionLayout,
                p1: Int,
                p2: Int,
                p3: Float
            ) {

            }

            override fun onTransitionCompleted(motionLayout: MotionLayout, p1: Int) {
                // p1 is the id of the state the transition settled on, and any other id leaves
                // both the state and the text styles unchanged.
                when (p1) {
                    R.id.motion_start_themelist_switch -> {
                        // When the change came through the setter, the value already matches and
                        // the setter returns at once, so only the text styles change.
                        isChecked = false
                        TextViewCompat.setTextAppearance(leftTextView, selectedTextColorStyle)
                        TextViewCompat.setTextAppearance(rightTextView, normalTextColorStyle)
                    }
                    R.id.motion_end_themelist_switch -> {
                        isChecked = true
                        TextViewCompat.setTextAppearance(rightTextView, selectedTextColorStyle)
                        TextViewCompat.setTextAppearance(leftTextView, normalTextColorStyle)
                    }
                }
            }

            override fun onTransitionTrigger(
                motionLayout: MotionLayout,
                p1: Int,
                p2: Boolean,
                p3: Float
            ) {

            }
        })
    }

    private fun initAttrs(attrs: AttributeSet?) {
        // With no attributes, every field keeps its initializer; only the padding initializer
        // matches the default given below.
        if (attrs == null) return
        // The typed array must be recycled after reading, which the last step of this block does.
        context.obtainStyledAttributes(attrs, R.styleable.SwitchButton).apply {
            onText = getString(R.styleable.SwitchButton_sb_on_text)
            offText = getString(R.styleable.SwitchButton_sb_off_text)
            onImage = getResourceId(R.styleable.SwitchButton_sb_on_image, -1)
            offImage = getResourceId(R.styleable.SwitchButton_sb_off_image, -1)
            onBackground = getResourceId(R.styleable.SwitchButton_sb_on_bg, -1)
            // Both styles fall back to the same style, so without sb_normal_css and
            // sb_selected_css the two sides look the same in either state.
            normalTextColorStyle = getResourceId(R.styleable.SwitchButton_sb_normal_css, R.style.BGY15N)
            selectedTextColorStyle = getResourceId(R.styleable.SwitchButton_sb_selected_css, R.style.BGY15N)
            // toInt truncates the pixel value, so 12.6px becomes 12.
            childViewHeight = getDimension(R.styleable.SwitchButton_child_view_height, -1f).toInt()
            childViewMinWidth = getDimension(R.styleable.SwitchButton_child_view_min_width, -1f).toInt()
            childViewPaddingLeftAndRight =
                getDimension(R.styleable.SwitchButton_child_view_padding_left_and_right, -1f).toInt()
            switchBackground = getResourceId(R.styleable.SwitchButton_sb_switch_bg, -1)
            switchPadding = getDimension(R.styleable.SwitchButton_sb_switch_padding, 7f).toInt()
            switchButtonEnable = getBoolean(R.styleable.SwitchButton_sb_switch_button_enable, true)

            recycle()
        }
    }

    private fun initView() {
        // Inflating with this as the parent attaches the layout and returns this, so the lookup
        // searches the newly added children.
        root = View.inflate(context, R.layout.switch_button, this)
            .findViewById(R.id.llSwitchButton)

        if (switchBackground != -1) {
            root.setBackgroundResource(switchBackground)
        }
        root.setPadding(switchPadding, switchPadding, switchPadding, switchPadding)


        leftOption = root.findViewById(R.id.leftOption)

        // Both options use the ids tv_option and iv_option, and each lookup is scoped to its own
        // option container so they find different views.
        leftTextView = leftOption.findViewById(R.id.tv_option)
        // The starting styles assume the unchecked state, with the left side selected and the
        // right side normal.
        TextViewCompat.setTextAppearance(leftTextView, selectedTextColorStyle)

        if (childViewPaddingLeftAndRight != -1) {
            // Top and bottom padding are forced to 0, which replaces any vertical padding set in
            // the layout.
            leftOption.setPadding(
                childViewPaddingLeftAndRight,
                0,
                childViewPaddingLeftAndRight,
                0
            )
        }

        if (childViewMinWidth != -1) {
            leftOption.minWidth = childViewMinWidth
        }

        if (childViewHeight != -1) {
            // The height goes on the text view's layout params rather than on the option, and
            // requestLayout makes it take effect.
            leftTextView.layoutParams.height = childViewHeight
            leftTextView.requestLayout()
        }

        leftTextView.text = onText

        leftImage = leftOption.findViewById(R.id.iv_option)
        if (onImage != -1) {
            leftImage.visibility = View.VISIBLE
            leftImage.setImageResource(onImage)
        } else {
            leftImage.visibility = View.GONE
        }
        // Size the selection indicator to match the left option
        leftOption.viewTreeObserver.addOnGlobalLayoutListener {
            // The listener is never removed, so the indicator is resized on every global layout
            // pass, and it always copies the left option's size.
            root.findViewById<View>(R.id.view_select_indicator).layoutParams.height =
                leftOption.height
            root.findViewById<View>(R.id.view_select_indicator).layoutParams.width =
                leftOption.width
        }


        rightOption = root.findViewById(R.id.rightOption)

        rightTextView = rightOption.findViewById(R.id.tv_option)
        TextViewCompat.setTextAppearance(rightTextView, normalTextColorStyle)
        if (childViewPaddingLeftAndRight != -1) {
            rightOption.setPadding(
                childViewPaddingLeftAndRight,
                0,
                childViewPaddingLeftAndRight,
                0
            )
        }
        if (childViewMinWidth != -1) {
            rightOption.minWidth = childViewMinWidth
        }
        if (childViewHeight != -1) {
            rightTextView.layoutParams.height = childViewHeight
            rightTextView.requestLayout()
        }

        rightTextView.text = offText


        rightImage = rightOption.findViewById(R.id.iv_option)
        if (offImage != -1) {
            rightImage.visibility = View.VISIBLE
            rightImage.setImageResource(offImage)
        } else {
            rightImage.visibility = View.GONE
        }

        if (onBackground != -1) {
            root.findViewById<View>(R.id.view_select_indicator)
                .setBackgroundResource(onBackground)
        }

        // In switch mode, a tap here only unchecks, and tapping it while already unchecked does
        // nothing.
        leftOption.setOnClickListener {
            if (switchButtonEnable) {
                if (isChecked) {
                    isChecked = false
                }
            } else {
                leftOptionOnClickListener?.let {
                    it.onClick(leftOption)
                } ?: let {
                    performClick()
                }
            }
        }

        rightOption.setOnClickListener {
            if (switchButtonEnable) {
                if (!isChecked) {
                    isChecked = true
                }
            } else {
                // This mirrors the left option, so with no right listener set, the tap falls back
                // to this view's performClick.
                rightOptionOnClickListener?.let {
                    it.onClick(rightOption)
                } ?: let {
                    performClick()
                }
            }
        }
    }

    /**
     * The list allows duplicates, so a listener added twice is called twice per change, and each
     * remove call takes out one copy.
     */
    fun addOnCheckChangeListener(listener: OnCheckChangeListener): Boolean {
        return onCheckChangeListeners.add(listener)
    }

    fun removeOnCheckChangeListener(listener: OnCheckChangeListener): Boolean {
        return onCheckChangeListeners.remove(listener)
    }

    /**
     * The animation is only stored here, and it starts on leftImage at the next change to
     * unchecked.
     */
    fun setLeftOptionSelectedAnimation(swingAnimation: Animation) {
        leftAnimation = swingAnimation
    }

    /**
     * The set is started, not attached to a view, at each change to unchecked, so its targets must
     * be set by the caller.
     */
    fun setLeftAnimationSet(set: AnimatorSet) {
        leftAnimationSet = set
    }

    fun setRightAnimationSet(set: AnimatorSet) {
        rightAnimationSet = set
    }

    fun setRightOptionSelectedAnimation(anim: Animation) {
        rightAnimation = anim
    }

    /**
     * Only the check listeners are cleared, while the animations and option click listeners stay
     * in place.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDetach() {
        onCheckChangeListeners.clear()
    }

    interface OnCheckChangeListener {
        fun onChange(isChecked: Boolean)
    }

}
