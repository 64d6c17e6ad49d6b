/*
 * Shows a numeric menu-code entry under a title bar and turns the confirmed code into navigation.
 * enter() builds the title, the button bar and the T9 input, which is both focused and added as an
 * overlay. handleEvent then matches the trimmed code against fixed menu codes and pushes the
 * matching screen. Most codes first clear the scene stack down to scene 1000 with
 * replaceAllScenes, so the new screen sits directly on it. Any text that is not a menu code is
 * taken as a stock code to look up.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StockMenuScreen extends BaseScreen {
  private ClockTitleBar titleBar;
  private T9InputScreen codeInput;
  private ConfirmBar okButton;
  private int inputMode = 1;

  public StockMenuScreen(int mode) {
    super(1400);
    inputMode = mode;
  }

  // 进入状况
  public void enter() {
    // 标题
    titleBar = new ClockTitleBar(AppConfig.headerArea, "掌上股市");
    addComponent(titleBar);
    // 按钮栏
    okButton = new ConfirmBar(1000, AppConfig.footerArea, "确定", "返回");
    addComponent(okButton);
    // 输入框
    codeInput = new T9InputScreen(1000);
    // The constructor's mode picks the input mode of the entry field.
    codeInput.setInputMode(inputMode);
    addAndFocus(codeInput);
    addOverlay(codeInput);
  }

  public void paintContent(Graphics g) {
    super.paintContent(g);
  }

  public void handleEvent(Message msg) {
    switch (msg.getType()) {
      // 确定
      case 1007:
      case 1006:
      {
        // Codes are matched on the trimmed text, and the search branch passes the same text.
        String code = codeInput.getInputText().toString().trim();
        // Code 05 acts only when pageId is 2100 or 2000, removing that scene and pushing a quote
        // or chart screen; for any other pageId nothing happens.
        if (code.equals("05")) {
          if (pageId == 2100) {
            canvas.removeSceneById(2100, true);
            canvas.pushScene(new StockQuoteScreen((byte) 0));
          } else if (pageId == 2000) {
            canvas.removeSceneById(2000, true);
            canvas.pushScene(new ChartScreen());
          }
        }
        // 上证指数
        else if (code.equals("03")) {
          // Index codes 03 and 04 set the global stock code and name, then open the quote screen
          // with argument 0.
          AppConfig.stockCode = "SH000001";
          AppConfig.stockName = "上证指数";
          canvas.replaceAllScenes(1000, true);
          canvas.pushScene(new StockQuoteScreen((byte) 0));
        }
        // 深证成指
        else if (code.equals("04")) {
          AppConfig.stockCode = "SZ399001";
          AppConfig.stockName = "深证成指";
          canvas.replaceAllScenes(1000, true);
          canvas.pushScene(new StockQuoteScreen((byte) 0));
        }
        // 自选股
        else if (code.equals("06")) {
          // Code 06 opens the watchlist and code 31 the board list with id 4500, both on top of
          // scene 1000.
          canvas.replaceAllScenes(1000, true);
          canvas.pushScene(new WatchlistPage());
        }
        // 不处理
        else if (code.equals("08")) {
        }
        // 板块指数
        else if (code.equals("31")) {
          canvas.replaceAllScenes(1000, true);
          canvas.pushScene(new BoardListScreen(4500));
        }
        // 排名 60-69
        else if (code.equals("60")) {
          // Rank codes 60 to 69 map in order to RankScreen ids 4002 to 4011, so code 6n opens id
          // 4002 + n.
          canvas.replaceAllScenes(1000, true);
          canvas.pushScene(new RankScreen(4002));
        } else if (code.equals("61")) {
          canvas.replaceAllScenes(1000, true);
          canvas.pushScene(new RankScreen(4003));
        } else if (code.equals("62")) {
          canvas.replaceAllScenes(1000, true);
          canvas.pushScene(new RankScreen(4004));
        } else if (code.equals("63")) {
          canvas.replaceAllScenes(1000, true);
          canvas.pushScene(new RankScreen(4005));
        } else if (code.equals("64")) {
          canvas.replaceAllScenes(1000, true);
          canvas.pushScene(new RankScreen(4006));
        } else if (code.equals("65")) {
          canvas.replaceAllScenes(1000, true);
          canvas.pushScene(new RankScreen(4007));
        } else if (code.equals("66")) {
          canvas.replaceAllScenes(1000, true);
          canvas.pushScene(new RankScreen(4008));
        } else if (code.equals("67")) {
          canvas.replaceAllScenes(1000, true);
          canvas.pushScene(new RankScreen(4009));
        } else if (code.equals("68")) {
          canvas.replaceAllScenes(1000, true);
          canvas.pushScene(new RankScreen(4010));
        } else if (code.equals("69")) {
          canvas.replaceAllScenes(1000, true);
          canvas.pushScene(new RankScreen(4011));
        }
        // 搜索
        else {
          // Any other entry, an empty one included, is stored as the stock code with an empty name
          // and opens the default quote screen.
          AppConfig.stockCode = code;
          AppConfig.stockName = "";
          canvas.replaceAllScenes(1000, true);
          canvas.pushScene(new StockQuoteScreen());
        }
      }
      break;

      // 返回
      case 1008:
        // Back removes only this screen and leaves the scenes below it in place.
        canvas.removeScene(this, true);
      break;
    }
  }

  public void handleKeys(boolean[] keys) {
    super.handleKeys(keys);
  }

  public void handleStockCode(boolean[] keys) {
    super.handleStockCode(keys);
  }

  public void handlePress(int x, int y) {
    super.handlePress(x, y);
  }

  public void handleRelease(int x, int y) {
    super.handleRelease(x, y);
  }
}
