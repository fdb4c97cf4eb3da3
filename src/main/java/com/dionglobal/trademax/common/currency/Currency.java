package com.dionglobal.trademax.common.currency;

/**
 * A currency, known by its ISO 4217 alphabetic code (e.g. "AUD").
 */
public class Currency {
    /**
     * The code is not checked. toString returns it unchanged, null included.
     */
    private final String isoCodeAlpha;

    public Currency(String isoCodeAlpha) {
        this.isoCodeAlpha = isoCodeAlpha;
    }

    public String getISOCodeAlpha() {
        return isoCodeAlpha;
    }

    @Override
    public String toString() {
        return isoCodeAlpha;
    }
}
