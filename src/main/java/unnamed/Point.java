/*
 * A mutable x and y pair, set together by setPosition.
 */
package unnamed;

public final class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        setPosition(x, y);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
