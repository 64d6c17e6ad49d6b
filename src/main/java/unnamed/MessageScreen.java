/*
 * Shows a one-off message screen whose layout and key handling depend on pageId. Pages 910, 912
 * and 914 put the message into a scrolling text list. Pages 911 and 913 paint it as a single
 * centred line on a black panel, and fall back to a built-in timeout or exit-confirmation text
 * when it is empty. enter() must run before painting so that the title bar, loading indicator and
 * confirm bar exist. handleEvent then either removes the screen or stops the canvas, depending on
 * the page.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 消息界面
 *
 */
public final class MessageScreen extends BaseScreen {

    private ClockTitleBar titleBar;

    private ConfirmBar buttons;

    private ScrollTextList textList;

    /**
     * Text to show. On the list pages enter() hands it to the text list and then empties it, so
     * the paint methods never draw it for those pages.
     */
    private String message;

    public MessageScreen(int screenId, String message) {
        super(screenId);
        this.message = message;

    }

    public final void enter() {
        // 标题栏
        titleBar = new ClockTitleBar(AppConfig.headerArea, "掌上行情");
        addComponent(titleBar);

        // 进度条界面
        task = new LoadingIndicator();
        addComponent(task);

        // 底栏
        buttons = new ConfirmBar(1000, AppConfig.footerArea, "确定", "返回");
        // The confirm bar is built with base code 1000. On list pages the text list is passed to
        // addAndFocus after it.
        addAndFocus(buttons);

        if (pageId == 910) {
            textList = new ScrollTextList(0, message, AppConfig.listBodyArea);
            addAndFocus(textList);
            message = "";
        } 
        else if (pageId == 912) {
            textList = new ScrollTextList(0, message, AppConfig.listBodyArea);
            // Pages 912 and 914 differ from 910 only in this setAlignment(1) call.
            textList.setAlignment(1);
            addAndFocus(textList);
            message = "";
        }
        else if (pageId == 914) {
            textList = new ScrollTextList(0, message, AppConfig.listBodyArea);
            textList.setAlignment(1);
            addAndFocus(textList);
            message = "";
        }
    }

    public final void paintContent(Graphics g) {
        super.paintContent(g);
        
        // List pages return right after the base painting, because their text is drawn by the
        // ScrollTextList component.
        if (pageId == 910 || pageId == 912 || pageId == 914) {
            return;
        } 
        else if (pageId == 911) {
            // The default text is written back into message, so it is chosen on the first paint
            // and reused by later paints.
            if (message == null || message.length() == 0) {
                message = "连接超时，请重试，谢谢！";
            }
        } else if (pageId == 913) {
            if (message == null || message.length() == 0) {
                message = "您真的要退出程序吗？";
            }
        }

        // 0 - 绘制图形
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        g.setColor(0x000000);
        // Example with a 320-pixel-high screen: the panel covers y 25 to 295 and the text top sits
        // at y 120, centred on screenWidth / 2.
        g.fillRect(0, 25, AppConfig.screenWidth, AppConfig.screenHeight - 50);
        g.setColor(0xffffff);
        g.drawString(message, AppConfig.screenWidth / 2,
                     AppConfig.screenHeight / 2 - 40, Graphics.TOP | Graphics.HCENTER);
    }

    public final void paintOverlay(Graphics g) {
        super.paintOverlay(g);

        // Repeats paintContent's choice of text and its drawing after the base overlay, so the
        // message is also drawn on the overlay layer.
        if (pageId == 910 || pageId == 912 || pageId == 914) {
            return;
        } 
        else if (pageId == 911) {
            if (message == null || message.length() == 0) {
                message = "连接超时，请重试，谢谢！";
            }
        } else if (pageId == 913) {
            if (message == null || message.length() == 0) {
                message = "您真的要退出程序吗？";
            }
        }

        // 0 - 绘制图形
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 25, AppConfig.screenWidth, AppConfig.screenHeight - 50);
        g.setColor(0xffffff);
        g.drawString(message, AppConfig.screenWidth / 2,
                     AppConfig.screenHeight / 2 - 40, Graphics.TOP | Graphics.HCENTER);
    }

    public final void handleEvent(Message event) {

        // On pages 910, 911 and 912 every event, whatever its type, removes this scene.
        if (pageId == 911 || pageId == 910 || pageId == 912) {
            canvas.removeScene(this, true);
        } else if (pageId == 913) {
            // Exit confirmation: 1006 or 1007 end the app, 1008 closes this screen; other events are
            // ignored.
            if (event.getType() == 1007 || event.getType() == 1006) {
                canvas.stop();
            } else if (event.getType() == 1008) {
                canvas.removeScene(this, true);
            }
        }
        else if (pageId == 914) { // 关于界面
            // Any event ends the app.
            canvas.stop();
        }
    }
}
