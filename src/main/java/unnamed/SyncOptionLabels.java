package unnamed;

/**
 * Fixed label texts. searchHint is the friend list's search bar text while no search is in
 * effect (key 5 or a tap starts a search).
 */
public class SyncOptionLabels {
    public static final String searchHint = "按5键搜索好友";
}
