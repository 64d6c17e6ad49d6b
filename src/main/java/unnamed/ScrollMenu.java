package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Popup menu with at most six visible rows and one level of submenus. In a ListModel, cursorRow
 * is the cursor row within the visible rows (0 to 5) and firstVisible is the first visible item. The
 * item under the cursor is their sum. An ownerIndex of -1 is treated as the main menu; a submenu
 * holds the index of the main item that owns it.
 */
public final class ScrollMenu extends BaseScreen {
    /**
     * Used as the bottom edge that a menu must stay above.
     */
    private final int bottomEdge = AppConfig.screenHeight - 23;
    private BaseScreen parent;
    private int messageType = 0;
    private ListModel mainMenu = new ListModel();
    private ListModel activeMenu = new ListModel();
    private Hashtable subMenus = new Hashtable();

    public ScrollMenu(BaseScreen parent, int screenId, int extra) {
        super(screenId);
        this.parent = parent;
        // Fixed message type sent to the parent on every selection.
        messageType = 3000;
    }

    public final void enter() {
    }

    public final void setItems(String[] items, boolean checkable) {
        // Since y is bottomEdge itself, the main menu always ends exactly at bottomEdge.
        mainMenu = buildMenu(items, checkable, 10, bottomEdge);
        activeMenu = mainMenu;
    }

    public final void addCheckedItem(String[] items, int index) {
        // The submenu overlaps the main menu's right edge by 3 pixels and sits level with its
        // owning item. This must follow setItems, which sizes mainMenu.checked.
        ListModel sub = buildMenu(items, false, mainMenu.x + 5 + mainMenu.width - 8, mainMenu.itemTop(index));
        // buildMenu copies the main menu's cursor, which may lie past the submenu's items.
        sub.cursorRow = sub.firstVisible = 0;
        sub.ownerIndex = index;
        mainMenu.checked[index] = true;
        // Submenus are keyed by the decimal main-item index. handleKeys builds the same key from
        // the main cursor.
        subMenus.put(new StringBuffer().append(index).toString(), sub);
        activeMenu = mainMenu;
    }

    private ListModel buildMenu(String[] items, boolean checkable, int x, int y) {
        ListModel menu = new ListModel();
        menu.items = items;
        menu.checked = new boolean[menu.items.length];
        int maxLabelWidth = 0;
        int menuHeight;
        // Each row is fontHeight + 1 high, plus 5 for the border. More than six items adds 20 for
        // the scroll arrows. Example: fontHeight 12 gives 83 for six items and 103 for eight.
        if (menu.items.length > 6) {
            menuHeight = 6 * (AppConfig.fontHeight + 1) + 5 + 20;
        } else {
            menuHeight = menu.items.length * (AppConfig.fontHeight + 1) + 5;
        }
        int menuY = y + menuHeight < bottomEdge ? y : bottomEdge - menuHeight;
        for (int index = 0; index < menu.items.length; index++) {
            // Width fits the widest label plus padding. Checkable menus get extra room for the
            // submenu arrow.
            int itemWidth = AppConfig.uiFont.stringWidth(menu.items[index]) + AppConfig.cjkCharWidth;
            if (checkable) {
                itemWidth += AppConfig.digitCharWidth;
            }
            if (maxLabelWidth < itemWidth) {
                maxLabelWidth = itemWidth;
            }
        }
        menu.x = x;
        menu.y = menuY;
        menu.width = maxLabelWidth;
        menu.height = menuHeight;
        menu.itemArea = new Rect(menu.x, menu.y, menu.width, menu.height);
        // With scrolling, the item area sits between the arrows. upArrowArea is the strip at the top
        // and moves the cursor up; downArrowArea is the strip at the bottom and moves it down.
        if (menu.items.length > 6) {
            menu.itemArea = new Rect(menu.x, menu.y + 13, menu.width, menu.height - 23);
            menu.upArrowArea = new Rect(menu.x, menu.y - 5, menu.width, 18);
            menu.downArrowArea = new Rect(menu.x, menu.y + menu.height - 10, menu.width, 15);
        }
        if (activeMenu != null && activeMenu.ownerIndex == menu.ownerIndex) {
            menu.cursorRow = activeMenu.cursorRow;
            menu.firstVisible = activeMenu.firstVisible;
        }
        return menu;
    }

    public final void paintContent(Graphics graphics) {
        graphics.setFont(AppConfig.uiFont);
        drawMenu(graphics, mainMenu);
        if (activeMenu.ownerIndex != -1) {
            drawMenu(graphics, activeMenu);
        }
    }

