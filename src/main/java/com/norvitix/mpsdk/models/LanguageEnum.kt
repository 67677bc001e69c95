/*
 * Ties each supported language to a short title and a Locale, and resolves a language from a
 * title, a BCP 47 tag or a Locale. The companion init fills two file-level maps used by the
 * lookups; a failed lookup yields a caller-chosen fallback.
 */
package com.norvitix.mpsdk.models

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Keyed by title with exact case, so "CHS" hits here but "chs" misses and then fails the tag check
 * too, giving the fallback.
 */
private val LANGUAGE_ENUM_MAP = ConcurrentHashMap<String, LanguageEnum>()
/**
 * Keyed by Locale, and Locale equality includes the country, so a bare Chinese locale matches no
 * entry.
 */
private val LANGUAGE_LOCALE_MAP = ConcurrentHashMap<Locale, LanguageEnum>()

enum class LanguageEnum(val title: String, val locale: Locale) {
    English("EN", Locale.ENGLISH),
    SimpleChinese("CHS", Locale.CHINA),
    TraditionalChinese("CHT", Locale.TAIWAN);

    /** The language as an accept-language value (BCP 47 tag of [locale]). */
    val acceptLangCode: String
        get() = locale.toLanguageTag()

    companion object {
        init {
            values().forEach {
                LANGUAGE_ENUM_MAP[it.title] = it
                LANGUAGE_LOCALE_MAP[it.locale] = it
            }
        }

        /** The language of a title or accept-language code, or [valueIfNoMatch]. */
        fun fromLangCode(langCode: String?, valueIfNoMatch: LanguageEnum?): LanguageEnum? =
            langCode?.let { code ->
                LANGUAGE_ENUM_MAP[code] ?: values().firstOrNull { it.acceptLangCode.equals(code, ignoreCase = true) }
            } ?: valueIfNoMatch

        // Falls back to English, so the !! never throws; for example, "zh-TW" gives
        // TraditionalChinese and "fr" gives English.
        fun fromLangCode(langCode: String): LanguageEnum = fromLangCode(langCode, English)!!

        fun toAvailableLocaleList(): List<Locale> = values().map { it.locale }
    }
}

/**
 * Needs an exact Locale match, or else returns valueIfNoMatch, which defaults to English.
 */
internal fun Locale.toLanguageEnum(valueIfNoMatch: LanguageEnum = LanguageEnum.English) = LANGUAGE_LOCALE_MAP[this] ?: valueIfNoMatch
