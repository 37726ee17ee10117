package unnamed;

/**
 * Receives a popup's soft-key choices: onItemChanged for OK / the left soft key (with the
 * cursor), onSelect for Back / the right soft key, onAction for the menu key, FIRE or the middle.
 */
public interface ItemListener {
    void onItemChanged(Object source, int index);
    void onSelect(Object source);
    void onAction(Object source);
}
