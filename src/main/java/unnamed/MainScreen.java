/*
 * Builds the home screen from an icon menu with eleven titled entries, a two-button footer, a
 * loading indicator, a text ticker and a scrollable text view that is filled from the home index
 * page. enter() wires these components together. It then either reuses a preloaded view or
 * requests the index page. handleResponse sets or appends each received page and keeps requesting
 * whatever further URL the view reports until it reports none. Paint passes share
 * AppConfig.idleTicks to hide the content scroll bar after a run of overlay frames with no input.
 * handleEvent resets that counter and pushes a new scene for the chosen menu entry or focused
 * link.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 首页
 */
public final class MainScreen extends BaseScreen {
  private ScrollableTextView content;
  private ImageStrip menu;
  private ConfirmBar buttons;
  private Ticker2 ticker;
  private String url;
  /**
   * The position in this array is the menu's selected index, which handleEvent maps to a scene, so
   * reordering the titles changes which screen each one opens.
   */
  private String[] menuTitles = {
      "最新浏览",
      "涨跌排行",
      "我的自选",
      "资金流向",
      "拼音查询",
      "市场指数",
      "板块监测",
      "阶段统计",
      "全球市场",
      "帐户管理",
      "系统设定"
  };

  public MainScreen() {
    super(1000);
  }

  public final void enter() {
    PixelText.initFont();
    // Clears the shared ad image and notice before any component is built.
    AppConfig.adImage = null;
    AppConfig.notice = "";

    menu = new ImageStrip(AppConfig.thumbnails, null, menuTitles, 1000);
    menu.clearPending(false);
    // The menu gets the initial focus, so paintOverlay starts counting idle ticks in its menu
    // branch.
    addAndFocus(menu);

    buttons = new ConfirmBar(2000, AppConfig.footerArea, "选择", "退出");
    addComponent(buttons);

    // Created before the branch below because both the request branch and every later loadUrl call
    // start and overlay this indicator.
    task = new LoadingIndicator();
    addComponent(task);

    ticker = new Ticker2(AppConfig.homeTickerArea, AppConfig.homeTickerTexts);
    addComponent(ticker);
    // The ticker is registered both as a component and as an overlay.
    addOverlay(ticker);

    // A non-empty preloaded view is adopted as it is and the shared field is cleared so it is used
    // only once; url is still set because handleResponse passes it to setContent.
    if ((AppConfig.preloadedHomeView != null) && !AppConfig.preloadedHomeView.isEmpty()) {
      content = AppConfig.preloadedHomeView;
      addComponent(content);
      AppConfig.preloadedHomeView = null;
      url = "http://mnews.quotes.example/wap/" + AppConfig.screenClass + "/index.wml";
    } else {
      // With nothing preloaded, the index page is requested as type 999, which handleResponse
      // treats as the first page, and an empty view is added to receive it.
      String indexUrl = "http://mnews.quotes.example/wap/" + AppConfig.screenClass + "/index.wml";
      url = indexUrl;
      task.start();
      addOverlay(task);
      sendRequest(new Payload(indexUrl, 999, pageId));
      content = new ScrollableTextView(AppConfig.homeContentArea, 3000);
      addComponent(content);
    }
    sendMessage(new Payload("http://mnews.quotes.example/wap/" + AppConfig.screenClass + "/index.wml", 999, pageId));
  }

  /**
   * After each response the value of content.getNextImageUrl() is passed here. Pages are fetched and
   * appended until it returns null.
   */
  private void loadUrl(String urlTxt) {
    // A null URL ends the chain, so no request is sent and the indicator stays stopped.
    if (urlTxt == null) return;

    // Type 998 marks follow-up pages, which handleResponse appends instead of replacing the view's
    // data.
    sendRequest(new Payload(urlTxt, 998, pageId));
    this.task.start();
    addOverlay(this.task);
  }

