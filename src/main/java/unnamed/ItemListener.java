package unnamed;

/**
 * Receives change, select and action notices from a source.
 */
public interface ItemListener {
    void onItemChanged(Object source, int index);
    void onSelect(Object source);
    void onAction(Object source);
}
