/*
 * Static checks that tell whether an edit keeps a text control within a maximum length, by adding
 * the edit's net change in length to the current length, where a null text counts as zero.
 */
package au.com.bravitro.trademax.client.support.textinput;

import javafx.scene.control.TextInputControl;

public class TextInputLimitSupport {
    static boolean canReplaceText(TextInputControl textInputControl, int maxLength, int start, int end, String
            newText) {
        // Net growth of the replaced range [start, end); e.g. text "abcd" with max 5, replacing
        // 1..3 with "xyz" adds 1 and gives 5, which is allowed. newText must not be null here.
        int extraCharacters = newText.length() - (end - start);
        if (lengthNullSafe(textInputControl.getText()) + extraCharacters <= maxLength)
            return true;
        return false;
    }

    static boolean canReplaceSelection(TextInputControl textInputControl, int maxLength, String newText) {
        String selectedText = textInputControl.getSelectedText();
        int extraCharacters = lengthNullSafe(newText) - lengthNullSafe(selectedText);
        if (lengthNullSafe(textInputControl.getText()) + extraCharacters <= maxLength)
            return true;
        return false;
    }

    private static int lengthNullSafe(String s) {
        return s != null ? s.length() : 0;
    }
}
