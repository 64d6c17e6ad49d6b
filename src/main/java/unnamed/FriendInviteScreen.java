/*
 * A phone-number entry screen that builds a number of at most 11 digits in inputText from either
 * hardware digit keys (handleKeys) or a row of eleven on-screen keys along the bottom (onTap);
 * both paths go through appendDigit or drop the last character. The left and right soft keys, or
 * taps on the bottom-corner buttons, send messages commandBase + 7 and commandBase + 8 to the
 * listener, which can read the number through getInputText. paint redraws everything from
 * inputText on each call, so the cursor and digits always reflect the latest edit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 推荐好友界面类。
 */
public final class FriendInviteScreen extends BaseWidget {

    // 事件编号基值
    private int commandBase = 1000;

    // 状态指示文字
    private String hintText = "        请输入您要推荐的好友手机号码，按确定键发送。";
    private String supportText = "        如需要帮助，请拨打我们的客服热线，我们的客服人员将热忱的为您服务。";
    private String inputText = "";

    /**
     * Index 0 is a tap area that is deliberately ignored; 1 and 2 are the bottom-left and
     * bottom-right buttons, each four CJK characters wide (cjkCharWidth 12 gives 48 px).
     */
    private Rect[] actionButtons = new Rect[3];
    // 虚拟键盘数字部分按键值
    private String[] keyLabels = {"0","1","2","3","4","5","6","7","8","9","←"};
    // 虚拟键盘按键位置
    private Rect[] keyButtons = null;

    private Image inputImage = null;

    /**
     * 构造函数。
     */
    public FriendInviteScreen(int baseId, Rect rect) {
        super(rect);

        // 上方区域（点击无操作）
        actionButtons[0] = new Rect(this.x + 10, 120, this.width - 20, 34);

        // 左下按钮
        actionButtons[1] = new Rect(this.x, AppConfig.screenHeight - 24, AppConfig.cjkCharWidth << 2, 24);
        // 右下按钮
        actionButtons[2] = new Rect(this.x + this.width - (AppConfig.cjkCharWidth << 2), AppConfig.screenHeight - 24, AppConfig.cjkCharWidth << 2, 24);

        keyButtons = new Rect[keyLabels.length];
        // The first guess reserves a 2 px gap per key, one more gap than needed, so it starts at
        // or below the widest fit and the loop below only grows it.
        int keyWidth = (AppConfig.screenWidth - (keyLabels.length << 1))/ keyLabels.length;
        // 取得所有按键仍能放入屏幕宽度的最大键宽
        while(AppConfig.screenWidth - ((keyLabels.length - 1) << 1) - (keyWidth * keyLabels.length) >= 0){
            keyWidth++;
        }
        // The loop stops one step past the fit. With screenWidth 240: start (240-22)/11 = 19;
        // 240-20-209 = 11 ≥ 0 gives 20; 240-20-220 = 0 ≥ 0 gives 21; 240-20-231 < 0 stops, so the
        // width is 20 and 11 keys plus 10 gaps fill exactly 240.
        keyWidth--;
        int posX = 0;

        for (int i=0;i<keyButtons.length;i++){
            // Keys start at x 0 and sit 24 px above the widget's bottom edge, each 23 px high with
            // 2 px between them.
            keyButtons[i] = new Rect(posX, this.y + this.height - 24, keyWidth, 23);
            posX += (keyWidth + 2);
        }

        inputImage = Utils.loadImage("/screen/input.png");
    }



    /**
     * 绘制对象画面。
     */
    public final void paint(Graphics g) {
        g.setClip(this.x, this.y - 1, this.width, this.height);
        // 绘制黑色背景
        g.setColor(0x000000);
        g.fillRect(this.x, this.y - 1, this.width, this.height);

        // 绘制提示文字
        int posX = this.x + 5;
        int posY = this.y + 5;

        drawWrappedText(g, hintText, new Rect(posX, posY, this.width, 145));

        // 输入框开始处
        posY += 50;

        g.drawString("请输入好友手机号码", this.x + this.width/2, posY, Graphics.TOP | Graphics.HCENTER);

        posY += 30;
        // The 200 px box is centred on the widget width, measured from x 0 rather than this.x.
        Rect drawRect = new Rect((this.width - 200)/2, posY, 200, this.height);
        int currWidth = AppConfig.uiFont.stringWidth(inputText.toString());

        g.setClip(drawRect.x, this.y, drawRect.width, this.height);
        // draw content background
        g.drawImage(inputImage, drawRect.x, drawRect.y + AppConfig.fontHeight/2, Graphics.LEFT | Graphics.VCENTER);
        // The first draw covers the whole box with the image's left end; this clip limits the
        // second draw to the right half, where the image is right-aligned so its right end forms
        // the box's right edge.
        g.setClip(drawRect.x + drawRect.width/2, this.y, drawRect.width, this.height);
        g.drawImage(inputImage, drawRect.x + drawRect.width, drawRect.y + AppConfig.fontHeight/2, Graphics.RIGHT | Graphics.VCENTER);
        g.setClip(this.x, this.y, this.width, this.height);
        // 输入框结束

        // 定位光标位置
        int posXInput = (this.width - 200)/2;
        // Digits start 25 px inside the box, and the two-pixel-wide, 14 px tall cursor sits at the
        // end of the measured text width.
        posX = posXInput + 25;
        // The cursor is hidden once 11 digits are entered, matching the cap in appendDigit.
        if (inputText.length() < 11){
            g.setColor(127, 127, 127);
            g.drawLine(posX + currWidth, posY + AppConfig.fontHeight/2 -7, posX + currWidth,     posY + AppConfig.fontHeight/2 +7);
            g.drawLine(posX + 1 + currWidth, posY + AppConfig.fontHeight/2 -7, posX + 1 + currWidth, posY + AppConfig.fontHeight/2 +7);
        }

        if (inputText.length() != 0){
            g.setColor(0);
            g.drawString(inputText, posX, posY, Graphics.LEFT | Graphics.TOP);
        }
        posY += 30;


        drawWrappedText(g, supportText, new Rect(this.x + 5, posY, this.width, 145));
        posY += 90;

        g.setColor(0xf8b101);
        g.drawString("客服电话:000-12345678", this.x + this.width/2, posY, Graphics.HCENTER | Graphics.BOTTOM);

        // 绘制虚拟键盘按钮
        for (int i=0;i<this.keyButtons.length;i++){
            PixelText.drawButton(g, keyLabels[i], keyButtons[i].x, keyButtons[i].y, keyButtons[i].width, keyButtons[i].height, false);
        }


    }

