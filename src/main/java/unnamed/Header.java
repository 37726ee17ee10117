package unnamed;

/**
 * Plain data holder with no behaviour; size and kind start at zero.
 */
public class Header {
	public int size;
	public byte kind;
}
