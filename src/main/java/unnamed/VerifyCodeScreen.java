/*
 * An input widget for a code of up to six digits, entered either with phone keys or by tapping an
 * eleven-button numpad (0 to 9 and backspace) along its bottom edge. The constructor lays out the
 * numpad and the soft-key tap areas once. Keys and taps that change the code edit inputCode, which
 * paint draws with a cursor, and getCode returns it. The remaining keys and the soft-key areas
 * send Message ids built from baseMessageId to the listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * VerifyCodeScreen
 * ================
 * 验证验证码界面，通过键盘让用户输入验证码，并显示输入结果。
 */
public final class VerifyCodeScreen extends BaseWidget {  
    /**
     * Always 3000, set in the constructor, so the messages sent are 3006, 3007 and 3008.
     */
    private int baseMessageId;
    private String inputCode = ""; // 验证码
    
    /**
     * [0] is the input area, where taps do nothing; [1] and [2] are the left and right soft-key
     * areas, each four CJK characters wide and 24 pixels high at the screen bottom.
     */
    private Rect[] keyButtons = new Rect[3];
    private String[] digitLabels = {
            "0","1","2","3","4","5","6","7","8","9","←"};

    /**
     * numpadKeys[i] is labelled digitLabels[i], so index i types digit i, and the last index is
     * backspace.
     */
    private Rect[] numpadKeys = null;
    
    private Image inputImage = null;
    
    public VerifyCodeScreen(int baseId, Rect frame) {
		super(frame);
        baseMessageId = 3000;        
        keyButtons[0] = new Rect(x+10, 180, width-20, 34);
        keyButtons[1] = new Rect(x, AppConfig.screenHeight - 24, AppConfig.cjkCharWidth << 2, 24);
        keyButtons[2] = new Rect(x + width - (AppConfig.cjkCharWidth << 2), AppConfig.screenHeight - 24, AppConfig.cjkCharWidth << 2, 24);
        
        //数字按键
        numpadKeys = new Rect[digitLabels.length];

        // Widens the keys one pixel at a time until the row no longer fits, then steps back one.
        int cellWidth = (AppConfig.screenWidth - (digitLabels.length << 1)) / digitLabels.length;

        // For a 240-pixel screen cellWidth starts at (240 - 22) / 11 = 19. The loop runs while 229
        // - 11 * cellWidth stays non-negative, stopping at 21, and the decrement leaves 20. The
        // eleven keys then sit at a 22-pixel pitch from 0 to 240.
        while (AppConfig.screenWidth - digitLabels.length - cellWidth * digitLabels.length >= 0) {
            cellWidth++;
        }
        cellWidth--;

        int cursorX = 0;
        // The row sits 24 pixels above the widget's bottom edge, and the keys are 23 pixels high.
        int row     = y + this.height - 24;

        for (int k = 0; k < numpadKeys.length; k++) {
            numpadKeys[k] = new Rect(cursorX, row, cellWidth, 23);
            cursorX += cellWidth + 2;
        }

        this.inputImage = Utils.loadImage("/screen/input.png");
       
	}

