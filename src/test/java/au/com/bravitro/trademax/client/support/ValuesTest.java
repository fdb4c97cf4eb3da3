package au.com.bravitro.trademax.client.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ValuesTest {

    @Test
    void numberAbbreviatorAbbreviatesThousandsAndMillionsOnly() {
        NumberAbbreviator.AbbreviationResult thousands = NumberAbbreviator.abbreviate(1234);
        assertEquals("1.23T", thousands.getText());
        assertTrue(thousands.isAbbreviated());
        assertEquals("1.5M", NumberAbbreviator.abbreviate(1500000).getText());
        NumberAbbreviator.AbbreviationResult small = NumberAbbreviator.abbreviate(999);
        assertEquals("999", small.getText());
        assertFalse(small.isAbbreviated());
        assertEquals("", NumberAbbreviator.abbreviate(null).getText());
    }
}
