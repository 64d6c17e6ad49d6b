/*
 * On-screen keypad that collects up to six characters, in number mode or multi-tap letter mode,
 * from hardware key flags and pointer presses. The constructor lays out a 4-by-3 key grid below a
 * header, and paint draws the text, cursor and keys while ageing the multi-tap timer. handleKeys,
 * onPress and onTap route character input to pressKey; key 9 toggles the mode and key 11 deletes.
 * currentKey, letterIndex, tapTimer and keyPressed are shared by these paths, so a press followed
 * by some paints decides whether the next tap cycles or appends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 维护一个输入缓冲区，支持数字和字母输入。
 */
public final class T9InputScreen extends BaseWidget {

    /**
     * 输入模式：数字或字母模式。
     */
    private int inputMode;

    /**
     * 记录当前键字母循环时，显示字母的下标。
     */
    private int letterIndex;

    /**
     * 键盘事件触发的超时时间。
     */
    private int timeout;

    /**
     * 键盘最新事件距离上一次按键事件的时间计数。
     */
    private int tapTimer;

    /**
     * 切换输入模式的点击区域。
     */
    private Rect     modeToggle;

    /**
     * Height of the text area above the keys. It gets the height left over after four key rows and
     * is at least one key height.
     */
    private int headerHeight;

    /**
     * Main label of each key, filled row by row in the grid. Index 9 is "*", 10 is "0" and 11 is
     * "#".
     */
    private String []keyDigits;

    /**
     * Letters that multi-tap cycles through, indexed like keyDigits. Indices 9 and 11 hold the
     * mode-switch and backspace labels and are never cycled.
     */
    private String []keyLetters;

    /**
     * {x, y, width, height} of each key, indexed like keyDigits.
     */
    private int []  []keyBounds;

    /**
     * Index of the key last pressed. It starts at 0 and is only ever set to a valid index.
     */
    private int     currentKey;

    /**
     * Highlight flag per key; paint draws a flagged key with a white background and a black digit.
     */
    private boolean []keyPressed;

    /**
     * Text drawn before the buffer in the header; this class only initialises it.
     */
    private String committedText = "";

    /**
     * Pending input of at most six characters, returned by getInputText.
     */
    private StringBuffer inputBuffer;

    /**
     * Base for the event types sent to the listener; fixed at 1000, so the events are 1006, 1007
     * and 1008.
     */
    private int baseCode;

    /**
     * 构造函数。
     *
     * @param baseCode int 未使用，消息基准码固定为 1000
     */
    public T9InputScreen(int baseCode) {
        super(AppConfig.dialogArea);
        
        this.inputMode = 1; // 1 : letter, 0 : number
        this.letterIndex = -1;
        this.timeout = 1000;
        this.tapTimer = 0;
        this.keyDigits = new String[] {
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "*", "0", "#"
        };

        this.keyLetters = new String[] {
            "", "ABC", "DEF",
            "GHI", "JKL", "MNO",
            "PQRS", "TUV", "WXYZ",
            "切换", "", "退格"
        };
        this.keyBounds = new int[this.keyDigits.length][];

        this.keyPressed = new boolean[this.keyDigits.length];
        this.currentKey = 0;
        

        this.inputBuffer = new StringBuffer();
        this.baseCode = 1000;

        // 设置键盘布局容器
        int w = (bounds.width - 3 * 2) / 3;
        // Example for a 176×200 area: w = 170/3 = 56 and h = 185/5 = 37. The columns start at 0,
        // 59 (width 58) and 120, with 3-pixel gaps between them.
        int h = (bounds.height - 15) / 5;

        // The header takes the height that integer division leaves over. In the example it is 200
        // − 15 − 148 = 37, and the rows start 43, 83, 123 and 163 below the top, the last ending
        // at 200.
        this.headerHeight = bounds.height - 15 - 4 * h; 

        // Each pass builds one row. The left and right keys are w wide, the right one flush with
        // the edge, and the middle key takes the rest minus two 3-pixel gaps.
        for (int k = 0; k < 12; k += 3) {
            int y = 3 + headerHeight + 3 + (k / 3) *  (h + 3);
            keyBounds[k] = new int[] {
                this.bounds.x, this.bounds.y + y, w, h
            };
            keyBounds[k + 1] = new int[] {
                this.bounds.x + w + 3, this.bounds.y + y,
                this.bounds.width - 2 * (w + 3), h
            };
            keyBounds[k + 2] = new int[] {
                this.bounds.x + this.bounds.width - w,
                this.bounds.y + y, w, h
            };
        }

        for (int k = 0; k < this.keyPressed.length; k++)
            this.keyPressed[k] = false;


        // The toggle area is one key wide and high, at the widget's top-right corner, measured
        // from x, y and width rather than from bounds.
        this.modeToggle = new Rect(this.x + this.width - w, this.y,
                                   w, h);
    }

