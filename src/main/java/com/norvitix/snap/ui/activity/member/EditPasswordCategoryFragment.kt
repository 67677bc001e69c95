/*
 * Shows the password settings categories and hands each row's clicks to listeners supplied through
 * newInstance. A view model scoped to this fragment gets ssoIdType from cityId and hasPassword
 * from the arguments. Data binding then wires that view model into the inflated layout. On each
 * resume, the fragment asks the host EditPasswordActivity to refresh its title.
 */
package com.norvitix.snap.ui.activity.member

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.norvitix.snap.R
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment
import com.norvitix.snap.databinding.FragmentEditPasswordCategoryBinding

class EditPasswordCategoryFragment : NorviTixSuperFragment() {
    private lateinit var binding: FragmentEditPasswordCategoryBinding
    lateinit var viewModel: EditPasswordCategoryViewModel
    /**
     * The click callbacks are kept only in fields set by newInstance, not in arguments. A null
     * callback leaves its row without a click handler.
     */
    private var onBiometricClick: View.OnClickListener? = null
    private var onPasswordClick: View.OnClickListener? = null
    private var onAccountDeletionClick: View.OnClickListener? = null

    override fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(EditPasswordCategoryViewModel::class.java).apply {
            ssoIdType = cityId
            // This is false when the HAS_PASSWORD key is absent and null when there are no
            // arguments at all.
            hasPassword.value = arguments?.getBoolean(EditPasswordActivity.HAS_PASSWORD)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentEditPasswordCategoryBinding.inflate(inflater, container, false)
        binding.setViewModel(viewModel)
        rootView = binding.root
        // Using the view lifecycle means the LiveData bindings update only while this view exists.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun setupViews() {
        binding.passwordOption.setOnClickListener(onPasswordClick)
        binding.biometricOption.setOnClickListener(onBiometricClick)
        binding.accountDeletionOption.setOnClickListener(onAccountDeletionClick)
    }

    /**
     * The host must be an EditPasswordActivity, because the cast below throws otherwise.
     */
    override fun onResume() {
        super.onResume()
        (activity as EditPasswordActivity).updateTitle()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_edit_password_category

    companion object {
        @JvmStatic
        fun newInstance(
            bundle: Bundle?,
            onPasswordClick: View.OnClickListener,
            onBiometricClick: View.OnClickListener,
            onAccountDeletionClick: View.OnClickListener
        ) =
            EditPasswordCategoryFragment().apply {
                this.onPasswordClick = onPasswordClick
                this.onBiometricClick = onBiometricClick
                this.onAccountDeletionClick = onAccountDeletionClick
                // The host's extras bundle is passed as is, so the HAS_PASSWORD value read in
                // onCreate comes from the activity's intent.
                arguments = bundle
            }
    }
}
