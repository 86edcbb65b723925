/*
 * String helpers that call straight into String; each one throws NullPointerException when given a
 * null s.
 */
package text;

public final class StringExt {
    public static boolean isBlank(String s) {
        return s.trim().isEmpty();
    }

    public static boolean contains(String s, String part) {
        return s.contains(part);
    }

    /** s without every trailing c. */
    public static String trimEnd(String s, char c) {
        // Walks back from the end: for "a//" with '/' the result is "a", and a string made only of
        // c becomes empty.
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == c) end--;
        return s.substring(0, end);
    }
}
