/*
 * Displays a server-supplied text in a scrolling list with a title bar and a two-button confirm
 * bar. Page 101 is a notice screen and page 102 an upgrade prompt, each with its own title and
 * button labels. handleEvent maps message types 1006, 1007 and 1008 to an action that depends on
 * the page.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * UpgradeScreen
 * =============
 * 我是升级界面
 */
public final class UpgradeScreen extends BaseScreen {

    private ClockTitleBar titleWidget;
    private ConfirmBar confirmWidget;

    private ScrollTextList listWidget;

    private String text;

    /**
     * 我是升级界面构造函数
     * @param screenId
     */
    public UpgradeScreen(int screenId, String text) {
        super(screenId);
        this.text = text;
    }

    /**
     * Only pages 101 and 102 get a title and confirm bar; any other page id gets just the focused
     * text list.
     */
    public final void enter() {
        switch (this.pageId) {
        case 101:
            this.titleWidget = new ClockTitleBar(AppConfig.headerArea, "示例软件公告");
            this.addComponent(this.titleWidget);

            this.confirmWidget = new ConfirmBar(1000, AppConfig.footerArea, "确定", "退出");
            this.addComponent(this.confirmWidget);
            break;

        case 102:
            this.titleWidget = new ClockTitleBar(AppConfig.headerArea, "提醒升级");
            this.addComponent(this.titleWidget);

            this.confirmWidget = new ConfirmBar(1000, AppConfig.footerArea, "升级", "取消");
            this.addComponent(this.confirmWidget);
            break;
        }

        this.listWidget = new ScrollTextList(1000, this.text, AppConfig.dialogArea);
        this.addAndFocus(this.listWidget);
    }

    public final void paintContent(Graphics g) {
        super.paintContent(g);
    }

    public final void paintOverlay(Graphics g) {
        super.paintOverlay(g);
    }

    public final void handleEvent(Message mmsg) {
        // Type 1006 acts only on page 101; on page 102 it is ignored.
        if (mmsg.getType() == 1006) {
            switch (this.pageId) {
            case 101:
                // The screen is removed before MainScreen is pushed, so it does not stay
                // underneath.
                canvas.removeScene(this, true);

                canvas.pushScene(new MainScreen());
                break;
            }
        } else if (mmsg.getType() == 1007) {
            switch (this.pageId) {
            case 101:
                canvas.removeScene(this, true);

                canvas.pushScene(new MainScreen());
                break;
            case 102:
                try {
                    // Hands the download address to the platform and then ends the MIDlet. If the
                    // request throws, message screen 912 shows the address instead and the app
                    // keeps running.
                    String str = AppConfig.downloadUrl;
                    this.getScreenController().getMIDlet().platformRequest(str);
                    this.getScreenController().getMIDlet().notifyDestroyed();
                } catch (Exception me) {
                    canvas.pushScene(new MessageScreen(912, "您的手机不支持调用浏览器。请到下面网址下载，谢谢。\n下载地址：" + AppConfig.downloadUrl));
                }
                break;
            }
        } else if (mmsg.getType() == 1008) {
            switch (this.pageId) {
            case 101:
                // Pushes message screen 913 on top and leaves this screen underneath, unlike the
                // other branches.
                canvas.pushScene(new MessageScreen(913, ""));
                break;
            case 102:
                canvas.removeScene(this, true);

                canvas.pushScene(new MainScreen());
                break;
            }
        }
    }

    public final void handleResponse(ResponsePacket responsePacket) {
        super.handleResponse(responsePacket);
    }
    
    public final void handleKeys(boolean[] keys) {
    	super.handleKeys(keys);
    }
}
