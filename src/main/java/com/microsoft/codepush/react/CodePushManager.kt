package com.microsoft.codepush.react

import android.content.Context

class CodePushManager(private val mContext: Context) {
  fun loadWithAppId(appId: String, publicKey: String?, notifyProgress: Boolean,listener:UpdateProgressListener){
    val bundle = "$ASSETS_BUNDLE_PREFIX$appId/$DEFAULT_JS_BUNDLE_NAME"
    if (existsAssets(bundle)) {
      listener.complete(bundle)
    } else {
      listener.complete(null)
    }
  }

  fun getJSBundleFile(assetsBundleFileName: String): String {
      return ASSETS_BUNDLE_PREFIX + assetsBundleFileName
  }

  private fun existsAssets(assetURL: String): Boolean {
    var fileName = assetURL
    // AssetManager takes names relative to the assets root, so the scheme prefix is stripped
    // first.
    if (fileName.startsWith(ASSETS_BUNDLE_PREFIX)) {
      fileName = fileName.substring(ASSETS_BUNDLE_PREFIX.length)
    }
    try {
      val am = mContext.assets
      // A directory inside the assets counts as existing when it has entries
      try {
        val names = am.list(fileName)
        if (names != null) {
          if (names.isNotEmpty()) {
            return true
          }
        }
      } catch (e: Exception) {
      }
      // A file counts as existing when it can be opened; the stream is closed straight away.
      var exists = false
      try {
        val stream = am.open(fileName)
        try { stream.close() } catch (e: Exception) {}
        exists = true
      } catch (e: Exception) {
      }

      return exists
    } catch (e: Exception) {
      e.printStackTrace()
      return false
    }
  }

  companion object {
    private const val ASSETS_BUNDLE_PREFIX = "assets://"
    private const val DEFAULT_JS_BUNDLE_NAME = "index.android.bundle"

    private var instance: CodePushManager? = null

    /**
     * Created lazily under a class lock; the first caller's application context is kept for every later call.
     */
    @JvmStatic
    fun getInstance(context: Context): CodePushManager {
      instance?.let { return it }
      synchronized(CodePushManager::class.java) {
        // Checked again under the lock so that two threads that both saw null don't build two
        // instances.
        val current = instance
        if (current != null) {
          return current
        }
        val created = CodePushManager(context.applicationContext ?: context)
        instance = created
        return created
      }
    }
  }
}
