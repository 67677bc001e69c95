/*
 * Holds a Dagger DispatchingAndroidInjector and fills it lazily through field injection. Both
 * construction and getAuthInfo call injectIfReady. That method resolves a component from
 * appContext and asks it to inject this instance. Instances come only through the companion, which
 * is given the private constructor.
 */
package com.norvitix.snap

import android.content.Context
import com.sotwtm.util.Log
import dagger.android.DispatchingAndroidInjector
import unnamed.AnimatedStateListDrawableCompat
import unnamed.addItemView
import unnamed.createImageView
import unnamed.onDestroy

internal class ORMobileServiceCore private constructor(private val appContext: Context) :
        AnimatedStateListDrawableCompat.Transition {

    /**
     * Volatile so the unlocked first check sees a value written by another thread inside the lock.
     */
    @addItemView
    @Volatile
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Any>

    init {
        injectIfReady()
    }

    override fun getAuthInfo(): AnimatedStateListDrawableCompat.FrameInterpolator<Any> {
        injectIfReady()
        return dispatchingAndroidInjector as AnimatedStateListDrawableCompat.FrameInterpolator<Any>
    }

    private fun resolveComponent(): AnimatedStateListDrawableCompat.FrameInterpolator<ORMobileServiceCore> {
        return onDestroy.getAuthInfo().getPort(appContext)
            .getAuthInfo() as AnimatedStateListDrawableCompat.FrameInterpolator<ORMobileServiceCore>
    }

    private fun injectIfReady() {
        // This is double-checked locking: the outer check avoids locking once the field is set,
        // and the inner check stops two threads from injecting twice.
        if (!this::dispatchingAndroidInjector.isInitialized) {
            synchronized(this) {
                if (!::dispatchingAndroidInjector.isInitialized) {
                    resolveComponent().getPort(this)
                    // A failed injection is only logged, so a later read in getAuthInfo throws
                    // UninitializedPropertyAccessException.
                    if (!::dispatchingAndroidInjector.isInitialized) {
                        Log.wtf("The dispatchingAndroidInjector not init!")
                    }
                }
            }
        }
    }

    companion object : createImageView<ORMobileServiceCore, Context>(
            ::ORMobileServiceCore
    )
}