    private void drawMenu(Graphics graphics, ListModel menu) {
        graphics.setClip(menu.x, menu.y, menu.width, menu.height);
        graphics.setColor(223, 227, 221);
        graphics.fillRect(menu.x, menu.y, menu.width, menu.height);
        graphics.setColor(85, 96, 108);
        graphics.drawRect(menu.x, menu.y, menu.width - 1, menu.height - 1);
        graphics.setColor(16777215);
        graphics.drawRect(menu.x + 1, menu.y + 1, menu.width - 3, menu.height - 3);
        int visible = menu.items.length > 6 ? 6 : menu.items.length;
        for (int row = 0; row < visible; row++) {
            graphics.setColor(0);
            String label = menu.items[row + menu.firstVisible];
            graphics.drawString(label, menu.x + 5, menu.itemTop(row), 20);
            if (menu.checked[row + menu.firstVisible]) {
                graphics.setColor(0);
                drawArrow(graphics, menu.x + 5 + menu.width - 17, menu.itemTop(row) + (AppConfig.fontHeight + 2) / 2);
            }
            boolean sameRow = activeMenu.items == menu.items;
            if (sameRow) {
                menu.cursorRow = activeMenu.cursorRow;
                menu.firstVisible = activeMenu.firstVisible;
            }
            // The cursor row is drawn a second time, light on a dark bar.
            if (row == menu.cursorRow) {
                graphics.setColor(41, 41, 41);
                graphics.fillRect(menu.x + 5 - 2, menu.itemTop(row) - 1, menu.width - 8, AppConfig.fontHeight + 2);
                graphics.setColor(16777215);
                label = menu.items[row + menu.firstVisible];
                graphics.drawString(label, menu.x + 5, menu.itemTop(row), 20);
                if (menu.checked[row + menu.firstVisible]) {
                    graphics.setColor(16777215);
                    drawArrow(graphics, menu.x + 5 + menu.width - 17, menu.itemTop(row) + (AppConfig.fontHeight + 2) / 2);
                }
            }
        }
        if (menu.items.length > 6) {
            // scroll arrows: white when that end of the list is reached
            graphics.setColor(0);
            // The bottom arrow turns white on the last window, e.g. firstVisible 4 of ten items. The
            // top arrow turns white at firstVisible 0.
            if (menu.firstVisible == menu.items.length - 6) {
                graphics.setColor(16777215);
            }
            int downX = menu.x + menu.width / 2 - 6;
            int downY = menu.y + menu.height - 10;
            for (int t = 0; t < 6; t++) {
                graphics.fillRect(downX + t, downY, 11 - t * 2, t + 1);
            }
            graphics.setColor(0);
            if (menu.firstVisible == 0) {
                graphics.setColor(16777215);
            }
            int upX = menu.x + menu.width / 2 - 6;
            int upY = menu.y + 3;
            for (int t = 0; t < 6; t++) {
                graphics.fillRect(upX + (5 - t), upY + t, 2 * (t + 1) - 1, 1);
            }
        }
    }

    // small right-pointing triangle marking an entry with a submenu
    private static void drawArrow(Graphics graphics, int x, int y) {
        int top = y - 6;
        for (int step = 0; step < 6; step++) {
            graphics.fillRect(x, top + step, step + 1, 11 - step * 2);
        }
    }

    public final int getSelectedIndex() {
        return activeMenu.cursorRow + activeMenu.firstVisible;
    }

    public final int getSelectedId() {
        return activeMenu.ownerIndex;
    }

    public final void handleKeys(boolean[] keys) {
        if (keys[0]) {
            activeMenu.cursorRow--;
            clampCursor();
        } else if (keys[1]) {
            activeMenu.cursorRow++;
            clampCursor();
        } else if (keys[2]) {
            // Closing a submenu stores it back, so its cursor is kept for the next time it opens.
            if (activeMenu.ownerIndex != -1) {
                subMenus.put(new StringBuffer().append(mainMenu.cursorRow + mainMenu.firstVisible).toString(), activeMenu);
                activeMenu = mainMenu;
                canvas.forceFullRepaint();
            }
        } else if (keys[3]) {
            if (activeMenu.ownerIndex == -1 && activeMenu.checked[mainMenu.cursorRow + mainMenu.firstVisible]) {
                activeMenu = (ListModel) subMenus.get(new StringBuffer().append(mainMenu.cursorRow + mainMenu.firstVisible).toString());
                activeMenu.ownerIndex = mainMenu.cursorRow + mainMenu.firstVisible;
                mainMenu.checked[mainMenu.cursorRow + mainMenu.firstVisible] = true;
            }
        } else if (keys[4] || keys[5]) {
            if (activeMenu.ownerIndex == -1) {
                if (activeMenu.checked[mainMenu.cursorRow + mainMenu.firstVisible]) {
                    activeMenu = (ListModel) subMenus.get(new StringBuffer().append(mainMenu.cursorRow + mainMenu.firstVisible).toString());
                    activeMenu.ownerIndex = mainMenu.cursorRow + mainMenu.firstVisible;
                    mainMenu.checked[mainMenu.cursorRow + mainMenu.firstVisible] = true;
                } else {
                    parent.handleEvent(new Message(messageType, 0, this));
                    canvas.removeScene(this, true);
                }
            } else {
                // The parent is notified before activeMenu returns to the main menu. During
                // handleEvent, getSelectedId and getSelectedIndex still describe the submenu.
                parent.handleEvent(new Message(messageType, 0, this));
                canvas.removeScene(this, true);
                if (activeMenu.ownerIndex != -1) {
                    subMenus.put(new StringBuffer().append(mainMenu.cursorRow + mainMenu.firstVisible).toString(), activeMenu);
                    activeMenu = mainMenu;
                }
            }
        } else if (keys[6]) {
            canvas.removeScene(this, true);
        }
        canvas.forceFullRepaint();
        super.handleKeys(keys);
        canvas.requestRepaint();
    }

