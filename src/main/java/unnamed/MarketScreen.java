/*
 * Shows one market page chosen by pageId. Pages 5000 and 5004 are numbered menus, and picking an
 * entry pushes a new MarketScreen with another id, so navigation builds a stack of instances. Page
 * 5005 asks for a rate list. The other ids ask for a stock table under a market code. sendQuery
 * builds each table request from the shared fields currentRequestType, sortDescending, pageOffset
 * and pageSize. handleResponse turns the reply into table rows and adds synthetic previous-page
 * and next-page rows. handleEvent recognises those rows and moves pageOffset. enter must run
 * first, because it creates every component the event and response handlers use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MarketScreen extends BaseScreen {
   private ScrollMenu sortMenu;
   private ClockTitleBar titleBar;
   private ConfirmBar commandBar;
   private PagedTableView stockListData;
   private Ticker2 ticker;
   private ListBox optionList;
   private String[] stockCodes = null;
   private String[] sortOptions = new String[]{"进入分时", "涨幅排序", "跌幅排序"};
   private String[] columnTitles = new String[]{"股票名称", "最新", "涨幅", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "代码"};
   private String[] marketOptions = new String[]{"全球指数", "外汇市场", "商品市场", "港股市场", "人民币汇率"};
   private String[] hkIndexOptions = new String[]{"香港指数", "国企股    ", "红筹股    ", "蓝筹股    ", "ＡＨ股    ", "香港主板"};
   /**
    * Sort byte sent as the fourth query byte. Sort menu item 1 sets it to 0, item 2 sets it to 1,
    * and message 2002 toggles it.
    */
   private byte sortDescending = 0;
   /**
    * Rows requested per page and the step used when paging. A reply holding exactly this many
    * records gets a next-page row appended.
    */
   private int pageSize = 20;
   /**
    * Zero-based index of the first requested row. It moves by pageSize and is clamped at 0 when
    * paging back.
    */
   private int pageOffset = 0;
   /**
    * Market code set by openMarket and reused by every later sendQuery, so sorting and paging stay
    * on the same market.
    */
   private int currentRequestType = 0;
   private String title;

   public MarketScreen(int pageId) {
      super(pageId);
   }

   public final void enter() {
      this.commandBar = new ConfirmBar(1000, AppConfig.footerArea, "选择", "返回");
      this.addAndFocus(this.commandBar);
      // The indicator is added here but only started by openMarket. handleResponse stops it and
      // removes its overlay after any reply.
      this.task = new LoadingIndicator();
      this.addComponent(this.task);
      this.titleBar = new ClockTitleBar(AppConfig.headerArea, "全球市场");
      this.title = "全球市场";
      this.addComponent(this.titleBar);
      // Built for every page but added to the screen only by openMarket.
      this.ticker = new Ticker2(AppConfig.tickerArea, AppConfig.listTickerTexts);
      this.optionList = new ListBox(4000, AppConfig.listBodyArea);
      this.optionList.setNumbered(true);
      this.optionList.setMode(1);
      switch(this.pageId) {
      case 5000:
         this.optionList.addItems(this.marketOptions);
         this.addAndFocus(this.optionList);
         return;
      case 5001:
         // Without the matching access bit the registration screen opens instead
         if ((int)(AppConfig.lastReceivedTime & 1L) == 0) {
            canvas.removeScene(this, true);
            canvas.pushScene(new RegisterScreen());
         } else {
            this.openMarket("全球指数", 102);
            this.title = "全球指数";
         }

         return;
      case 5002:
         // Bit 1 of lastReceivedTime gates this page in the same way bit 0 gates page 5001.
         if ((int)(AppConfig.lastReceivedTime >>> 1 & 1L) == 0) {
            canvas.removeScene(this, true);
            canvas.pushScene(new RegisterScreen());
         } else {
            this.openMarket("外汇市场", 104);
            this.title = "外汇市场";
         }

         return;
      case 5003:
         this.openMarket("商品市场", 103);
         this.title = "商品市场";
         return;
      case 5004:
         // Bit 2 gates the Hong Kong sub-menu.
         if ((int)(AppConfig.lastReceivedTime >>> 2 & 1L) == 0) {
            canvas.removeScene(this, true);
            canvas.pushScene(new RegisterScreen());
         } else {
            this.titleBar.setLabel("港股市场");
            this.title = "港股市场";
            this.optionList.addItems(this.hkIndexOptions);
            this.addAndFocus(this.optionList);
         }

         return;
      case 5005:
         this.commandBar.setLeftLabel("确定");
         this.titleBar.setLabel("人民币汇率");
         this.title = "人民币汇率";
         // The rate request is a single zero byte in field 2500. Its reply is parsed by the 2500
         // branch of handleResponse.
         ByteWriter writer = new ByteWriter(2500);
         writer.writeByte(0);
         Payload payload = new Payload(writer, this.pageId);
         this.sendRequest(payload);
         this.sendMessage(payload);
         writer.close();
         return;
      case 5006:
         this.openMarket("香港指数", 30);
         this.title = "香港指数";
         return;
      case 5007:
         this.openMarket("国企股", 31);
         this.title = "国企股";
         return;
      case 5008:
         this.openMarket("红筹股", 32);
         this.title = "红筹股";
         return;
      case 5009:
         this.openMarket("蓝筹股", 33);
         this.title = "蓝筹股";
         return;
      case 5010:
         this.openMarket("ＡＨ股", 34);
         this.title = "ＡＨ股";
         return;
      case 5011:
         this.openMarket("香港主板", 35);
         this.title = "香港主板";
      default:
      }
   }

   /**
    * Prepares a table page. The table starts empty and is only added and focused once
    * handleResponse gets field 2100, so until the reply arrives the screen shows the ticker and
    * the loading overlay.
    */
   private void openMarket(String label, int requestType) {
      this.addComponent(this.ticker);
      this.addOverlay(this.ticker);
      this.currentRequestType = requestType;
      this.titleBar.setLabel(label);
      this.commandBar.setLeftLabel("菜单");
      this.stockListData = new PagedTableView(2000);
      this.sortMenu = new ScrollMenu(this, 2101, 3000);
      this.sortMenu.setItems(this.sortOptions, true);
      this.sendQuery(this.currentRequestType);
      this.task.start();
      this.addOverlay(this.task);
   }

   /**
    * Field 2100 is the bytes 1, requestType, 1, sortDescending, then the shorts pageOffset and
    * pageSize. For example, market 103 on page two with sort byte 0 gives 1,103,1,0,20,20. The
    * payload is tagged with pageId and goes to both sendRequest and sendMessage before the writer
    * is closed.
    */
   private void sendQuery(int requestType) {
      ByteWriter writer = new ByteWriter(2100);
      writer.writeByte(1);
      writer.writeByte(requestType);
      writer.writeByte(1);
      writer.writeByte(this.sortDescending);
      writer.writeShort(this.pageOffset);
      writer.writeShort(this.pageSize);
      Payload payload = new Payload(writer, this.pageId);
      this.sendRequest(payload);
      this.sendMessage(payload);
      writer.close();
   }

   public final void paintContent(Graphics g) {
      super.paintContent(g);
   }

   /**
    * Types 1006/2006 act on the selected table row, 1008/2008/4008 close the screen, 1007/2007
    * open the sort menu, 2002 may toggle the sort, 3000 is a sort menu pick, and 4006/4007 are
    * option list picks. Any other type is ignored.
    */
   public final void handleEvent(Message message) {
      if (message.getType() != 1006 && message.getType() != 2006) {
         if (message.getType() != 1008 && message.getType() != 2008 && message.getType() != 4008) {
            if (message.getType() == 1007 || message.getType() == 2007) {
               canvas.pushScene(this.sortMenu);
               return;
            }

            if (message.getType() != 2002) {
               if (message.getType() != 2003) {
                  if (message.getType() == 3000) {
                     // Item 0 opens the quote for the selected row. Items 1 and 2 requery only
                     // when the sort byte actually changes, so picking the current order sends
                     // nothing.
                     switch(this.sortMenu.getSelectedIndex()) {
                     case 0:
                        // stockCodes shares row indices with the table, so a navigation row maps
                        // to " ".
                        AppConfig.stockCode = this.stockCodes[this.stockListData.getSelectedIndex()];
                        AppConfig.stockName = this.stockListData.getSelectedRow()[0];
                        canvas.pushScene(new StockQuoteScreen((byte)0));
                        return;
                     case 1:
                        if (this.sortDescending != 0) {
                           this.sortDescending = 0;
                           this.sendQuery(this.currentRequestType);
                        }
                        return;
                     case 2:
                        if (this.sortDescending != 1) {
                           this.sortDescending = 1;
                           this.sendQuery(this.currentRequestType);
                        }
                        return;
                     default:
                        return;
                     }
                  } else if (message.getType() != 4007 && message.getType() != 4006) {
                     return;
                  }

                  // On page 5000, option index n pushes page 5001+n. On page 5004, index n pushes
                  // page 5006+n. On page 5005 a pick just closes the screen.
                  if (this.pageId == 5000) {
                     switch(this.optionList.getSelectedIndex()) {
                     case 0:
                        canvas.pushScene(new MarketScreen(5001));
                        break;
                     case 1:
                        canvas.pushScene(new MarketScreen(5002));
                        break;
                     case 2:
                        canvas.pushScene(new MarketScreen(5003));
                        break;
                     case 3:
                        canvas.pushScene(new MarketScreen(5004));
                        break;
                     case 4:
                        canvas.pushScene(new MarketScreen(5005));
                     }

                     return;
                  }

                  if (this.pageId == 5004) {
                     switch(this.optionList.getSelectedIndex()) {
                     case 0:
                        canvas.pushScene(new MarketScreen(5006));
                        break;
                     case 1:
                        canvas.pushScene(new MarketScreen(5007));
                        break;
                     case 2:
                        canvas.pushScene(new MarketScreen(5008));
                        break;
                     case 3:
                        canvas.pushScene(new MarketScreen(5009));
                        break;
                     case 4:
                        canvas.pushScene(new MarketScreen(5010));
                        break;
                     case 5:
                        canvas.pushScene(new MarketScreen(5011));
                     }

                     return;
                  }

                  if (this.pageId == 5005) {
                     canvas.removeScene(this, true);
                  }
               }

               return;
            }

            // The sort toggle works only while the top row of the first page is selected. Anywhere
            // else 2002 is ignored.
            if (this.pageOffset != 0 || this.stockListData.getSelectedIndex() != 0) {
               return;
            }

            if (this.sortDescending == 1) {
               this.sortDescending = 0;
            } else {
               this.sortDescending = 1;
            }

            this.sendQuery(this.currentRequestType);
         } else {
            canvas.removeScene(this, true);
         }
      } else if (this.pageOffset > 0 && this.stockListData.getSelectedIndex() == 0) {
         this.pageOffset -= this.pageSize;
         this.pageOffset = this.pageOffset < 0 ? 0 : this.pageOffset;
         this.sendQuery(this.currentRequestType);
         // The old table is removed and replaced by an empty one, which handleResponse fills and
         // adds when the new page arrives.
         this.removeComponent(this.stockListData);
         this.stockListData = new PagedTableView(2000);
      } else if (this.stockListData.getSelectedRow()[0].endsWith("下二十条")) {
         this.pageOffset += this.pageSize;
         this.sendQuery(this.currentRequestType);
         this.removeComponent(this.stockListData);
         this.stockListData = new PagedTableView(2000);
      } else {
         // Any other row is a stock. Its code and name are stored in AppConfig for the quote
         // screen to read.
         AppConfig.stockCode = this.stockCodes[this.stockListData.getSelectedIndex()];
         AppConfig.stockName = this.stockListData.getSelectedRow()[0];
         canvas.pushScene(new StockQuoteScreen((byte)0));
      }

   }

   /**
    * super runs first, then fields 2100 and 2500 are each parsed if present. A parse exception is
    * printed, and the loading overlay is stopped either way.
    */
   public final void handleResponse(ResponsePacket packet) {
      super.handleResponse(packet);

      try {
         byte[] data;
         if ((data = packet.getField(2100)) != null) {
            DataReader reader;
            int count;
            // rowCount adds a next-page row when the reply is a full page, and a previous-page row
            // when not on the first page. For example, pageSize 20, offset 20 and 20 records give
            // 22 rows.
            int rowCount = count = (reader = new DataReader(data)).readUnsignedShort();
            if (count == this.pageSize) {
               ++rowCount;
            }

            if (this.pageOffset > 0) {
               ++rowCount;
            }

            String[][] cells = new String[rowCount][this.columnTitles.length];
            String[] codes = new String[rowCount];
            int[][] colors = new int[rowCount][this.columnTitles.length];
            // first and last bound the record slots: 0 to count-1 normally, or 1 to count after a
            // previous-page row.
            int first = 0;
            int last = count - 1;
            if (this.pageOffset > 0) {
               codes[0] = " ";
               cells[0][0] = "上二十条";
               colors[0][0] = 16777215;
               cells[0][1] = "-";
               cells[0][2] = "-";
               cells[0][3] = "-";
               cells[0][4] = "-";
               cells[0][5] = "-";
               cells[0][6] = "-";
               cells[0][7] = "-";
               cells[0][8] = "-";
               cells[0][9] = "-";
               first = 1;
               last = count;
            }

            if (count == this.pageSize) {
               codes[rowCount - 1] = " ";
               cells[rowCount - 1][0] = "下二十条";
               colors[rowCount - 1][0] = 16777215;
               cells[rowCount - 1][1] = "-";
               cells[rowCount - 1][2] = "-";
               cells[rowCount - 1][3] = "-";
               cells[rowCount - 1][4] = "-";
               cells[rowCount - 1][5] = "-";
               cells[rowCount - 1][6] = "-";
               cells[rowCount - 1][7] = "-";
               cells[rowCount - 1][8] = "-";
               cells[rowCount - 1][9] = "-";
            }

            // index counts down from last, but slot Math.abs(index - last) + first counts up, so
            // records fill slots in stream order. With first 1 and last 20, index 20 writes slot 1
            // and index 1 writes slot 20.
            for(int index = last; index >= first; --index) {
               codes[Math.abs(index - last) + first] = reader.readUtf8();
               cells[Math.abs(index - last) + first][0] = reader.readUtf8();
               colors[Math.abs(index - last) + first][0] = 16776960;
               // Every record gives a decimals byte, then the latest and previous-close ints.
               // Change, percent and high/low colours are all worked out against the previous
               // close.
               int decimals = reader.readByte();
               int latest = reader.readInt();
               int previousClose = reader.readInt();
               cells[Math.abs(index - last) + first][1] = PixelText.formatOrDash(latest, decimals);
               colors[Math.abs(index - last) + first][1] = PixelText.diffColor(latest, previousClose);
               cells[Math.abs(index - last) + first][2] = PixelText.formatPercent(latest, previousClose);
               colors[Math.abs(index - last) + first][2] = colors[Math.abs(index - last) + first][1];
               cells[Math.abs(index - last) + first][3] = PixelText.formatDifference(latest, previousClose, decimals);
               colors[Math.abs(index - last) + first][3] = colors[Math.abs(index - last) + first][1];
               cells[Math.abs(index - last) + first][4] = PixelText.formatOrDash(previousClose, decimals);
               colors[Math.abs(index - last) + first][4] = 16777215;
               // Column 5 is formatted straight from decodeBits. Column 6 is scaled by 10000
               // before formatting.
               cells[Math.abs(index - last) + first][5] = Utils.formatAmount(PixelText.decodeBits(reader.readInt()));
               colors[Math.abs(index - last) + first][5] = 16776960;
               cells[Math.abs(index - last) + first][6] = Utils.formatAmount(PixelText.decodeBits(reader.readInt()) * 10000L);
               colors[Math.abs(index - last) + first][6] = 65535;
               int high = reader.readInt();
               cells[Math.abs(index - last) + first][7] = PixelText.formatOrDash(high, decimals);
               colors[Math.abs(index - last) + first][7] = PixelText.diffColor(high, previousClose);
               int low = reader.readInt();
               cells[Math.abs(index - last) + first][8] = PixelText.formatOrDash(low, decimals);
               colors[Math.abs(index - last) + first][8] = PixelText.diffColor(low, previousClose);
               int status;
               // A status byte of 1 recolours the name cell.
               if ((status = reader.readByte()) == 1) {
                  colors[Math.abs(index - last) + first][0] = 16777215;
               }

               cells[Math.abs(index - last) + first][9] = codes[Math.abs(index - last) + first];
               colors[Math.abs(index - last) + first][9] = 16776960;
            }

            int total;
            // When the trailing total is no larger than count, only the first count rows go into
            // the table and stockCodes. For example, offset 0 with 20 records and total 20 builds
            // 21 rows and shows 20, so no next-page row appears.
            if ((total = reader.readUnsignedShort()) <= count) {
               String[][] visibleCells = new String[count][this.columnTitles.length];
               this.stockCodes = new String[count];
               int[][] visibleColors = new int[count][this.columnTitles.length];

               for(int row = 0; row < count; ++row) {
                  for(int column = 0; column < this.columnTitles.length; ++column) {
                     visibleCells[row][column] = cells[row][column];
                     visibleColors[row][column] = colors[row][column];
                  }

                  this.stockCodes[row] = codes[row];
               }

               this.stockListData.setRows(visibleCells, visibleColors);
            } else {
               this.stockCodes = codes;
               this.stockListData.setRows(cells, colors);
            }

            this.stockListData.setColumnTitles(this.columnTitles, false);
            this.addAndFocus(this.stockListData);
            // Appends the shown range. For example, offset 20 with 15 records gives [21-35].
            this.titleBar.setLabel(new StringBuffer(String.valueOf(this.title)).append("[").append(this.pageOffset + 1).append("-").append(this.pageOffset + count).append("]").toString());
         }

         if ((data = packet.getField(2500)) != null) {
            DataReader reader = new DataReader(data);
            // A fresh, unnumbered list replaces optionList. Each rate adds one item and one
            // sub-item.
            this.optionList = new ListBox(4000, AppConfig.listBodyArea);
            this.optionList.setNumbered(false);
            this.optionList.setMode(64);
            this.addAndFocus(this.optionList);
            // The int's decimal digits are split 4/2/2 into year, month and day. Fewer than eight
            // digits makes substring throw, and the catch below prints it.
            String dateDigits = String.valueOf(reader.readInt());
            String dateLabel = new StringBuffer(String.valueOf(dateDigits.substring(0, 4))).append("年").append(dateDigits.substring(4, 6)).append("月").append(dateDigits.substring(6, 8)).append("日").toString();
            this.optionList.setTitle(dateLabel);
            int rateCount = reader.readUnsignedShort();

            for(int i = 0; i < rateCount; ++i) {
               String currency = reader.readUtf8();
               this.optionList.addItem(currency);
               int decimals = reader.readByte();
               int rate = reader.readInt();
               // A zero rate is shown as a dash instead of a formatted number.
               this.optionList.addSubItem(rate == 0 ? "-" : PixelText.formatDecimal(rate, decimals));
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.task.stop();
      this.removeOverlay(this.task);
   }

   public final void handleKeys(boolean[] keys) {
      super.handleKeys(keys);
   }

   public final void exit() {
   }
}
