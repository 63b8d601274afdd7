/*
 * Maps the language codes given by callers to Language constants, and each constant to a
 * java.util.Locale. Parsing is exact and case-sensitive and falls back to English, so "zh-CN" or
 * "FR" become EN. toString returns the code, e.g. "zh_TW", so string concatenation yields the code
 * rather than the constant name.
 */
package com.dalrolio.ecg.chatui.language;

import java.util.Locale;

public enum Language {

    ZH_CN("zh_CN"),
    ZH_TW("zh_TW"),
    VI("vi"),
    UK("uk"),
    TR("tr"),
    TH("th"),
    RU("ru"),
    RO("ro"),
    PT("pt"),
    PL("pl"),
    NO("no"),
    NL("nl"),
    KO("ko"),
    JA("ja"),
    IT("it"),
    ID("id"),
    FR("fr"),
    FA("fa"),
    ES("es"),
    EN("en"),
    DE("de"),
    AR("ar");

    /**
     * The code string; it also builds the Locale for most constants and, in LanguageManager, the
     * zip entry name ECK_<code>.ini.
     */
    private String value;

    Language(String value) {
        this.value = value;
    }

    public String value() {
        return this.value;
    }

    /**
     * Parses a code by its value; Enum.valueOf would not work here because it expects constant
     * names such as ZH_CN. The argument must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    public static Language from(String language) {
        switch (language) {
            case "zh_CN":
                return ZH_CN;
            case "zh_TW":
                return ZH_TW;
            case "vi":
                return VI;
            case "uk":
                return UK;
            case "tr":
                return TR;
            case "th":
                return TH;
            case "ru":
                return RU;
            case "ro":
                return RO;
            case "pt":
                return PT;
            case "pl":
                return PL;
            case "no":
                return NO;
            case "nl":
                return NL;
            case "ko":
                return KO;
            case "ja":
                return JA;
            case "it":
                return IT;
            case "id":
                return ID;
            case "fr":
                return FR;
            case "fa":
                return FA;
            case "es":
                return ES;
            case "en":
                return EN;
            case "de":
                return DE;
            case "ar":
                return AR;
            default:
                return EN;
        }
    }

    /**
     * Constants with a Locale field use it, e.g. ZH_CN gives Locale.CHINA with country CN. The
     * rest use the code as a bare language, e.g. "uk" gives new Locale("uk"). Every current
     * constant has a case, so the default applies only to a constant added without one.
     */
    public static Locale from(Language language) {
        switch (language) {
            case ZH_CN:
                return Locale.CHINA;
            case ZH_TW:
                return Locale.TAIWAN;
            case KO:
                return Locale.KOREAN;
            case JA:
                return Locale.JAPANESE;
            case IT:
                return Locale.ITALIAN;
            case FR:
                return Locale.FRENCH;
            case EN:
                return Locale.ENGLISH;
            case DE:
                return Locale.GERMAN;
            case UK:
                return new Locale(language.value);
            case AR:
            case VI:
            case TR:
            case TH:
            case RU:
            case RO:
            case PT:
            case PL:
            case NO:
            case NL:
            case ID:
            case FA:
            case ES:
                return new Locale(language.value);
            default:
                return Locale.ENGLISH;
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
