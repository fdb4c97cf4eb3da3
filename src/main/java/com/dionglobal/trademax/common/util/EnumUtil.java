package com.dionglobal.trademax.common.util;

/**
 * Display text for enum constants.
 */
public final class EnumUtil {

    private EnumUtil() {
    }

    /**
     * @return the constant's name as display text, e.g. BUY_LIMIT as "Buy Limit"
     */
    public static String getNameAsCamelCase(Enum<?> value) {
        return getNameAsCamelCase(value.name());
    }

    /**
     * @return the constant name as display text: each underscore-separated word capitalised, joined by a space
     */
    public static String getNameAsCamelCase(String name) {
        StringBuilder text = new StringBuilder();
        // Empty words from leading, trailing or doubled underscores are skipped. "_BUY__LIMIT"
        // gives "Buy Limit", and an empty name gives "".
        for (String word : name.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (text.length() > 0) {
                text.append(' ');
            }
            // Case is changed with the default locale.
            text.append(word.substring(0, 1).toUpperCase()).append(word.substring(1).toLowerCase());
        }
        return text.toString();
    }
}
