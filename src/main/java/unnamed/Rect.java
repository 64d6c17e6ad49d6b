/*
 * Holds a mutable rectangle and tests whether a point lies inside it.
 */
package unnamed;

public final class Rect {
  public int x;
  public int y;
  public int width;
  public int height;

  public Rect() {
    this(0, 0, 0, 0);
  }

  public Rect(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public Rect(int width, int height) {
    this.x = (AppConfig.screenWidth - width) / 2;
    this.y = (AppConfig.screenHeight - height) / 2;
    this.width = width;
    this.height = height;
  }
  
  public boolean contains(int x, int y) {
    int w = width;
    int h = height;
    if ((w | h) < 0) {
      return false;
    }
    int x0 = this.x;
    int y0 = this.y;
    if (x < x0 || y < y0) {
        return false;
    }
    w += x0;
    h += y0;
    // The right and bottom edges are excluded, so with x 0 and width 10 the point x 10 is outside;
    // the w < x0 test accepts an edge sum that wrapped past Integer.MAX_VALUE.
    return ((w < x0 || w > x) && (h < y0 || h > y));
  }
}
