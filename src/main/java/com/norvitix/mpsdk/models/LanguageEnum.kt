package com.norvitix.mpsdk.models

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Filled once by LanguageEnum's companion init. A duplicate title or locale would keep the last
 * constant declared.
 */
private val LANGUAGE_ENUM_MAP = ConcurrentHashMap<String, LanguageEnum>()
private val LANGUAGE_LOCALE_MAP = ConcurrentHashMap<Locale, LanguageEnum>()

enum class LanguageEnum(val title: String, val locale: Locale) {
    English("EN", Locale.ENGLISH),
    SimpleChinese("CHT", Locale.CHINA),
    TraditionalChinese("CHS", Locale.TAIWAN);

    companion object {
        init {
            values().forEach {
                LANGUAGE_ENUM_MAP[it.title] = it
                LANGUAGE_LOCALE_MAP[it.locale] = it
            }
        }
    }
}

/**
 * Matches only an exact Locale. Locale.ENGLISH has no country, so Locale.US finds no entry and
 * gets the default.
 */
internal fun Locale.toLanguageEnum(valueIfNoMatch: LanguageEnum = LanguageEnum.English) = LANGUAGE_LOCALE_MAP[this] ?: valueIfNoMatch
