/*
 * Maps operation codes 1 to 5 to names. Any other code yields the four-letter string "null", not a
 * null reference.
 */
package com.tapsdk.tapad;

public final class OperationNames {
    public static String toOperationName(int operation) {
        return operation == 1 ? "Merge" : operation == 2 ? "Add" : operation == 3 ? "Subtract" : operation == 4 ? "Intersect" : operation == 5 ? "ExcludeIntersections" : "null";
    }
}