  public final void paintContent(Graphics g) {
    // Clears the whole screen to black before the base class draws the components.
    g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    g.setColor(0x000000);
    g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

    // When input has just reset idleTicks to 0 while the content view has focus, the scroll bar is
    // shown again before drawing.
    if (content.isFocused() && AppConfig.idleTicks == 0) {
      content.setScrollVisible(true);
    }

    super.paintContent(g);
  }

  public final void paintOverlay(Graphics g) {
    // idleTicks counts overlay passes since the last handled input. With the menu focused it is
    // incremented first, so the bar hides on the pass that brings it to 15. With the content
    // focused it is checked before the increment, so after a reset passes one to fifteen see 0 to
    // 14 and the sixteenth sees 15 and hides the bar. Past 15 the count keeps rising and does not
    // hide the bar again until a reset.
    if (menu.isFocused()) {
      if (++AppConfig.idleTicks == 15) {
        content.setScrollVisible(false);
        content.paint(g);
      }
    } else if (content.isFocused()) {
      if (AppConfig.idleTicks == 15) {
        content.setScrollVisible(false);
        content.paint(g);
      } else if (AppConfig.idleTicks == 0) {
        content.setScrollVisible(true);
      }

      AppConfig.idleTicks++;
    }

    super.paintOverlay(g);

    menu.refresh();
  }

