// Stand-in for the Rong Cloud IM SDK's AndroidEmoji: tells whether a text holds emoji.
package io.rong.imkit.emoticon;

public class AndroidEmoji {

    public static boolean isEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0x00A9 || cp == 0x00AE) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
