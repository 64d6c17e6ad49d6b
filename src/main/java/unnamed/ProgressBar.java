/*
 * Computes and draws a vertical scroll thumb for a list of `steps` positions. The constructor
 * derives the track length, the thumb length and the per-step distance, stored as fixed point
 * scaled by 10000. setValue, stepBack and stepForward recompute thumbOffset from value. paint
 * draws a one-pixel border, a grey track and the thumb at that offset, and getPosition converts
 * value back to a pixel offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * ProgressBar
 * ===========
 * Paints the vertical "thumb" - the dragable block that offers visual feedback for position in a page.
 * 
 * Keeps track of the thumb's size and location, and renders the lists progress bar.
 */
public final class ProgressBar extends BaseWidget {

    private int thumbLength = 0;
    private int stepLength = 0;
    private int value = 0;
    private int steps = 0;
    private int thumbOffset = 0;
    private int trackLength = 0;
    private int scale = 1;
    private boolean dragging = false;
    
    public ProgressBar(Rect frame, int numberOfLines) {
        super(frame);
        
        // starting state
        this.steps = numberOfLines;
        this.value = 0;
        this.dragging = false;
        // The track excludes the one-pixel border at top and bottom. Example: height 102 and 7
        // steps give track 100; 100 / 7 = 14 with remainder 2, so the thumb rounds up to 15.
        this.trackLength = this.height - 2;
        // numberOfLines is a divisor here and must be at least 1.
        this.thumbLength = this.trackLength / this.steps;
        this.thumbLength = this.trackLength % this.steps == 0 ? this.thumbLength 
                                                            : this.thumbLength + 1;
        // The thumb is never shorter than 3 pixels, however many steps there are.
        this.thumbLength = this.thumbLength < 3 ? 3 
                                               : this.thumbLength;
        this.thumbOffset = this.thumbLength * this.value;
        
        // we use fixed point arithmetic here to track the relative pixel offset of the handle in its scrollbar
        if (this.steps - 1 > 0) {
        	this.stepLength = (10000 * (this.trackLength - this.thumbLength)) / (this.steps - 1);
        }
    }
    
    public final void paint(Graphics g) {
        g.setClip(x, y, width, height);

        // border
        g.setColor(0x00);
        g.fillRect(x, y, width, height);

        // background
        g.setColor(0x80, 0x80, 0x80);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        
        // thumb
        g.setColor(0xFEFEFE);
        // The thumb height is multiplied by scale; setScale turns 0 into 1 so the thumb never
        // vanishes.
        g.fillRect(x + 1, y + this.thumbOffset + 1, width - 2, this.thumbLength * scale);
    }
    
    public final int getPosition() {
    	// Pixel offset of the current value plus 2. In the example, value 3 gives 141666 * 3 /
    	// 10000 = 42, so the method returns 44.
    	return (this.value * this.stepLength) / 10000 + 2;
    }
    
    public final int getThumbOffset() {
        return this.thumbOffset;
    }
    public final int getThumbLength() {
        return this.thumbLength;
    }
    public final int getScale() {
        return this.scale;
    }
    public final void setScale(int scale) {
        this.scale = scale;
        if (this.scale == 0)
            this.scale = 1;
    }
    /**
     * value itself is not clamped here. The offset is capped at trackLength - thumbLength, and the
     * last step is pinned there so rounding can't leave a gap at the bottom (value 6 in the
     * example gives 85).
     */
    public final void setValue(int value) {
        this.value = value;
        this.thumbOffset = this.stepLength * this.value / 10000;
        this.thumbOffset = this.thumbOffset > this.trackLength - this.thumbLength ? this.trackLength - (this.thumbLength) 
                                                                                 : this.thumbOffset;
        this.thumbOffset = this.value + 1 == this.steps ? this.trackLength - (this.thumbLength): this.thumbOffset;
    }
    public final void stepBack() {
        this.value--;
        // stepBack stops at 0 and stepForward at steps - 1; both recompute the offset exactly as
        // setValue does.
        this.value = this.value <= 0 ? 0 : this.value;
        this.thumbOffset = this.stepLength * this.value / 10000;
        this.thumbOffset = this.thumbOffset > this.trackLength - this.thumbLength ? this.trackLength - (this.thumbLength) 
                                                                                 : this.thumbOffset;
        this.thumbOffset = this.value + 1 == this.steps ? this.trackLength - (this.thumbLength): this.thumbOffset;
    }
    
    public final void stepForward() {
        this.value++;
        this.value = this.value >= this.steps - 1 ? this.steps - 1 : this.value;
        this.thumbOffset = this.stepLength * this.value / 10000;
        this.thumbOffset = this.thumbOffset > this.trackLength - this.thumbLength ? this.trackLength - (this.thumbLength) 
                                                                                  : this.thumbOffset;
        this.thumbOffset = this.value + 1 == this.steps ? this.trackLength - (this.thumbLength): this.thumbOffset;
    }
    
    public final void releaseImages() { }
}
