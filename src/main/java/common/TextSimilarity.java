/*
 * Scores how alike two strings are from their Levenshtein edit distance, divided by the longer
 * length.
 */
package common;

public class TextSimilarity {
    /** 1 - Levenshtein distance / length of the longer text: 0 is nothing alike, 1 is equal. */
    public static double similarity(String a, String b) {
        int longer = Math.max(a.length(), b.length());
        // Two empty strings count as equal, which avoids 0/0.
        if (longer == 0) return 1;
        // For example, "Haus" and "Maus" have distance 1 and longer length 4, giving 0.75.
        return 1 - (double) distance(a, b) / longer;
    }

    private static int distance(String a, String b) {
        // Keeps only two rows of the edit matrix, swapped after each character of a, so memory
        // grows only with b's length.
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) previous[j] = j;

        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int replace = previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
                // Takes the cheapest of substituting or keeping, deleting from a, or inserting
                // into a.
                current[j] = Math.min(replace, Math.min(previous[j], current[j - 1]) + 1);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }
}
