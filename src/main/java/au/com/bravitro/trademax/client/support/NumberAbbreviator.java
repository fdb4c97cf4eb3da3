/*
 * Turns a number into short display text, scaled to billions, millions or thousands with a B, M or
 * T suffix. It also reports whether any scaling took place. The first magnitude whose scaled
 * absolute value is at least 1 wins, and the number of decimals shrinks as the scaled value grows.
 */
package au.com.bravitro.trademax.client.support;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberAbbreviator {
    private static final DecimalFormat NUMBER_FORMAT_2_DECIMALS = new DecimalFormat("#,##0.##");
    private static final DecimalFormat NUMBER_FORMAT_1_DECIMALS = new DecimalFormat("#,##0.#");
    private static final DecimalFormat NUMBER_FORMAT_0_DECIMALS = new DecimalFormat("#,##0");

    public static AbbreviationResult abbreviate(Number value) {
        // Null gives empty text and is reported as not abbreviated.
        if (value == null) return new AbbreviationResult("", false);

        double billions = value.doubleValue() / 1e9;
        if (Math.abs(billions) >= 1) {
            // For example, 1,234,567 fails the billions test, becomes 1.234567 millions and is
            // formatted with two decimals as "1.23M".
            return text(billions, "B");
        }

        double millions = value.doubleValue() / 1e6;
        if (Math.abs(millions) >= 1) {
            return text(millions, "M");
        }

        double thousands = value.doubleValue() / 1e3;
        if (Math.abs(thousands) >= 1) {
            return text(thousands, "T");
        }

        return text(value.doubleValue(), null);
    }

    /**
     * Unscaled values always allow two decimals. Scaled values get none from 100 up, one from 10
     * up, and two below that, so 45,600 becomes 45.6 thousands and the text "45.6T".
     */
    private static AbbreviationResult text(double abbreviatedValue, String suffix) {
        final NumberFormat format;
        if (suffix == null) {
            format = NUMBER_FORMAT_2_DECIMALS;
        } else if (Math.abs(abbreviatedValue) >= 100) {
            format = NUMBER_FORMAT_0_DECIMALS;
        } else if (Math.abs(abbreviatedValue) >= 10) {
            format = NUMBER_FORMAT_1_DECIMALS;
        } else {
            format = NUMBER_FORMAT_2_DECIMALS;
        }
        return new AbbreviationResult(format.format(abbreviatedValue)+(suffix != null ? suffix : ""), suffix != null);
    }

    public static class AbbreviationResult {
        private final String text;
        private final boolean abbreviated;

        private AbbreviationResult(String text, boolean abbreviated) {
            this.text = text;
            this.abbreviated = abbreviated;
        }

        public String getText() {
            return text;
        }

        public boolean isAbbreviated() {
            return abbreviated;
        }
    }
}
