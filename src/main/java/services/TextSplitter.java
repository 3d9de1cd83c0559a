/*
 * Splits long text into consecutive pieces no longer than max, preferring to cut after a sentence
 * end and then after a space.
 */
package services;

import java.util.ArrayList;

public class TextSplitter {
    /**
     * Cuts the text into pieces of at most max characters that add up to the text. A piece ends
     * after its last sentence end (. ! ? or a line break), else after its last space, else at max.
     */
    public static ArrayList<String> split(String text, int max) {
        ArrayList<String> pieces = new ArrayList<>();
        int start = 0;
        // For example, "Hi. You there" with max 8 gives "Hi.", " You " and "there"; empty text
        // gives no pieces.
        while (text.length() - start > max) {
            int end = cutPoint(text, start, start + max);
            pieces.add(text.substring(start, end));
            start = end;
        }
        if (start < text.length()) pieces.add(text.substring(start));
        return pieces;
    }

    private static int cutPoint(String text, int start, int limit) {
        // The search stops above start, so a cut found here always leaves a piece of at least two
        // characters.
        for (int i = limit - 1; i > start; i--) {
            if (".!?\n".indexOf(text.charAt(i)) >= 0) return i + 1;
        }
        for (int i = limit - 1; i > start; i--) {
            if (text.charAt(i) == ' ') return i + 1;
        }
        return limit;
    }
}
