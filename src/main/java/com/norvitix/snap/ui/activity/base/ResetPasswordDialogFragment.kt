/*
 * Shows a reset-password prompt with one or two buttons. newInstance stores the single-button flag
 * in the arguments and the click action in a shared companion field, and onCreateView binds both
 * to the layout. Once the dialog box is laid out, it moves into place while fading in. The primary
 * button runs the shared action and then closes the dialog if it is cancelable; the secondary
 * button only closes it when cancelable.
 */
package com.norvitix.snap.ui.activity.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.fragment.app.DialogFragment

import com.norvitix.snap.R
import com.norvitix.snap.databinding.FragmentDialogResetPasswordBinding
import com.norvitix.snap.network.utils.DeviceUtil

class ResetPasswordDialogFragment : NorviTixSuperDialogFragment() {
    private lateinit var binding: FragmentDialogResetPasswordBinding

    companion object {
        /**
         * One listener serves all instances. Each newInstance call replaces it, so an earlier
         * dialog still showing would run the newest action.
         */
        var clickListener: View.OnClickListener? = null
        const val ARG_IS_SINGLE_BUTTON = "isSingleButton"

        fun newInstance(isSingleButton: Boolean, resetPasswordClickListener: View.OnClickListener): ResetPasswordDialogFragment {
            val fragment = ResetPasswordDialogFragment()
            val bundle = Bundle().apply {
                putBoolean(ARG_IS_SINGLE_BUTTON, isSingleButton)
            }
            // The flag is kept in the arguments, which the framework restores when the fragment is
            // recreated.
            fragment.arguments = bundle
            ResetPasswordDialogFragment.clickListener = resetPasswordClickListener
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NorviTixDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentDialogResetPasswordBinding.inflate(inflater, container, false)
        // With no arguments, the flag defaults to false.
        binding.isSingleButton = arguments?.getBoolean(ARG_IS_SINGLE_BUTTON) ?: (false)
        binding.primaryClickListener = View.OnClickListener {
            clickListener?.onClick(it)
            if (isCancelable) {
                dismissAllowingStateLoss()
            }
        }
        binding.secondaryClickListener = View.OnClickListener {
            if (isCancelable) {
                dismissAllowingStateLoss()
            }
        }
        binding.tertiaryClickListener = View.OnClickListener {
        }
        // Lets the binding observe LiveData for as long as the fragment's view lives.
        binding.lifecycleOwner = viewLifecycleOwner
        addLayoutListener()
        return binding.root
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    /**
     * Registers a one-shot layout listener. It waits until dialogLayout has a positive width,
     * height and y, then removes itself and starts the entry animation.
     */
    private fun addLayoutListener() {
        binding.dialogLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (binding.dialogLayout.width > 0 &&
                        binding.dialogLayout.height > 0) {
                    // Before layout the size is 0. If the layout settles at y = 0, the listener
                    // stays attached and no animation plays.
                    if (binding.dialogLayout.y > 0) {
                        binding.dialogLayout.viewTreeObserver
                                .removeOnGlobalLayoutListener(this)
                        // Y goes from 60% of the device height to the laid-out position. On a
                        // device 2000 px tall, it starts at 1200 and ends at dialogLayout.y.
                        val anim1 = ObjectAnimator.ofFloat(
                                binding.dialogLayout,
                                "Y", (DeviceUtil.getDeviceHeight(context) * 0.6).toFloat(), binding.dialogLayout.y
                        )
                        val anim2 = ObjectAnimator.ofFloat(binding.dialogLayout, View.ALPHA, 0.0f, 1.0f)
                        val animatorSet = AnimatorSet()
                        animatorSet.playTogether(anim1, anim2)
                        // Position and alpha (0 to 1) run together over 200 ms.
                        animatorSet.duration = 200
                        animatorSet.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                            }
                        })
                        animatorSet.start()
                    }
                }
            }
        })
    }
}
