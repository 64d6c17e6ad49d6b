package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 首页图标菜单: the home page's band above the ticker (iconStripArea). The title of the selected
 * entry is drawn in the 25-pixel header, and the icons in a row across iconRowArea with the selected
 * one framed by selectorImage. The row scrolls so the selection stays in view, sliding a little
 * on each refresh.
 */
final class ImageStrip extends BaseWidget {
    private Image[] icons;
    /** Optional icons for the selected entry; null draws the plain ones. */
    private Image[] selectedIcons;
    private String[] titles;
    private int baseId;
    private int selected = 0;
    private int cellWidth;
    /** Left edge of the row in pixels, and where it slides to. */
    private int offset = 0;
    private int targetOffset = 0;
    /** Set by a press on the selected icon; its release then opens it. */
    private boolean pending = false;

    ImageStrip(Image[] icons, Image[] selectedIcons, String[] titles, int baseId) {
        super(AppConfig.iconStripArea);
        this.icons = icons;
        this.selectedIcons = selectedIcons;
        this.titles = titles;
        this.baseId = baseId;
        this.cellWidth = AppConfig.selectorImage.getWidth() + 4;
    }

    final void clearPending(boolean pending) {
        this.pending = pending;
    }

    final int getSelectedIndex() {
        return selected;
    }

    /** Called every frame: slides the row halfway to its target. */
    final void refresh() {
        if (offset != targetOffset) {
            offset = (offset + targetOffset) / 2;
            listener.getCanvas().requestRepaint();
        }
    }

    private void select(int index) {
        selected = (index + titles.length) % titles.length;
        int left = selected * cellWidth;
        int visible = AppConfig.iconRowArea.width - cellWidth;
        if (left + targetOffset < 0) {
            targetOffset = -left;
        } else if (left + targetOffset > visible) {
            targetOffset = visible - left;
        }
    }

    /** The entry under a point of iconRowArea, or -1. */
    private int indexAt(int px, int py) {
        Rect area = AppConfig.iconRowArea;
        if (!area.contains(px, py)) {
            return -1;
        }
        int index = (px - area.x - offset) / cellWidth;
        return index < titles.length ? index : -1;
    }

    public final void paint(Graphics g) {
        g.setClip(x, y, width, height);
        g.setColor(0);
        g.fillRect(x, y, width, height);
        g.drawImage(AppConfig.titleBarImage, x, y, Graphics.TOP | Graphics.LEFT);
        g.setFont(AppConfig.uiFont);
        g.setColor(16777215);
        g.drawString(titles[selected], x + width / 2, y + (25 - AppConfig.fontHeight) / 2,
                Graphics.TOP | Graphics.HCENTER);
        Rect area = AppConfig.iconRowArea;
        g.setClip(area.x, area.y, area.width, area.height);
        int centreY = area.y + area.height / 2;
        for (int i = 0; i < icons.length; i++) {
            int centreX = area.x + offset + i * cellWidth + cellWidth / 2;
            Image icon = (i == selected && selectedIcons != null) ? selectedIcons[i] : icons[i];
            if (icon != null) {
                g.drawImage(icon, centreX, centreY, Graphics.VCENTER | Graphics.HCENTER);
            }
            if (i == selected) {
                g.drawImage(AppConfig.selectorImage, centreX, centreY, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    }

    /**
     * LEFT and RIGHT move the selection, wrapping at the ends; DOWN sends +3, FIRE +6, the left
     * soft key +7 and the right soft key +8.
     */
    public final void handleKeys(boolean[] keys) {
        if (keys[2]) {
            select(selected - 1);
        } else if (keys[3]) {
            select(selected + 1);
        } else if (keys[1]) {
            listener.handleEvent(new Message(baseId + 3, 0, this));
        } else if (keys[4]) {
            listener.handleEvent(new Message(baseId + 6, 0, this));
        } else if (keys[5]) {
            listener.handleEvent(new Message(baseId + 7, 0, this));
        } else if (keys[6]) {
            listener.handleEvent(new Message(baseId + 8, 0, this));
        } else {
            return;
        }
        listener.getCanvas().resetKeys();
    }

    /** A press selects the icon under it; a press on the selected icon arms it. */
    public final void onPress(int px, int py) {
        int index = indexAt(px, py);
        pending = index >= 0 && index == selected;
        if (index >= 0) {
            select(index);
        }
    }

    /** Releasing an armed icon opens it (+6). */
    public final void onTap(int px, int py) {
        if (pending && indexAt(px, py) == selected) {
            listener.handleEvent(new Message(baseId + 6, 0, this));
        }
        pending = false;
    }

    public final void releaseImages() {
    }
}
