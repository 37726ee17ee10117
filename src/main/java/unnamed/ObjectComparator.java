/*
 * Callback that compares two objects and returns an int ordering result.
 */
package unnamed;

public interface ObjectComparator {
    public int compare(Object o1, Object o2);
}
