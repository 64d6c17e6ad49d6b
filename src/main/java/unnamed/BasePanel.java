/*
 * Holds the state that every screen panel shares: the owning SceneCanvas, a page id, selection and
 * dirty flags, and a fill mode. paintAll clips drawing to the canvas size and, in fill mode 0,
 * clears the canvas to black. Subclasses then draw through the empty paintContent and paintOverlay
 * hooks and supply their own enter and exit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base for screens. setCanvas must run before painting.
 */
public abstract class BasePanel
{
    protected SceneCanvas canvas;
    private Image background = null;
    private LimitsHolder painter = new LimitsHolder();
    protected int originX = 0;
    protected int originY = 0;
    private boolean enabled = true;
    /**
     * 0 is the default and makes paintAll clear the whole canvas to black; any other value leaves
     * what was drawn before.
     */
    private int fillMode = 0;
    protected int pageId = 0;
    private boolean selected = false;
    private boolean dirty = false;

    public final void setCanvas(SceneCanvas canvas)
    {
        this.canvas = canvas;
    }

    public final void setFillMode(int mode)
    {
        this.fillMode = mode;
    }

    public final int getPageId()
    {
        return this.pageId;
    }

    public final void setSelected(boolean flag)
    {
        this.selected = flag;
    }

    public final boolean isSelected()
    {
        return this.selected;
    }

    public final void setDirty(boolean flag)
    {
        this.dirty = flag;
    }

    public final boolean isDirty()
    {
        return this.dirty;
    }

    public abstract void enter();

    public abstract void exit();

    public final boolean isEnabled()
    {
        return this.enabled;
    }

    public final SceneCanvas getCanvas()
    {
        return this.canvas;
    }

    public final void paintAll(Graphics g)
    {
        // Clipping first keeps the fill and any later drawing inside the canvas bounds.
        this.clipToCanvas(g);
        if (fillMode == 0)
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        }
    }

    public void clipToCanvas(Graphics g)
    {
        g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
    }

    public void paintContent(Graphics g)
    {
    }

    public void paintOverlay(Graphics g)
    {
    }
}