    public final void processKeys(boolean[] keys) {
        // Only up and down are acted on here.
        if (keys[0] || keys[1]) {
            handleKeys(keys);
        }
    }

    public final void handlePress(int x, int y) {
        if (activeMenu.itemArea.contains(x, y)) {
            activeMenu.cursorRow = activeMenu.indexAt(y);
            clampCursor();
        } else if (activeMenu.upArrowArea != null && activeMenu.upArrowArea.contains(x, y)) {
            activeMenu.cursorRow--;
            clampCursor();
        } else if (activeMenu.downArrowArea != null && activeMenu.downArrowArea.contains(x, y)) {
            activeMenu.cursorRow++;
            clampCursor();
        } else if (activeMenu.ownerIndex == -1) {
            canvas.removeScene(this, true);
        }
        canvas.forceFullRepaint();
        canvas.requestRepaint();
    }

    public final void handleDrag(int x, int y) {
        if (activeMenu.itemArea.contains(x, y)) {
            activeMenu.cursorRow = activeMenu.indexAt(y);
            clampCursor();
        }
        canvas.forceFullRepaint();
        canvas.requestRepaint();
    }

    public final void handleRelease(int x, int y) {
        if (activeMenu.itemArea.contains(x, y)) {
            // A press in the item area acts as the select key. The flag is set in the shared
            // canvas.keys and is not cleared here.
            canvas.keys[4] = true;
            handleKeys(canvas.keys);
        } else if ((activeMenu.upArrowArea == null || !activeMenu.upArrowArea.contains(x, y)) && (activeMenu.downArrowArea == null || !activeMenu.downArrowArea.contains(x, y))) {
            if (activeMenu.ownerIndex != -1) {
                subMenus.put(new StringBuffer().append(mainMenu.cursorRow + mainMenu.firstVisible).toString(), activeMenu);
                activeMenu = mainMenu;
                canvas.forceFullRepaint();
            }
        }
        canvas.forceFullRepaint();
        canvas.requestRepaint();
    }

    // keeps the cursor within the six visible rows, scrolling or wrapping around
    private void clampCursor() {
        if (activeMenu.cursorRow < 0) {
            if (activeMenu.firstVisible == 0) {
                // Moving up past the first item wraps to the last. A short list puts the cursor on
                // its last row; a long one shows its last six items. Example: ten items give
                // firstVisible 4 and row 5, which is item 9.
                if (activeMenu.itemCount() < 6) {
                    activeMenu.cursorRow = activeMenu.itemCount() - 1;
                } else {
                    activeMenu.cursorRow = 5;
                    activeMenu.firstVisible = activeMenu.items.length - activeMenu.cursorRow - 1;
                }
            } else {
                activeMenu.firstVisible--;
                activeMenu.cursorRow = 0;
            }
        } else if (activeMenu.cursorRow == 6) {
            // Scrolls while an item remains below. Example: ten items at firstVisible 4 give 6 + 4 =
            // 10, which is not below 10, so the cursor wraps to the top.
            if (activeMenu.cursorRow + activeMenu.firstVisible < activeMenu.items.length) {
                activeMenu.firstVisible++;
                activeMenu.cursorRow = 5;
            } else {
                activeMenu.cursorRow = 0;
                activeMenu.firstVisible = 0;
            }
        } else if (activeMenu.items.length < 6 && activeMenu.cursorRow == activeMenu.itemCount()) {
            activeMenu.cursorRow = 0;
            activeMenu.firstVisible = 0;
        }
    }
}