    /**
     * 重载基类绘制方法。
     * 绘制键盘和当前输入历史。
     *
     * @param g Graphics
     */
    public final void paint(Graphics g) {
        g.setFont(AppConfig.uiFont);

        // 0 : 清空剪切区
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        g.setColor(0x000000);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setColor(0x808080);

        // 完成区
        g.drawRect(bounds.x, bounds.y + 3, bounds.width - 1, headerHeight - 1);
        g.drawRect(bounds.x + 1, bounds.y + 3 + 1, bounds.width - 3, headerHeight - 3);
        
        g.setColor(0x000000);
        g.fillRect(bounds.x + 2, bounds.y + 3 + 2, bounds.width - 4, headerHeight - 4);

        // textY serves both as the vertical centring offset and as the left padding of the header
        // text.
        int textY = (this.headerHeight - AppConfig.fontHeight) / 2;
        int textWidth = AppConfig.uiFont.stringWidth(committedText);
        g.setColor(0xffff);                
        g.drawString(committedText, bounds.x + textY, bounds.y + 3 + textY, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xff0000);
        // The buffer is drawn in red 6 pixels after the committed text, and the cursor goes at its
        // end.
        g.drawString(inputBuffer.toString(), bounds.x + textY + textWidth + 6, bounds.y + 3 + textY, Graphics.TOP | Graphics.LEFT);

        // 光标
        int locate = textY + textWidth + 6 + AppConfig.uiFont.stringWidth(inputBuffer.toString()) - 1;
        // The cursor is drawn whenever the millisecond clock is not a multiple of five.
        if ((System.currentTimeMillis() % 5) > 0) {
            g.setColor(0xffff00);
            g.drawLine(bounds.x + locate , bounds.y + 3 +  textY + 1, bounds.x + locate, bounds.y + 3 + headerHeight - textY - 1);
        }
        g.setColor(0xffff00);                
        g.drawString((this.inputMode == 0) ? "数字" : "字母", bounds.x + bounds.width - textY, bounds.y + 3 + textY, Graphics.TOP | Graphics.RIGHT);
        

        // tapTimer counts paints, not milliseconds. With timeout 1000 the limit is 10: after a
        // letter press it runs 1, 2 … 10 and resets on the tenth paint. The key then loses its
        // highlight and letterIndex returns to -1, so the next press on that key appends a new
        // letter instead of replacing the last one.
        if (inputMode == 1 && tapTimer > 0) {
            tapTimer += 1;
            tapTimer = (tapTimer > timeout / 100) ? 0 : tapTimer;
            if (tapTimer == 0) {
                keyPressed[currentKey] = false;
                letterIndex = -1;
            }
        } else if (inputMode == 0) {
            // In number mode the current key's highlight lasts only until the next paint.
            keyPressed[currentKey] = false;
        }

        // 逐键绘制
        for (int k = 0; k < keyBounds.length; k++) {
            String digit = keyDigits[k];
            String letter = keyLetters[k];
            int x = keyBounds[k][0];
            int y = keyBounds[k][1];
            int w = keyBounds[k][2];
            int h = keyBounds[k][3];
            boolean pressed = keyPressed[k];

            // 背景
            g.setColor((pressed) ? 0xffffff : 0x000000);
            g.fillRect(x + 2, y + 2, w - 4, h - 4);

            // 边框
            g.setColor(0x808080);
            g.drawRect(x+1, y+1, w - 3, h - 3);
            g.drawLine(x+2, y, x + w - 3, y);
            g.drawLine(x + w - 1, y + 2, x + w - 1, y + h - 3);
            g.drawLine(x + w - 3, y + h - 1, x + 2, y + h - 1);
            g.drawLine(x, y + h - 3, x, y + 2);

             // 字母
            g.setColor(0x808080);
            g.drawString(letter, x + w - 3, y + h - 2, Graphics.BOTTOM |
                         Graphics.RIGHT);

            // 数字
            g.setColor((pressed) ? 0x000000 : 0xffffff);
            g.drawString(digit, x + w / 4, y + (h - AppConfig.fontHeight) / 4,
                         Graphics.TOP | Graphics.HCENTER);

            // 字母模式下高亮当前键的当前字符
            
            if (!(inputMode == 1 && k == this.currentKey && k != 9 && k != 11)) {
                continue;
            }
            
            // letterIndex equal to the letter count means the cycle has reached the digit itself.
            // For "1" and "0", whose letter strings are empty, this happens at index 0.
            if (letterIndex == keyLetters[k].length()) {
                int tw = AppConfig.uiFont.charWidth(digit.charAt(0));
                g.setColor(0x80);
                g.fillRect(x + w / 4 - tw / 2 - 2, y + (h - AppConfig.fontHeight) / 4, tw + 3, AppConfig.fontHeight);
                g.setColor(0xff0000);
                g.drawString(digit, x + w / 4, y + (h - AppConfig.fontHeight) / 4,
                         Graphics.TOP | Graphics.HCENTER);            
            } else if (letterIndex != -1) {
                // Letters are right-aligned, so the width of the tail from letterIndex gives the
                // chosen letter's x. Example: "ABC" with letterIndex 1 measures "BC" and draws "B"
                // where "BC" begins.
                int tw = AppConfig.uiFont.stringWidth(letter.substring(letterIndex));
                int cw = AppConfig.uiFont.charWidth(letter.charAt(letterIndex));
                g.setColor(0x80);
                g.fillRect(x + w - 4 - tw - 1, y + h - 2 - AppConfig.fontHeight, cw + 3, AppConfig.fontHeight);
                g.setColor(0xff0000);
                g.drawString(letter.substring(letterIndex, letterIndex + 1),
                         x + w  - 3 - tw, y + h - 2, Graphics.BOTTOM | Graphics.LEFT);
            }
        }

    }

