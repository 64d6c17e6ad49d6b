/*
 * Runs a friend-referral screen where the user types a friend's number, and confirming sends it as
 * request 2908 while a message box and a loading overlay block input. enter() must run first,
 * since it builds every widget that handleEvent and handleResponse use. Confirming swaps the
 * confirm bar for a result bar, and the server reply rewrites the message box text. The 2007/2008
 * events undo the swap and give focus back to the input panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FriendRecommendScreen extends BaseScreen {
  private ClockTitleBar titleBar;
  private FriendInviteScreen phoneInput;
  private VerifyPanel messageBox;
  private ConfirmBar confirmButton;
  private ConfirmBar resultButton;

  public FriendRecommendScreen() {
    super(2003);
  }

  // 进入状况
  public void enter() {
    // 标题
    titleBar = new ClockTitleBar(AppConfig.headerArea, "推荐好友");
    addComponent(titleBar);
    // 消息阻塞
    task = new LoadingIndicator();
    addComponent(task);
    // 按钮栏
    confirmButton = new ConfirmBar(1000, AppConfig.footerArea, "确定", "返回");
    addComponent(confirmButton);
    // 输入面板
    phoneInput = new FriendInviteScreen(1000, AppConfig.dialogArea);
    addAndFocus(phoneInput);
    // 消息框
    messageBox = new VerifyPanel(2000, AppConfig.dialogArea);
    messageBox.hideBack(1);
    resultButton = new ConfirmBar(2000, AppConfig.footerArea, "确定", "返回");
  }

  public void paintContent(Graphics g) {
    super.paintContent(g);
  }

  public void handleEvent(Message msg) {
    switch (msg.getType()) {
      // 确定
      case 1007:
        // Only an 11-character entry is sent; any other length makes the confirm key do nothing.
        if (phoneInput.getInputText().length() != 11) {
          return;
        }
        // 显示消息框状态
        messageBox.setMessage("正在推荐好友，请稍后...");
        messageBox.setState(1);
        addAndFocus(messageBox);
        removeComponent(confirmButton);
        addComponent(resultButton);
        task.start();
        addOverlay(task);
        // 发送推荐请求
        {
          ByteWriter writer = new ByteWriter(2908);
          // The sender's own number goes first, or an empty string when AppConfig.phoneNumber has
          // fewer than 11 characters.
          if (AppConfig.phoneNumber.length() < 11) {
            writer.writeString("");
          } else {
            writer.writeString(AppConfig.phoneNumber);
          }
          // The body is a count followed by that many numbers; only one number is ever put in, so
          // the count written is 1.
          String[] strs = new String[1];
          strs[0] = phoneInput.getInputText();
          writer.writeShort(strs.length);
          for (int i = 0; i < strs.length; i++) {
            writer.writeString(strs[i]);
          }
          sendRequest(new Payload(writer, this.pageId));
          writer.close();
        }
      break;

      // 返回
      case 1008:
        canvas.removeScene(this, true);
      break;

      // 等待返回
      case 2007:
      case 2008:
        removeComponent(messageBox);
        removeComponent(resultButton);
        addComponent(confirmButton);
        setFocus(phoneInput);
        task.stop();
        removeOverlay(task);
        canvas.requestRepaint();
      break;

      case 6010:
        canvas.removeScene(this, true);
      break;
    }
  }

  // 接受返回值
  public void handleResponse(ResponsePacket packet) {
    super.handleResponse(packet);
    task.stop();
    removeOverlay(task);
    // 返回内容
    byte[] content = packet.getField(2908);
    if (content != null) {
      DataReader reader = new DataReader(content);
      int value = reader.readByte();
      // 推荐成功
      if (value == 0) {
        messageBox.setMessage("推荐成功，系统会用短信息形式通知您的好友。");
        return;
      }
      messageBox.setMessage("推荐失败，您的号码有误，或者您还不是注册用户。");
    }
  }

  public void handleKeys(boolean[] keys) {
    super.handleKeys(keys);
  }

  public void processKeys(boolean[] keys) {}
}
