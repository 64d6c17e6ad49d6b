package unnamed;

/**
 * One menu level of ScrollMenu: its items, which of them own a submenu, its place and its cursor.
 * Rows are fontHeight + 1 apart below a 3-pixel border; a list of more than six items leaves 10
 * more pixels for the top arrow.
 */
public final class ListModel {
    public String[] items = new String[0];
    public boolean[] checked = new boolean[0];
    public int x;
    public int y;
    public int width;
    public int height;
    /** Item area, top arrow strip and bottom arrow strip. */
    public Rect itemArea = new Rect();
    public Rect upArrowArea;
    public Rect downArrowArea;
    /** Cursor row among the visible rows (0 to 5). */
    public int cursorRow;
    /** First visible item. */
    public int firstVisible;
    /** The main item that owns this submenu, or -1 for the main menu. */
    public int ownerIndex = -1;

    public int itemTop(int row) {
        return y + (items.length > 6 ? 13 : 3) + row * (AppConfig.fontHeight + 1);
    }

    public int itemCount() {
        return items.length;
    }

    public int indexAt(int py) {
        int row = (py - itemTop(0)) / (AppConfig.fontHeight + 1);
        int last = (items.length > 6 ? 6 : items.length) - 1;
        return row < 0 ? 0 : (row > last ? last : row);
    }
}
