/*
 * Draws nine outlined cells that fill from the left, empty, then fill from the right, in a
 * repeating cycle. Each paint advances the frame while running, and start and stop both reset it
 * to zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingIndicator extends BaseWidget
{
	private int[] cellValues = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, -1, -2, -3, -4, -5, -6, -7, -8, -9};
	private int cellWidth;
	private int frame = 0;
	private boolean running = false;
	
	public LoadingIndicator()
	{
		super(AppConfig.loadingArea);
		// Divides the width into ten slots, less one pixel each; a width of 200 gives cells 19 px
		// wide.
		cellWidth = width / 10 - 1;
	}
	
	public final void paint(Graphics graphics)
	{
		graphics.setClip(x, y, width, height);
		graphics.setColor(0);
		graphics.fillRect(x, y, width, height);
		for(int i = 0; i < 9; ++i)
		{
			graphics.setColor(153, 102, 102);
			graphics.drawRect(x + 4 + i * (cellWidth + 3), y, cellWidth, height - 1);
		}
		
		graphics.setColor(255, 128, 0);
		// positive values fill cells from the left, negative ones from the right
		int level = this.cellValues[(this.frame / 3) % this.cellValues.length];
		if(level >= 0)
			for(int j = 0; j < level; ++j)
				graphics.fillRect(x + 5 + j * (cellWidth + 3), y + 1, cellWidth - 1, height - 2);
		else
		{
			level = Math.abs(level);
			for(int j = 0; j < level; ++j)
				graphics.fillRect(x + 5 + (8 - j) * (cellWidth + 3), y + 1, cellWidth - 1, height - 2);
		
		}
		if(this.running)
			++this.frame;
		
	}
	
	public final void start()
	{
		frame = 0;
		running = true;
	}
	
	public final void stop()
	{
		frame = 0;
		running = false;
	}
	
	public final boolean isRunning()
	{
		return running;
	}
	
	public final void releaseImages(){}
}
