package com.norvitix.mpsdk.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList

import java.util.Locale

object AppHelpfulLocaleUtil {
  /**
   * The first of the system's locales that [availableLocales] has (same language, and same country
   * where both name one), else the first available locale.
   */
  fun getDefaultLangFromSystemSetting(availableLocales: List<Locale>): Locale {
    val systemLocales = LocaleList.getDefault()
    for (i in 0 until systemLocales.size()) {
      val system = systemLocales[i]
      availableLocales.firstOrNull {
        it.language == system.language && (it.country.isEmpty() || it.country == system.country)
      }?.let { return it }
    }
    return availableLocales.first()
  }
}

/**
 * Sets app locale with [locale]
 *
 * @param locale Locale to set
 * @return A [Context] with updated locale
 */
fun Context.setAppLocale(locale: Locale): Context {
  // Changes the process-wide default, not just this context.
  Locale.setDefault(locale)

  val newContext = this.applicationContext
  val config = this.resources.configuration
  val newConfig = newContext.resources.configuration

  // LocaleList needs API 24 (N); older versions take a single locale.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    val newLocaleList = LocaleList(locale)
    LocaleList.setDefault(newLocaleList)
    newConfig.setLocales(newLocaleList)
    config.setLocales(newLocaleList)

    newConfig.setLocale(locale)
    config.setLocale(locale)
  } else {
    newConfig.setLocale(locale)
    config.setLocale(locale)
  }

  // updateConfiguration returns Unit, so inside run createConfigurationContext is called on the
  // receiver context, not the application context.
  return newContext.resources.updateConfiguration(newConfig, newContext.resources.displayMetrics).run {
    createConfigurationContext(config)
  }
}

/**
 * Unify [this] to XML spec
 */
fun Locale.unify(): Locale {
  var locale = this

  // Chinese locales without a script get one based on the region
  if (locale.script.isEmpty()) {
    // Uppercasing with Locale.US keeps the check independent of case and of the default locale.
    if (locale.language.uppercase(Locale.US) == "ZH") {
      locale = Locale.Builder()
        .setLanguage(locale.language)
        .setRegion(locale.country)
        .apply {
          // zh-CN becomes zh-Hans-CN; zh-HK or plain zh becomes Hant.
          if (locale.country.uppercase(Locale.US) == "CN") {
            setScript("hans")
          } else {
            setScript("hant")
          }
        }.build()
    }
  }

  return locale
}