    /**
     * 重载基类键盘处理方法。
     *
     * @param keys boolean[]
     * keys[11]~keys[19]: 数字键1~9；keys[8]: 数字键0；
     * keys[9]: 切换输入模式；keys[10]、keys[20]: 退格；
     * keys[4]、keys[5]、keys[6]: 发送对应消息；
     *
     */
    public final void handleKeys(boolean[] keys) {

        // Only the first set flag in this order is handled per call, with digits checked first.
        if (keys[11]) {
            pressKey(0);
            return;
        }
        if (keys[12]) {
            pressKey(1);
            return;
        }
        if (keys[13]) {
            pressKey(2);
            return;
        }
        if (keys[14]) {
            pressKey(3);
            return;
        }
        if (keys[15]) {
            pressKey(4);
            return;
        }
        if (keys[16]) {
            pressKey(5);
            return;
        }
        if (keys[17]) {
            pressKey(6);
            return;
        }
        if (keys[18]) {
            pressKey(7);
            return;
        }
        if (keys[19]) {
            pressKey(8);
            return;
        }

        // keys[8] maps to the "0" key at index 10.
        if (keys[8]) {
            pressKey(10);
            return;
        }

        if (keys[9]) {
            // Toggling clears letterIndex so that multi-tap starts fresh. The branches after the
            // digit keys call resetKeys on the canvas; the digit branches do not.
            inputMode = (inputMode == 0) ? 1 : 0;
            letterIndex = -1;
            listener.getCanvas().resetKeys();
            keyPressed[9] = false;
            return;
        }

        if (keys[10]) {
            if (inputBuffer.length() > 0) {
                inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
            }
            listener.getCanvas().resetKeys();
            // keys[10] clears the "#" highlight, while keys[20] below sets it.
            keyPressed[11] = false;
            return;
        }

        if (keys[20]) {
            if (inputBuffer.length() > 0) {
                inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
            }
            keyPressed[11] = true;
            listener.getCanvas().resetKeys();
            return;
        }

        if (keys[4]) {
            // With baseCode fixed at 1000, keys[4], keys[5] and keys[6] send event types 1006,
            // 1007 and 1008.
            listener.handleEvent(new Message(baseCode + 6, 0, this));
            listener.getCanvas().resetKeys();
            return;
        }

        if (keys[5]) {
            listener.handleEvent(new Message(baseCode + 7, 0, this));
            listener.getCanvas().resetKeys();
            return;
        }        

        if (keys[6]) {
            listener.handleEvent(new Message(baseCode + 8, 0, this));
            listener.getCanvas().resetKeys();
            return;
        }                               
    }

