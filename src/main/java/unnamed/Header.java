package unnamed;

/**
 * Plain data holder with no behaviour; tag and kind start at zero.
 */
public class Header {
	public int tag;
	public byte kind;
}
