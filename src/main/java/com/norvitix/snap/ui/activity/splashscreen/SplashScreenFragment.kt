/*
 * Inflates the activity_deeplink layout as this fragment's view and keeps a process-wide mutable
 * path in its companion.
 */
package com.norvitix.snap.ui.activity.splashscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.norvitix.snap.R

class SplashScreenFragment : Fragment() {

    companion object {
        /**
         * Defaults to the fully qualified class name, and setting path changes it for every
         * instance.
         */
        private var pathValue: String = SplashScreenFragment::class.java.name

        var path: String
            get() = pathValue
            set(string) {
                pathValue = string
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val referrer = arguments?.getString("ReferrerPackageId")
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.activity_deeplink, container, false)
    }
}