    /**
     * Adds the character for key k. In letter mode a different key ends the previous cycle, and a
     * repeat while tapTimer is non-zero replaces the last character. letterIndex runs from 0 up to
     * the letter count, where the count stands for the digit. Example for index 1 ("ABC"): quick
     * taps give A, B, C, 2, then A again. If k is -1, the first array write throws and the catch
     * leaves all state unchanged.
     */
    private void pressKey(int k) {
        try {
            keyPressed[k] = true;

            if (inputMode == 1) {
                // 重置上一次按键所有状态
                if (currentKey != k) {
                    letterIndex = -1;
                    keyPressed[currentKey] = false;
                    tapTimer = 0;
                }
                // 删除前一个输入字母
                if (tapTimer != 0) {
                    // The replacement happens before the length check, so cycling on a full
                    // six-character buffer keeps it at six.
                    if (inputBuffer.length() > 0) {
                        inputBuffer.delete(inputBuffer.length() - 1,
                                           inputBuffer.length());
                    }
                }
                tapTimer = 1;
                currentKey = k;
                letterIndex++;
                letterIndex = (letterIndex > keyLetters[k].length()) ? 0 :
                        letterIndex;

                // When six characters are already held, the whole buffer is dropped, so the
                // seventh input starts a new buffer of one character.
                if (inputBuffer.length() == 6) {
                    inputBuffer.delete(0, 6);
                }

                if (letterIndex == keyLetters[k].length()) {
                    inputBuffer.append(keyDigits[k]);
                } else {
                    inputBuffer.append(keyLetters[k].charAt(letterIndex));
                }

            } else if (inputMode == 0) {
                if (currentKey != k) {
                    letterIndex = -1;
                    keyPressed[currentKey] = false;
                    tapTimer = 0;
                }
                currentKey = k;

                if (inputBuffer.length() == 6) {
                    inputBuffer.delete(0, 6);
                }
                inputBuffer.append(keyDigits[k]);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the first key whose rectangle holds the point, with right and bottom edges excluded.
     * It returns -1 outside the bounds or in the gaps between keys.
     */
    private int keyAt(int x, int y) {
        if (!bounds.contains(x, y)) {
            return -1;
        }

        for (int k = 0; k < keyBounds.length; k++) {
            if (x >= keyBounds[k][0] && x < keyBounds[k][0]
                + keyBounds[k][2] && y >= keyBounds[k][1]
                && y < keyBounds[k][1] + keyBounds[k][3]) {
                return k;
            }
        }
        return -1;
    }

    public final String getInputText() {
        return this.inputBuffer.toString();
    }

    /**
     * 重载基类。处理鼠标点击的事件处理方法。
     * <p>
     * 处理切换输入模式按钮的响应。
     * 处理点击字母或数字的鼠标事件。
     *
     * @param px int
     * @param py int
     */
    public final void onPress(int px, int py) {
        // 处理切换输入模式的响应
        if (modeToggle.contains(px, py)) {
            // The toggle is tested first, so the key lookup below runs under the new mode.
            inputMode = (inputMode == 1) ? 0 : 1;
        }

        // 处理输入键盘的字母或者数字的点击响应
        int key = keyAt(px, py);

        // Number mode only marks the key on press. Digits, the mode switch and backspace take
        // effect in onTap when the release lands on the same key.
        if (inputMode == 0) {
            if (key >= 0) {
                keyPressed[key] = true;
                currentKey = key;
            }
        } else {
            if (key == 9) // 切换
            {
                keyPressed[key] = true;
                if (currentKey != key) {
                    keyPressed[currentKey] = false;
                }
                currentKey = key;
                letterIndex = -1;
                tapTimer = 0;
            } else if (key == 10) // 0 键
            {
                // Pressing "0" in letter mode goes through handleKeys via canvas flag 8. That
                // reaches pressKey(10) unless a flag earlier in handleKeys' order is also set.
                listener.getCanvas().keys[8] = true;
                this.handleKeys(listener.getCanvas().keys);
            } else if (key == 11) // 退格
            {
                keyPressed[key] = true;
                if (currentKey != key) {
                    keyPressed[currentKey] = false;
                }
                currentKey = key;
                letterIndex = -1;
                tapTimer = 0;
            } else {
                // Letter keys act on press. A press outside every key passes -1, which pressKey
                // ignores through its catch.
                this.pressKey(key);
            }
        }
        super.onPress(px, py);
    }

    /**
     * 处理对当前激活控件（既包括输入键盘的字母和数字）的鼠标提起事件。
     * @param px int
     * @param py int
     */
    public final void onTap(int px, int py) {
        int key = this.keyAt(px, py);
        // Acts only when the release lands on the key recorded by the press; a release elsewhere
        // cancels.
        if (currentKey == key) {
            if (inputMode == 0) {
                if (key == 9) // 切换
                {
                    inputMode = (inputMode == 0) ? 1 : 0;
                    letterIndex = -1;
                    keyPressed[9] = false;
                } else if (key == 11) // 退格
                {
                    if (inputBuffer.length() > 0) {
                        inputBuffer.delete(inputBuffer.length() - 1,
                                           inputBuffer.length());
                    }
                    keyPressed[11] = false;
                } else {
                    this.pressKey(key);
                }
            } else {
                if (key == 9) // 切换
                {
                    inputMode = (inputMode == 0) ? 1 : 0;
                    letterIndex = -1;
                    keyPressed[9] = false;
                } else if (key == 10) // 0 键
                {
                    SceneCanvas canvas = listener.getCanvas();
                    // In letter mode a release on "0" sets canvas flag 8, which handleKeys maps to
                    // pressKey(10) when it next reads the flags.
                    canvas.keys[8] = true;
                } else if (key == 11) // 退格
                {
                    if (inputBuffer.length() > 0) {
                        inputBuffer.delete(inputBuffer.length() - 1,
                                           inputBuffer.length());
                    }
                    keyPressed[11] = false;
                }
            }
        } else {
            // On a release away from the pressed key, number mode drops the highlight. Letter mode
            // clears canvas flag 9 or 10 for the toggle or backspace key and resets the multi-tap
            // state, while letter keys keep what they did on press.
            if (inputMode == 0) {
                keyPressed[currentKey] = false;
            } else {
                if (currentKey == 9) {
                    SceneCanvas canvas = listener.getCanvas();
                    canvas.keys[9] = false;

                    letterIndex = -1;
                    keyPressed[currentKey] = false;
                    tapTimer = 0;
                } else if (currentKey == 11) {
                    SceneCanvas canvas = listener.getCanvas();
                    canvas.keys[10] = false;

                    letterIndex = -1;
                    keyPressed[currentKey] = false;
                    tapTimer = 0;
                }
            }

        }
        super.onTap(px, py);
    }

    public final void setInputMode(int mode) {
        // 0 selects number mode and 1 letter mode; letterIndex and tapTimer are not reset here.
        this.inputMode = mode;
    }

    /**
     * 释放图像的方法。
     */
    public final void releaseImages() {

    }
}
