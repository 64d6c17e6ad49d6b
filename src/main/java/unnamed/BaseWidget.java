package unnamed;

/**
 * 可交互组件: a widget with bounds, a listener for its events and a focus flag. The input hooks
 * do nothing unless a widget overrides them.
 */
public abstract class BaseWidget extends Widget {

    /** The rect handed in; hit tests and the paint-skip test of BaseScreen use it. */
    public Rect bounds;

    protected MidletEventHandler listener;

    private boolean focused = false;

    public BaseWidget(Rect rect) {
        setBounds(rect);
    }

    public void setBounds(Rect rect) {
        bounds = rect;
        x = rect.x;
        y = rect.y;
        width = rect.width;
        height = rect.height;
    }

    public final void setListener(MidletEventHandler listener) {
        this.listener = listener;
    }

    public void focus() {
        focused = true;
    }

    public void unfocus() {
        focused = false;
    }

    public final boolean isFocused() {
        return focused;
    }

    public void handleKeys(boolean[] keys) {
    }

    public void onPress(int x, int y) {
    }

    public void onTap(int x, int y) {
    }

    public void onDrag(int x, int y) {
    }

    public void scrollByPage(int command) {
    }

    public abstract void releaseImages();
}