  public final void handleEvent(Message event) {
    // These three types open the screen for the menu's selected index; an index outside 0 to 10
    // matches no case and nothing is pushed.
    if ((event.getType() == 1007) || (event.getType() == 1006) || (event.getType() ==
        2007)) {
      AppConfig.idleTicks = 0;

      switch (menu.getSelectedIndex()) {
        case 0:
          canvas.pushScene(new StockMarketPage(1110));
          break;

        case 1:
          canvas.pushScene(new RankScreen(4000));
          break;

        case 2:
          canvas.pushScene(new WatchlistPage());
          break;

        case 3:
          canvas.pushScene(new StockRankPage(4700));
          break;

        case 4:
          canvas.pushScene(new StockMenuScreen(1));
          break;

        case 5:
          canvas.pushScene(new StockMarketPage(1200));
          break;

        case 6:
          canvas.pushScene(new BoardListScreen(4500));
          break;

        case 7:
          canvas.pushScene(new StockRankScreen(4600));
          break;

        case 8:
          canvas.pushScene(new MarketScreen(5000));
          break;

        case 9:
          canvas.pushScene(new RegisterScreen());
          break;

        case 10:
          canvas.pushScene(new SettingsScreen(920));
          break;
      }

      return;
    } else if ((event.getType() == 1008) || (event.getType() == 2008) ||
               (event.getType() == 3008)) {
      // All three types open the same message screen with empty text.
      canvas.pushScene(new MessageScreen(913, ""));

      return;
    } else if (event.getType() == 3002) {
      // Type 3002 returns focus to the menu and restarts the idle count.
      AppConfig.idleTicks = 0;
      setFocus(menu);
      canvas.requestRepaint();

      return;
    } else if ((event.getType() == 3006) || (event.getType() == 3007)) {
      // 链接地址为“基地址+序号”时跳到对应功能，否则按链接打开
      if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 1)) {
        //切换成板块监测
        canvas.pushScene(new BoardListScreen(4500));
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 2)) {
        //切换成阶段统计
        canvas.pushScene(new StockRankScreen(4600));
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 20)) {
        // Each branch compares the focused link exactly with the view's base URL followed by a
        // number, so base plus 20 opens this screen. Numbers 3, 7 and 14 match but do nothing, and
        // 17 matches no branch, so it falls through to the generic link handling.
        canvas.pushScene(new MarketScreen(5003));
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 3)) {
        // 不做处理
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 4)) {
        canvas.pushScene(new StockMarketPage(1110));
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 5)) {
        //切换为涨跌排行
        canvas.pushScene(new RankScreen(4000));
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 6)) {
        canvas.pushScene(new MarketScreen(5001));
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 7)) {
        // 不做处理
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 8)) {
        //进入自选
        canvas.pushScene(new WatchlistPage());
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 9)) {
        canvas.pushScene(new StockMarketPage(1200));
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 10)) {
        canvas.pushScene(new StockMenuScreen(1));
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 11)) {
        canvas.pushScene(new MarketScreen(5002));
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 12)) {
          canvas.pushScene(new MarketScreen(5004));
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 13)) {
        canvas.pushScene(new MarketScreen(5005));
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 14)) {
        // 不做处理
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 15)) {
        canvas.pushScene(new RegisterScreen());
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 16)) {
        //进入系统设定界面
        canvas.pushScene(new SettingsScreen(920));
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 18)) {
        canvas.pushScene(new FriendRecommendScreen());
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 19)) {
        canvas.pushScene(new RegisterScreen());
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 21)) {
          canvas.pushScene(new RankScreen(4012));
      } else if (content.getFocusedUrl().equals(String.valueOf(content.getBaseUrl()) + 22)) {
          canvas.pushScene(new PromptScreen(6000, "http://mnews.quotes.example/wap/" + AppConfig.screenClass + "/intro/java/index.wml", "功能简介"));
      } else {
        // 未开通对应权限位时转到注册页
        if (content.getFocusedUrl().equals("http://mnews.quotes.example/wap/" +
                                      AppConfig.screenClass +
                                      "/market/zbxw/1.wml")) {
          // Bits of AppConfig.lastReceivedTime gate three pages: bit 3 gates this one and bits 5
          // and 6 gate the next two. A clear bit opens registration and returns before the page
          // opens. For example, a value of 8 has bit 3 set, so this page opens normally but the
          // one gated by bit 5 does not.
          if (((AppConfig.lastReceivedTime) >>> 3 & 1) == 0) {
            canvas.pushScene(new RegisterScreen());
            return;
          }
        } else if (content.getFocusedUrl().equals("http://mnews.quotes.example/wap/" +
                                             AppConfig.screenClass +
                                             "/market/zjjg/1.wml")) {
          if (((AppConfig.lastReceivedTime) >>> 5 & 1) == 0) {
            canvas.pushScene(new RegisterScreen());
            return;
          }
        } else if (content.getFocusedUrl().equals("http://mnews.quotes.example/wap/" +
                                             AppConfig.screenClass +
                                             "/market/dzhyj/1.wml")
                   && ((AppConfig.lastReceivedTime) >>> 6 & 1) == 0) {
          canvas.pushScene(new RegisterScreen());
          return;
        }
        // Any link not redirected above, including the three gated pages when their bit is set,
        // opens in a prompt screen with null as the third argument.
        canvas.pushScene(new PromptScreen(6000, content.getFocusedUrl(), null));
      }
      return;
    } else if (event.getType() == 1003) {
      AppConfig.idleTicks = 0;
      // Type 1003 moves focus to the content view; resetting idleTicks to 0 lets paintContent show
      // its scroll bar on the next paint.
      setFocus(content);
      canvas.requestRepaint();
    }
  }

  public final void handleResponse(ResponsePacket response) {
    // The base class handles every response first; the footer and content overlays are then
    // removed whatever the type.
    super.handleResponse(response);

    removeOverlay(buttons);

    removeOverlay(content);

    switch (response.getMsgType()) {
      case 999:
        // The first page replaces the view's data, with url passed as its address, and the next
        // URL the view reports starts the follow-up chain.
        content.setContent(response.getRawData(), url);
        task.stop();
        removeOverlay(task);
        loadUrl(content.getNextImageUrl());
        return;

      case 998:
        // Follow-up pages are appended, and loadUrl runs again, so pages load one at a time until
        // the view reports no next URL.
        content.appendData(response.getRawData());
        task.stop();
        removeOverlay(task);
        loadUrl(content.getNextImageUrl());
        return;

      default:
        // Any other type only stops and removes the indicator.
        task.stop();
        removeOverlay(task);
    }
  }

  /**
   * 按键
   */
  public final void handleKeys(boolean[] keys) {
    super.handleKeys(keys);
  }

  public final void exit() {
  }
}
