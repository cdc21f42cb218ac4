/*
 * Maps the default locale's language code to a fixed index from 0 to 5, with English as the
 * fallback.
 */
package com.belnevik.ttrbase;

import java.util.Locale;

public class LocaleHelper
{
    /**
     * Indices follow declaration order; kLocaleCount holds 6, the number of real locales, and
     * getLocaleId never returns it.
     */
    private enum LocaleId
    {
        kLocaleEnglish(0),
        kLocaleFrench(1),
        kLocaleItalian(2),
        kLocaleGerman(3),
        kLocaleSpanish(4),
        kLocalePortuguese(5),

        kLocaleCount(6);

        private int localeIndex;

        LocaleId(final int localeIndex)
        {
            this.localeIndex = localeIndex;
        }
    }

    int getLocaleId()
    {
        final Locale def = Locale.getDefault();
        // getLanguage gives a code such as "fr", and Locale.FRENCH.toString() is also "fr", so
        // each test compares language codes; a pt_BR locale has language "pt" and returns 5.
        final String language = def.getLanguage();

        if (language.contentEquals(Locale.ENGLISH.toString()))
            return LocaleId.kLocaleEnglish.localeIndex;
        else if (language.contentEquals(Locale.FRENCH.toString()))
            return LocaleId.kLocaleFrench.localeIndex;
        else if (language.contentEquals(Locale.ITALIAN.toString()))
            return LocaleId.kLocaleItalian.localeIndex;
        else if (language.contentEquals(Locale.GERMAN.toString()))
            return LocaleId.kLocaleGerman.localeIndex;
        else if (language.contentEquals("es"))
            return LocaleId.kLocaleSpanish.localeIndex;
        else if (language.contentEquals("pt"))
            return LocaleId.kLocalePortuguese.localeIndex;
        else
            return LocaleId.kLocaleEnglish.localeIndex;

    }
}
