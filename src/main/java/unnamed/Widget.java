package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 组件
 * 
 */
public abstract class Widget {
	
	public int x;
	
	public int y;
	
	/** 组件宽度 */
	public int width;

	/** 组件高度 */
	public int height;
	
	/** 是否显示 */
	public boolean visible = true;
	
	/**
	 * 构造函数
	 * 
	 * 
	 */
	public Widget() {
		// Leaves x, y, width and height at 0; visible starts true.
		super();
	}

	/**
	 * 构造函数
	 * 
	 * @param width -
	 *            宽度
	 * @param height -
	 *            高度
	 */
	public Widget(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * 绘制组件
	 * 
	 * @param g -
	 *            Graphics
	 */
	public abstract void paint(Graphics g);

}
