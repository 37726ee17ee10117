package unnamed;

/**
 * Shared layout measures.
 */
public class UiMetrics {
    /** Extra margin taken off wrapped text widths. */
    public static int paddingSmall = 4;
    /** Height of the bottom soft-key row left undimmed under an overlay. */
    public static int rowHeight = MenuScreen.barHeight;
    /** Width of one CJK character of the default font, for label columns. */
    public static int sampleCharWidth = FontDrawing.proportionalFontSmall.charWidth('国');
    /** When set, menu titles are cut at the first '['. */
    public static boolean cutTitlesAtBracket = false;
}
