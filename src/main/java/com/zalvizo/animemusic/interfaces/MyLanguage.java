package com.zalvizo.animemusic.interfaces;

/**
 * App languages with their ISO 639 codes. Indonesian also answers to "in", the code older systems
 * report.
 */
public enum MyLanguage {
    UNKNOWN(""),
    ENGLISH("en"),
    VIETNAMESE("vi"),
    PORTUGUESE("pt"),
    INDONESIAN("id", "in"),
    THAI("th"),
    SPANISH("es"),
    RUSSIAN("ru"),
    CHINESE("zh"),
    ARABIC("ar"),
    JAPANESE("ja"),
    FRENCH("fr");

    private final String[] codes;

    MyLanguage(String... codes) {
        this.codes = codes;
    }

    public String getCode() {
        return codes[0];
    }

    /**
     * Reads both a stored name (toString()) and a system language code. Anything else is UNKNOWN.
     */
    public static MyLanguage languageOf(String lang) {
        for (MyLanguage language : values()) {
            if (language.name().equals(lang)) {
                return language;
            }
            for (String code : language.codes) {
                if (!code.isEmpty() && code.equalsIgnoreCase(lang)) {
                    return language;
                }
            }
        }
        return UNKNOWN;
    }
}
