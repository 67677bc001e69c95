/*
 * Registers the SDK's native bridge module and a plain view manager with React Native. When React
 * Native asks the package for modules, it builds one MPSDKBaseModule from the React context plus
 * the context wrapper and manifest reference held by the package.
 */
package com.norvitix.mpsdk.reactmodule

import android.content.MutableContextWrapper

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.norvitix.mpsdk.models.react.ManifestModel
import com.facebook.react.views.view.ReactViewManager

import java.util.concurrent.atomic.AtomicReference

class MPSDKPackage(private val contextWrapper: MutableContextWrapper,
                   private val manifest: AtomicReference<ManifestModel>?) : ReactPackage {
  override fun createNativeModules(reactApplicationContext: ReactApplicationContext): MutableList<NativeModule> {
    // The manifest reference may be null and is passed to the module as it is.
    val baseModule = MPSDKBaseModule(reactApplicationContext, contextWrapper, manifest)
    val modules = ArrayList<NativeModule>()
    modules.add(baseModule)
    return modules
  }

  /**
   * Only a stock ReactViewManager is exposed.
   */
  override fun createViewManagers(reactApplicationContext: ReactApplicationContext): List<ViewManager<*, *>> =
    listOf(ReactViewManager())
}
