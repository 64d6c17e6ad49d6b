/*
 * Collects a phone number of up to 11 digits from hardware keys or from an on-screen row of ten
 * digit buttons and a delete button. handleKeys and onPress both edit the phone string, either
 * through appendDigit or by removing its last character. Both report register, back and a third
 * action to the listener as Messages. paint draws two prompt lines, an input box built from one
 * image, a caret, the typed digits, the key row and a bottom bar with two soft-key labels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Phone-number entry widget with an on-screen digit row. Input is capped at 11 digits, and actions
 * are reported as Message types baseMessageId + 6, 7 and 8.
 */
public final class PhoneInputScreen extends BaseWidget {
    private int baseMessageId;
    private String phone = "";
    /**
     * buttons[0] is the input field, buttons[1] the left soft key (register) and buttons[2] the
     * right one (back). Each soft key is four CJK characters wide and 24 pixels high at the screen
     * bottom.
     */
    private Rect[] buttons = new Rect[3];
    /**
     * The first ten entries' indexes equal their digits, and the last entry deletes; onPress
     * relies on this order.
     */
    private String[] keys = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "←"
        };
    private Rect[] keyRects = null;
    private Image inputImage = null; //输入框图片

    public PhoneInputScreen(int baseId, Rect area) {
        super(area);
        // This is fixed at 2000 whatever baseId is, so events arrive as 2006, 2007 and 2008.
        baseMessageId = 2000;

        buttons[0] = new Rect(x + 10, 180, width - 20, 34);
        buttons[1] = new Rect(x,
                              AppConfig.screenHeight - 24,
                              AppConfig.cjkCharWidth << 2, 24);
        buttons[2] = new Rect((x + width) -
                              (AppConfig.cjkCharWidth << 2),
                              AppConfig.screenHeight - 24,
                              AppConfig.cjkCharWidth << 2, 24);

        keyRects = new Rect[keys.length];

        //计算键盘按钮的尺寸。
        int buttonWidth = (AppConfig.screenWidth - (keys.length << 1)) / keys.length;

        // The loop grows the width until n buttons with 2-pixel gaps no longer fit, and the
        // decrement steps back to the widest that fits. Example: 240 pixels and 11 keys start at
        // (240 - 22) / 11 = 19, stop at 21 and end at 20, filling 11 * 20 + 10 * 2 = 240.
        while ((AppConfig.screenWidth - ((keys.length - 1) << 1) -
                (keys.length * buttonWidth)) >= 0) {
            buttonWidth++;
        }

        buttonWidth--;

        // The row starts at screen x 0, not the widget's x, and sits in the widget's bottom 24
        // pixels with 23-pixel keys.
        int startX = 0;
        int startY = y + height - 24;

        for (int i = 0; i < keyRects.length; i++) {
            keyRects[i] = new Rect(startX, startY, buttonWidth, 23);
            startX += buttonWidth + 2;
        }

        inputImage = Utils.loadImage("/screen/input.png");
    }

    public final void paint(Graphics gc) {
        //清除区域
        gc.setClip(x, y - 1, width, height);
        gc.setColor(0x000000);
        gc.fillRect(x, y - 1, width, height);

        int startY;

        gc.setColor(0xffffff);

        // The gap between the prompt lines is three font heights, or two on screens shorter than
        // 310 pixels. The second line lands 40 pixels above the widget's vertical centre.
        int h = 3;

        if (AppConfig.screenHeight < 310) {
            h -= 1;
        }

        startY = (y + (height / 2) - 40) - (AppConfig.fontHeight * h);

        gc.drawString("此服务仅限注册用户！", x + (width / 2), startY,
                      Graphics.TOP | Graphics.HCENTER);
        startY += AppConfig.fontHeight * h;

        gc.drawString("请输入手机号注册", x + (width / 2), startY,
                      Graphics.TOP | Graphics.HCENTER);
        startY += 25;

        Rect area = new Rect((width - 200) / 2, startY, 200,
                             height);


        // The image is drawn twice: left-anchored at the box's left edge, then right-anchored at
        // its right edge with the clip starting at the middle. The box's two ends thus come from
        // the image's two edges.
        gc.setClip(area.x, y, area.width, height);
        gc.drawImage(inputImage, area.x, area.y + (AppConfig.fontHeight / 2),
                    Graphics.LEFT | Graphics.VCENTER);
        gc.setClip(area.x + (area.width / 2), y, area.width, height);
        gc.drawImage(inputImage, area.x + area.width, area.y + (AppConfig.fontHeight / 2),
                    Graphics.RIGHT | Graphics.VCENTER);
        gc.setClip(x, y, width, height);

        int boxX = (width - 200) / 2;

        // The caret is two adjacent 1-pixel lines, 14 pixels tall, placed after the text at 25
        // pixels into the box. It disappears once 11 digits are entered.
        if (phone.length() < 11) {
            int tw = AppConfig.uiFont.stringWidth(phone.toString());

            gc.setColor(127, 127, 127);
            gc.drawLine(boxX + (25) + tw, startY + (AppConfig.fontHeight / 2) - 7, boxX +
                        (25) + tw, startY + (AppConfig.fontHeight / 2) + 7);
            gc.drawLine((boxX + 1) + (25) + tw, startY + (AppConfig.fontHeight / 2) - 7,
                        (boxX + 1) + (25) + tw,
                        startY + (AppConfig.fontHeight / 2) + 7);
        }

        if (phone.length() != 0) {
            gc.setColor(0x000);
            gc.drawString(phone, boxX + (25), startY, Graphics.TOP |
                          Graphics.LEFT);
        }

        startY += AppConfig.fontHeight << 2;

        gc.setColor(248, 177, 1);
        gc.drawString("客服电话:000-00000000", x + (width / 2), startY,
                      Graphics.BOTTOM | Graphics.HCENTER);

        for (int i = 0; i < keyRects.length; i++) {
            PixelText.drawButton(gc, keys[i], keyRects[i].x, keyRects[i].y,
                                 keyRects[i].width, keyRects[i].height, false);
        }

        // The clip is widened to the whole screen so the bottom bar and its labels are not cut
        // off. The labels are centred in the 24-pixel bar; with a 16-pixel font their bottom sits
        // 4 pixels above the screen edge.
        gc.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        gc.drawImage(AppConfig.titleBarImage, 0, AppConfig.screenHeight + 2,
                     Graphics.BOTTOM | Graphics.LEFT);
        gc.setColor(0X000000);
        gc.drawString("注册", x + 30,
                      AppConfig.screenHeight -
                      ((24 - AppConfig.fontHeight) / 2),
                      Graphics.BOTTOM | Graphics.HCENTER);
        gc.drawString("返回", x + AppConfig.screenWidth - 8,
                      AppConfig.screenHeight -
                      ((24 - AppConfig.fontHeight) / 2),
                      Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Only the first pressed key in this order acts per call. Key 5 sends 2007 (register), key 6
     * sends 2008 (back) and key 4 sends 2006. Keys 11 to 19 enter digits 1 to 9, key 8 enters 0,
     * and key 10 or 20 deletes the last digit.
     */
    public final void handleKeys(boolean[] key) {
        if (key[5]) { //注册.
            listener.handleEvent(new Message(baseMessageId +
                                             7, 0, this));
            listener.getCanvas().repaint();
        } else if (key[6]) { //返回.
            listener.handleEvent(new Message(baseMessageId +
                                             8, 0, this));
            listener.getCanvas().repaint();
        } else if (key[4]) {
            listener.handleEvent(new Message(baseMessageId +
                                             6, 0, this));
            listener.getCanvas().repaint();
        } else if (key[11]) {
            appendDigit(1);
        } else if (key[12]) {
            appendDigit(2);
        } else if (key[13]) {
            appendDigit(3);
        } else if (key[14]) {
            appendDigit(4);
        } else if (key[15]) {
            appendDigit(5);
        } else if (key[16]) {
            appendDigit(6);
        } else if (key[17]) {
            appendDigit(7);
        } else if (key[18]) {
            appendDigit(8);
        } else if (key[19]) {
            appendDigit(9);
        } else if (key[8]) {
            appendDigit(0);
        } else if (key[10] ||
                   key[20]) {
            if (phone.length() > 0) {
                phone = phone.substring(0, phone.length() - 1);
            }
        }
    }

    private void appendDigit(int digit) {
        // Once 11 digits are present, further digits are dropped without any message.
        if (phone.length() < 11) {
            StringBuffer sb = new StringBuffer(phone);
            sb.append(digit);
            phone = sb.toString();
        }
    }

    public final String getPhone() {
        return phone.trim();
    }

    public final void onTap(int px, int py) {
    }

    public final void onPress(int px, int py) {
        // Unlike handleKeys, a soft-key press repaints before the event is sent. A press on the
        // key row appends the key's index as a digit, or deletes on the last key.
        if (buttons[0].contains(px, py)) {
            // taps on the input field itself are ignored
        } else if (buttons[1].contains(px, py)) {
            listener.getCanvas().repaint();
            listener.handleEvent(new Message(baseMessageId +
                                             7, 0, this));
        } else if (buttons[2].contains(px, py)) {
            listener.getCanvas().repaint();
            listener.handleEvent(new Message(baseMessageId + 8, 0,
                                             this));
        } else {
            for (int i = 0; i < keyRects.length; i++) {
                if (keyRects[i].contains(px, py)) {
                    if (i == (keyRects.length - 1)) {
                        if (phone.length() > 0) {
                            phone = phone.substring(0, phone.length() - 1);
                        }
                    } else {
                        appendDigit(i);
                    }

                    break;
                }
            }
        }
    }

    public final void releaseImages() {
    }
}
