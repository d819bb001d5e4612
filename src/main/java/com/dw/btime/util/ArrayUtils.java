/*
 * Removes one element by index from an Object, long or int array and returns a new array one
 * element shorter; the three overloads follow the same steps.
 */
package com.dw.btime.util;

public class ArrayUtils {
    public static Object[] deleteArrayByIndex(int index, Object[] array) {
        // Null or empty input is returned unchanged, since there is nothing to remove.
        if (array == null || array.length == 0) {
            return array;
        }
        // The caller's array is changed in place: elements after index shift left by one, then the
        // first length-1 entries are copied out. For [a,b,c] and index 1, the input becomes
        // [a,c,c] and the result is [a,c]. An index at or past the last slot drops the last
        // element. A negative index throws in the loop, and the result is then a new array of
        // default values.
        Object[] newArray = new Object[array.length - 1];
        try {
            for (int i = index; i < array.length - 1; i++) {
                array[i] = array[i + 1];
            }
            System.arraycopy(array, 0, newArray, 0, newArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newArray;
    }
    public static long[] deleteArrayByIndex(int index, long[] array) {
        if (array == null || array.length == 0) {
            return array;
        }
        long[] newArray = new long[array.length - 1];
        try {
            for (int i = index; i < array.length - 1; i++) {
                array[i] = array[i + 1];
            }
            System.arraycopy(array, 0, newArray, 0, newArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newArray;
    }

    public static int[] deleteArrayByIndex(int index, int[] array) {
        if (array == null || array.length == 0) {
            return array;
        }
        int[] newArray = new int[array.length - 1];
        try {
            for (int i = index; i < array.length - 1; i++) {
                array[i] = array[i + 1];
            }
            System.arraycopy(array, 0, newArray, 0, newArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newArray;
    }
}
