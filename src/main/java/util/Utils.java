/*
 * Builds a mutable HashSet from an array, dropping duplicates; the array's order is not kept.
 */
package util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class Utils {
    public static Set<String> setOf(String[] items) {
        return new HashSet<>(Arrays.asList(items));
    }
}