    /**
     * Lines come from Utils.wrapText at the rectangle's width and are spaced fontHeight + 2 apart;
     * the rectangle's height does not limit how many are drawn.
     */
    private static void drawWrappedText(Graphics g, String text, Rect rtText) {
        // 使用 UI 字体的文本自动换行算法

        Vector vecTextLines = Utils.wrapText(text, rtText.width, AppConfig.uiFont);

        for (int i = 0; i < vecTextLines.size(); i++) {
            g.setColor(0xffffff);
            String each = (String) vecTextLines.elementAt(i);
            g.drawString(each, rtText.x, rtText.y + i * (AppConfig.fontHeight + 2), Graphics.LEFT | Graphics.TOP);
        }
    }


    /**
     * 处理按键事件
     */
    public final void handleKeys(boolean[] keyDown) {
        // Soft-key presses take priority: they dispatch, clear the canvas key state and return
        // before any digit is read.
        if (keyDown[5]){
            listener.handleEvent(new Message(commandBase + 7, 0, this));
            listener.getCanvas().resetKeys();
            return;
        }

        if (keyDown[6]){
            listener.handleEvent(new Message(commandBase + 8, 0, this));
            listener.getCanvas().resetKeys();
            return;
        }
        // Indices 11–19 map to digits 1–9, 8 to digit 0, and 10 or 20 to delete; the else-if chain
        // handles at most one of them per call.
        if (keyDown[11]){
            appendDigit(1);
        }else if (keyDown[12]){
            appendDigit(2);
        }else if (keyDown[13]){
            appendDigit(3);
        }else if (keyDown[14]){
            appendDigit(4);
        }else if (keyDown[15]) {
            appendDigit(5);
        }else if (keyDown[16]){
            appendDigit(6);
        }else if (keyDown[17]){
            appendDigit(7);
        }else if (keyDown[18]){
            appendDigit(8);
        }else if (keyDown[19]){
            appendDigit(9);
        }else if (keyDown[8]){
            appendDigit(0);
        }else if (keyDown[10] || keyDown[20]){
            if (inputText.length() > 0)
                inputText = inputText.substring(0, inputText.length() - 1);
        }
    }


    /**
     * Digits beyond the eleventh are silently dropped.
     */
    private void appendDigit(int digit){
        if (inputText.length() < 11){
            StringBuffer sb = new StringBuffer(inputText);
            sb.append(digit);
            inputText = sb.toString();
        }
    }


    /**
     * 取得输入的手机号码
     */
    public final String getInputText(){
        return inputText;
    }

    /**
     * Nothing happens on press; all actions run on tap.
     */
    public final void onPress(int x, int y) {
    }

    /**
     * 处理点击事件
     */
    public final void onTap(int x, int y) {
        if (actionButtons[0].contains(x, y)) {
            return;
        }

        if (actionButtons[1].contains(x, y)) {
            listener.getCanvas().resetKeys();
            listener.handleEvent(new Message(commandBase + 7, 0, this));
            return;
        }

        if (actionButtons[2].contains(x, y)) {
            listener.getCanvas().resetKeys();
            listener.handleEvent(new Message(commandBase + 8, 0, this));
            return;
        }

        // Key index i is also the digit it enters, since keyLabels runs "0" to "9"; the last key
        // deletes.
        for (int i=0;i<keyButtons.length;i++)
        {
            if (keyButtons[i].contains(x, y)){
                if (i == keyButtons.length - 1){
                    if (inputText.length() > 0)
                        inputText = inputText.substring(0, inputText.length() - 1);
                }else{
                    appendDigit(i);
                }
                return;
            }
        }
    }



    /**
     * 释放图片资源
     */
    public final void releaseImages() {
    }

}
