package unnamed;

import java.util.Random;

public class IntArrays {

    private static Random random = new Random();

    public static int indexOf(int elem, int[] i) {
        for (int j = 0; j < i.length; j++) {
            if (elem == i[j]) {
                return j;
            }
        }
        return -1;
    }

}
