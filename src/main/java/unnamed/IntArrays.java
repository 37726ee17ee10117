/*
 * Linear search that returns the first index holding a value in an int array, or -1 if the value
 * is absent.
 */
package unnamed;

import java.util.Random;

public class IntArrays {

    private static Random random = new Random();

    public static int indexOf(int elem, int[] array) {
        for (int j = 0; j < array.length; j++) {
            if (elem == array[j]) {
                return j;
            }
        }
        return -1;
    }

}
