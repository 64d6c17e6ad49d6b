/*
 * Shows rise and fall rankings for market boards. Page 4000 lists the boards, and choosing one
 * pushes a new screen with that board's page id from pageIds. Any other page id picks a board and
 * requests ranked rows 20 at a time. sendRankRequest sends the board, sort order, offset and page
 * size; handleResponse turns the reply into table rows plus rows for the previous and next page;
 * handleEvent pages, flips the sort, opens a stock quote or leaves. boardNames, boardShortNames,
 * pageIds and sortIds are parallel arrays indexed by boardIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RankScreen extends BaseScreen {
	private ScrollMenu menu;
	private ClockTitleBar titleBar;
	private ConfirmBar commandBar;
	private Ticker2 ticker;
	private PagedTableView stockTable; 
	private ListBox listBox;
	
	/**
	 * One code per table row, set by handleResponse; paging rows hold a single space.
	 */
	private String[] codes = null;
	private String[] columnNames = {
        "股票名称", "最新", "涨幅", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "代码"	
	};
	private String[] sortOptions = {
		"进入分时", "涨幅排序", "跌幅排序"
	};
	private String[] boardNames = {
        "沪深Ａ股(60)   ", "创   业   板       "
	    , "上证Ａ股(61)   ", "上证Ｂ股(62)   "
	    , "深证Ａ股(63)   ", "深证Ｂ股(64)   "
	    , "上证国债(65)   ", "深证国债(66)   "
	    , "上证基金(67)   ", "深证基金(68)   "
	    , "中小企业(69)   "
	};
	private String[] boardShortNames = {
        "沪深Ａ股", "创业板  ", "上证Ａ股", "上证Ｂ股"
	    , "深证Ａ股", "深证Ｂ股", "上证国债", "深证国债", "上证基金", "深证基金", "中小企业"	
	};
	/**
	 * Page id for each board, in the same order as boardNames; the list row index selects from
	 * here, and enter maps a page id back to boardIndex.
	 */
	private int[] pageIds = {
		4002, 4012, 4003, 4004, 4005, 4006, 4007, 4008, 4009, 4010, 4011
	};
	/**
	 * Written as the second request byte for the current board.
	 */
	private int[] sortIds = new int[] {
		0, 25, 11, 12, 21, 22, 13, 23, 14, 24, 1
	};
	
	private int boardIndex;
	/**
	 * 0 ranks by rise and 1 by fall; toggled by event 2002 and set by menu choices 1 and 2.
	 */
	private byte sortOrder = 0;
	private int pageSize = 20; //每次服务器取回20条数据
	private int offset = 0;    //取数据的偏移值，初始为0，不能为负数，而且一般情况下是服务器取回数量的倍数,比如第2次取得偏移后20条数据，则offset = 20 
	
	public RankScreen(int pageId) {
		super(pageId);
	}
	
	public final void enter() {
		commandBar = new ConfirmBar(1000, AppConfig.footerArea, "选择", "返回");
		addAndFocus(commandBar);
		
		task = new LoadingIndicator();
        addComponent(task);
        
        titleBar = new ClockTitleBar(AppConfig.headerArea, "涨跌排行");
		addComponent(titleBar);
		
		ticker = new Ticker2(AppConfig.tickerArea, AppConfig.listTickerTexts);

		// listBox exists only on page 4000.
		switch(pageId) {
		case 4000:
			listBox = new ListBox(4000, AppConfig.listBodyArea);
			listBox.setNumbered(true);
			listBox.setMode(1);
			listBox.addItems(boardNames);

			addAndFocus(listBox);
			break;
		default:
			// If pageId matches no entry, boardIndex stays 0 and the first board is used.
			for (int i = 0; i < pageIds.length; i++) {		
				if (pageIds[i] == pageId) {
					boardIndex = i;
					break;
				}
			}
			addComponent(ticker);
			addOverlay(ticker);
			
			titleBar.setLabel(boardNames[boardIndex]);

			commandBar.setLeftLabel("菜单");
			// The table is added to the screen only when handleResponse has rows for it.
			stockTable = new PagedTableView(2000);
			
			// handleEvent reads this menu's selected index when an event of type 3000 arrives.
			menu = new ScrollMenu(this, 2101, 3000);
			menu.setItems(sortOptions, true);
			
			sendRankRequest();
			break;
		}
	}

	private void sendRankRequest() {
		// The loading indicator runs until handleResponse stops it, whether or not parsing
		// succeeds.
		task.start();
		addOverlay(task);
		
		ByteWriter bytewriter = new ByteWriter(2100);

		// Request body: four bytes (1, the board's sortIds entry, 1, sortOrder), then offset and
		// pageSize as shorts; for example, the second page of 上证Ａ股 by rise sends 1, 11, 1, 0, 20,
		// 20.
		bytewriter.writeByte(1); // 证券类别
		bytewriter.writeByte(sortIds[boardIndex]); // 排序索引    
		bytewriter.writeByte(1); // 请求数列
        bytewriter.writeByte(sortOrder); // 排序规则    0：涨幅排序 1：跌幅排序  
		bytewriter.writeShort(offset);    // 偏移
		                        //比如第一次服务器给了20 条数据，offset 数值 20 （0-19为服务器第1次传） 数值 40（20-39条为第二次） 数值60（40-59为第3次）  
		bytewriter.writeShort(pageSize); // 请求数量
          
		Payload request = new Payload(bytewriter, pageId);

        sendRequest(request);
        sendMessage(request);
        bytewriter.close();
	}

	public final void paintContent(Graphics g) {
		super.paintContent(g);
	}

	public final void handleEvent(Message event) {
		
		//上下二十条
		if (event.getType() == 1006 || event.getType() == 2006) {
		    // On a later page row 0 is the previous-page row; for example offset 40 becomes 20,
		    // and the clamp keeps offset at 0 or above.
		    if (offset > 0 && stockTable.getSelectedIndex() == 0 ) {		    	
		    	offset -= pageSize;   
		    	if (offset < 0) offset = 0;
		    	sendRankRequest();
		    	// The old table is replaced by an empty one, so handleResponse adds a fresh table
		    	// for the new page.
		    	removeComponent(stockTable);
		    	stockTable = new PagedTableView(2000);
		    	
		    } else if (stockTable.getSelectedRow()[0].endsWith("下二十条")) {
		    	offset += pageSize;
		    	sendRankRequest();
		    	removeComponent(stockTable);
		    	stockTable = new PagedTableView(2000);
		    	
		    } else {
				// codes shares indexes with the table rows, so the selected index picks the
				// stock's code.
				AppConfig.stockCode = codes[stockTable.getSelectedIndex()];
				AppConfig.stockName = stockTable.getSelectedRow()[0];
				
				canvas.pushScene(new StockQuoteScreen((byte) 0));		    	
		    }
		    		    		    
		} else if (event.getType() == 1008 || event.getType() == 2008 || event.getType() == 4008) {
			
			// Any of these three events closes this screen.
			canvas.removeScene(this, true);
			
		} else if (event.getType() == 1007) {
			
			// On the board list this opens the chosen board; on a ranking page it opens the sort
			// menu.
			if (pageId == 4000) 
			{
				 canvas.pushScene(new RankScreen(pageIds[listBox.getSelectedIndex()]));
				 
			} else 
			{
				
				canvas.pushScene(menu);				
			}		
			
		} else if (event.getType() == 2007) {
			
			canvas.pushScene(menu);
			
		} else if (event.getType() == 2002) {
			// Only on the first page with the top row selected does this toggle the sort and
			// reload.
			if (offset == 0 && stockTable.getSelectedIndex() == 0 ) 
			{
				if (sortOrder == 1) {
					sortOrder = 0;
				} else {
					sortOrder = 1;
				}
				sendRankRequest();
			}
			
		} else if (event.getType() == 3000) {
			// Choices follow sortOptions: 0 opens the selected stock, and 1 and 2 set rise or fall
			// order, reloading only if the order changes.
			switch(menu.getSelectedIndex()) {
			case 0:
				AppConfig.stockCode = codes[stockTable.getSelectedIndex()];
				AppConfig.stockName = stockTable.getSelectedRow()[0];
				
				canvas.pushScene(new StockQuoteScreen((byte) 0));
				break;
			case 1:
				if (sortOrder == 0) return;
				sortOrder = 0;
				sendRankRequest();
				break;
			case 2:
				if (sortOrder == 1) return;
				sortOrder = 1;
				sendRankRequest();
				break;
			}
		} else if (event.getType() == 4007 
				|| event.getType() == 4006) {
			// Uses listBox, which only page 4000 builds.
			canvas.pushScene(new RankScreen(pageIds[listBox.getSelectedIndex()]));
		}
	}
	
	public final void handleResponse(ResponsePacket response) {
        super.handleResponse(response);

        try {
			byte[] data = null;
			int firstRow=0, lastRow=0;

			// Nothing is built unless the reply holds field 2100; the indicator is stopped either
			// way.
			if ((data = response.getField(2100)) != null) {
				DataReader dr = new DataReader(data);
				
                int count = dr.readUnsignedShort();
				
				// 有下一页时加一行"下二十条"，有上一页时加一行"上二十条"
				int rowCount = count;
				// A full page suggests more rows, so a next-page row is added. For example, offset
				// 20 and count 20 give 22 rows: row 0 for the previous page, rows 1 to 20 for
				// stocks and row 21 for the next page; offset 0 and count 7 give 7 rows.
				if (count == pageSize) {
					rowCount++;
				}
				if (offset > 0) {
					rowCount++;
				}

				String[][] rows = new String[rowCount][columnNames.length];
				codes = new String[rowCount];
				int[][] color = new int[rowCount][columnNames.length];

				// lastRow is the index of the last stock row and firstRow the first one. Without a
				// previous-page row they are count - 1 and 0. With one they are count and 1,
				// because row 0 is taken.
				lastRow = count - 1;
                if (offset > 0) {
					codes[0] = " ";
					rows[0][0] = "上二十条";
					color[0][0] = 16777215;
					rows[0][1] = "-";
					rows[0][2] = "-";
					rows[0][3] = "-";
					rows[0][4] = "-";
					rows[0][5] = "-";
					rows[0][6] = "-";
					rows[0][7] = "-";
					rows[0][8] = "-";
					rows[0][9] = "-";
					firstRow = 1;
					lastRow = count;
				}
				
				if (count == pageSize) {
					codes[rowCount - 1] = " ";
					rows[rowCount - 1][0] = "下二十条";
					color[rowCount - 1][0] = 16777215;
					rows[rowCount - 1][1] = "-";
					rows[rowCount - 1][2] = "-";
					rows[rowCount - 1][3] = "-";
					rows[rowCount - 1][4] = "-";
					rows[rowCount - 1][5] = "-";
					rows[rowCount - 1][6] = "-";
					rows[rowCount - 1][7] = "-";
					rows[rowCount - 1][8] = "-";
					rows[rowCount - 1][9] = "-";
				}
				 
                // Rows are filled top to bottom in server order, since row = (lastRow - n) + firstRow.
                // With a previous-page row (firstRow 1, lastRow 20), n 20 goes to row 1 and n 1 to row 20.
                for (int n = lastRow; n >= firstRow; n--) {    
                	int row = Math.abs(n - lastRow) + firstRow;
					// Per stock the reply holds, in order: code, name, decimal count byte, latest,
					// previous close, volume, amount, high, low and a flag byte.
					codes[row] = dr.readUtf8();

                    rows[row][0] = dr.readUtf8();
                    color[row][0] = 16776960;
																
                    int decimals = dr.readByte(); // 小数点长度
                    int latest = dr.readInt(); // 最新
                    int prevClose = dr.readInt(); // 昨收
                    
                    // Price columns are colored by comparing each price with the previous close,
                    // and the change columns reuse the latest price's color.
                    rows[row][1] = PixelText.formatOrDash(latest, decimals);
                    color[row][1] = PixelText.diffColor(latest, prevClose);
                    rows[row][2] = PixelText.formatPercent(latest, prevClose);
                    color[row][2] = color[row][1];
                    rows[row][3] = PixelText.formatDifference(latest, prevClose, decimals);                    
                    color[row][3] = color[row][1];
                    rows[row][4] = PixelText.formatOrDash(prevClose, decimals);
                    color[row][4] = 16777215;
                    rows[row][5] = Utils.formatAmount(PixelText.decodeBits(dr.readInt()));    // 成交量
                    color[row][5] = 16776960;
                    // The amount is multiplied by 10000 after decoding and before formatting.
                    rows[row][6] = Utils.formatAmount(PixelText.decodeBits(dr.readInt()) * 10000L);    // 成交额
                    color[row][6] = 65535;
                    int vmax = dr.readInt(); // 最高
                    rows[row][7] = PixelText.formatOrDash(vmax, decimals);
                    color[row][7] = PixelText.diffColor(vmax, prevClose);
                    int vmin = dr.readInt(); // 最低
                    rows[row][8] = PixelText.formatOrDash(vmin, decimals);                    
                    color[row][8] = PixelText.diffColor(vmin, prevClose);
                   
                    // A flag byte of 1 draws the name white rather than yellow.
                    if (dr.readByte() == 1) {
						color[row][0] = 16777215;//名字白色
					}                         
                    rows[row][9] = codes[row];
                    color[row][9] = 16776960;//代码黄色
				}

				stockTable.setColumnTitles(columnNames, false);
				stockTable.setRows(rows, color);
				addAndFocus(stockTable);

				// Shows the range of ranks on screen; for example, offset 20 and count 20 give
				// [21-40].
				titleBar.setLabel(boardShortNames[boardIndex] + "[" + (offset + 1) + "-" + (offset + count) + "]");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		task.stop();
		removeOverlay(task);
	}

	public final void handleKeys(boolean[] keys) {
		super.handleKeys(keys);
	}

	public final void exit() {}
}