	public final void paint(Graphics g) {
        g.setClip(x, y - 1,  width, height);
        g.setColor(0x00);
        g.fillRect(x, y-1, width, height);

        int line2y = y + 30 + 25;
        
		g.setColor(0xffffff);		
		// On screens shorter than 280 pixels the prompt moves up 25 pixels, and the input box
		// follows it.
		if (AppConfig.screenHeight < 280)
			line2y = y + 30;
		g.drawString("请输入6位验证码", x + width / 2, line2y, Graphics.HCENTER | Graphics.TOP);
        line2y += 30;
        //画输入框
        int center = width / 2;
        // The local x, y, width and height describe the 120-pixel input box and shadow the
        // widget's own fields; this.* still refers to the widget.
        Rect inputbox = new Rect(center - 60, line2y, 120, height);
        int x = inputbox.x;
        int y = inputbox.y;
        int width = inputbox.width;
        int height = inputbox.height;
        int fontHeight = AppConfig.fontHeight;
        g.setClip(x, this.y, width, this.height);
        g.drawImage(inputImage, x, y +fontHeight/2, Graphics.VCENTER | Graphics.LEFT);
        x = x + width/2;
        // The image is drawn twice: once anchored left across the whole box, then anchored right
        // and clipped to the box's right half. The box therefore shows both ends of the image at
        // exactly 120 pixels wide.
        g.setClip(x, this.y, width, this.height);
        g.drawImage(inputImage, inputbox.x + width, y + fontHeight/2, Graphics.VCENTER | Graphics.RIGHT);
        g.setClip(this.x, this.y, this.width, this.height);
        // Text starts 25 pixels inside the box's left edge.
        int textX = this.x + this.width / 2 - 60 + 25;
        
        // The cursor is a 2-pixel-wide, 14-pixel-tall grey bar just after the typed digits, and it
        // is hidden once all six are entered.
        if (inputCode.length() < 6) {
        	int textWidth = AppConfig.uiFont.stringWidth(inputCode.toString());
        	g.setColor(0x7f, 0x7f, 0x7f);
        	g.drawLine(textX + textWidth, line2y + fontHeight/2  - 7,  
        			textX + textWidth,  line2y + fontHeight/2 + 7);
        	g.drawLine(textX + 1 + textWidth, line2y + fontHeight/2  - 7,  
        			textX + 1 + textWidth,  line2y + fontHeight/2 + 7);
        }
        
    		
    	if (inputCode.length() != 0) {
    		g.setColor(0x00);
    		g.drawString(inputCode, textX, line2y, Graphics.TOP | Graphics.LEFT);
    	}
    	
    	
        // The notice text is wrapped to the widget width and starts three lines plus 30 pixels
        // above the widget's bottom edge.
        int notice_y = this.y + this.height - 30 - fontHeight * 3;
        Rect r = new Rect(this.x + 5, notice_y, this.width, 145);
        String msg = "未收到短信验证码信息,拨打客服热线查询:000-00000000";
        Vector vec = Utils.wrapText(msg, r.width, AppConfig.uiFont);
        
        int row = 0;
        for (int i = 0; i < vec.size(); ++i) {
            String text2 = (String)vec.elementAt(i);        
            g.setColor( 0xffffff );
            g.drawString(text2, r.x, r.y + row * (fontHeight + 2), Graphics.TOP | Graphics.LEFT);
            row += 1;
        }
        
        //划分区域
        
        for (int j = 0; j < this.numpadKeys.length; ++j) {
            String text2 = this.digitLabels[j];
            PixelText.drawButton(g, text2, this.numpadKeys[j].x, this.numpadKeys[j].y, this.numpadKeys[j].width, this.numpadKeys[j].height, false);
        }
    	// The clip is widened to the whole screen so the soft-key bar and its two labels can be
    	// drawn outside the widget.
    	g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    	g.drawImage(AppConfig.titleBarImage, 0, AppConfig.screenHeight + 2, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(0);
    	g.drawString("验证", this.x + 30, AppConfig.screenHeight - (24 - AppConfig.fontHeight) / 2, Graphics.BOTTOM | Graphics.HCENTER);
    	g.drawString("重新注册", this.x + AppConfig.screenWidth - 5, AppConfig.screenHeight - (24 - AppConfig.fontHeight) / 2, Graphics.BOTTOM | Graphics.RIGHT);
     }

	public final void handleKeys(boolean[] keys) {
		// In this else-if chain only the first pressed key in the listed order is handled. After a
		// message is sent, resetKeys clears key state so the same press isn't handled twice.
		if (keys[5]) {
			Message msg = new Message(baseMessageId + 7, 0, this);
            listener.handleEvent(msg);
            listener.getCanvas().resetKeys();
		} else if (keys[6]) {
			Message msg = new Message(baseMessageId + 8, 0, this);
            listener.handleEvent(msg);
            listener.getCanvas().resetKeys();
		} else if (keys[4]) {			
            Message msg = new Message(baseMessageId + 6, 0, this); 
            listener.handleEvent(msg);
        	listener.getCanvas().resetKeys();

		} else if (keys[11]) {
			// Keys 11 to 19 type digits 1 to 9, and key 8 types 0.
			appendDigit(1);
		} else if (keys[12]) {
			appendDigit(2);
		} else if (keys[13]) {
			appendDigit(3);
        } else if (keys[14]) {
        	appendDigit(4);
        } else if (keys[15]) {
        	appendDigit(5);
        } else if (keys[16]) {
        	appendDigit(6);
        } else if (keys[17]) {
        	appendDigit(7);
        } else if (keys[18]) {
        	appendDigit(8);
        } else if (keys[19]) {
        	appendDigit(9);
        } else if (keys[8]) {
        	appendDigit(0);
        }
        
        // 只是删除功能，遇到删除键，就去掉输入的代码的最后一个字符
        
        else if (keys[10] || keys[20]) { // 删除键
        	if(inputCode.length() > 0){
	            inputCode = inputCode.substring(0, inputCode.length() - 1);
        	}
        }
	}
	
    /**
     * 追加一位数字，最多6位
     * @param chDigit
     */
    private void appendDigit(int chDigit) {
    	// Digits beyond the sixth are ignored; StringBuffer.append(int) adds the digit's decimal
    	// character.
    	if (inputCode.length() < 6) {
	        StringBuffer sb;
	        sb = new StringBuffer(inputCode); 
	        sb.append(chDigit);
	        inputCode = sb.toString();
    	}
    }
    
    /**
     * 获取验证码
     * @return 验证码
     */
    public final String getCode() {
        return inputCode.trim();
    }
    
    public final void onPress(int lastMouseX, int lastMouseY) {
    	// The soft-key taps clear key state before sending 3007 or 3008, the reverse of the order
    	// in handleKeys. A tap outside all areas changes nothing.
    	if (keyButtons[0].contains(lastMouseX, lastMouseY)) { 
			// 点击输入框不做处理
        } else if (keyButtons[1].contains(lastMouseX, lastMouseY)) {
            listener.getCanvas().resetKeys();
            Message msg = new Message(baseMessageId + 7, 0, this);
            listener.handleEvent(msg);
        } else if (keyButtons[2].contains(lastMouseX, lastMouseY)) {
            listener.getCanvas().resetKeys();
            Message msg = new Message(baseMessageId + 8, 0, this);
            listener.handleEvent(msg);
        } else {
        	for (int i = 0; i < numpadKeys.length; ++i) {
        	   // Only the first numpad key that contains the point is used, because of the break.
        	   if (numpadKeys[i].contains(lastMouseX, lastMouseY)) {
        		   if (i == numpadKeys.length - 1) {
        			   if (inputCode.length() > 0){
           	            inputCode = inputCode.substring(0, inputCode.length() - 1);        				   
        			   }
					} else {
	        		   appendDigit(i);
					}
        		   break;
        	   }
            } 
        }    	
    }
    public final void onTap(int x, int y) { }

	public final void releaseImages() { }
}
