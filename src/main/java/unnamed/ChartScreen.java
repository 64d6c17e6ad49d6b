/*
 * Shows one stock's K-line chart with volume, indicator and DDE sub-charts. enter builds the
 * loading indicator, chart, title, tab bar, command bar and scroll menu, then requests data for
 * the current period. Menu picks, tab events and key 9 change the period or chart mode and send
 * requests built from ByteWriter fields. handleResponse reads those fields back by id and feeds
 * the chart, the Level2 flag and the price decimals. It also stops the loading overlay. hasLevel2
 * is set only by a 2200 field, and every switch to a DDE mode (6 to 8) requires it to be non-zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChartScreen extends BaseScreen {

	private ScrollMenu menu;

	private ClockTitleBar titleBar;

	private TabBar toggle;

	private ConfirmBar commandBar;

	private StockChart chart;

	/**
	 * Server period code, not a menu index: menu indices 0 to 4 map to 1 to 5 and indices 5 to 7
	 * map to 7 to 9. The default 7 is the daily chart, which matches the initial title.
	 */
	private int period = 7;

	private String code = "";

	private String name = "";

	/**
	 * Stays 0 until the first 2200 field arrives, so DDE menu picks are ignored before that.
	 */
	private int hasLevel2 = 0;

	/**
	 * Top-level menu entries; handleEvent acts only on indices 3, 4 and 5 when getSelectedId is
	 * -1.
	 */
	private String[] tabNames = { "DDE决策", "K线周期", "技术指标", "分时走势", "加入自选", "实时解盘" };

	/**
	 * Registered under menu id 1; handleEvent maps each index to a period code.
	 */
	private String[] periodNames = { "1分钟线", "5分钟线", "15分钟线", "30分钟线",
			"60分钟线", "日K线", "周K线", "月K线" };

	/**
	 * Registered under menu id 2; index i sets chart mode i.
	 */
	private String[] indicatorNames = { "VOL", "MACD", "KDJ", "RSI", "BIAS",
			"CCI" };

	/**
	 * Registered under menu id 0; index i sets chart mode 6 + i.
	 */
	private String[] ddeNames = { "大单动向DDX", "涨跌动因DDY", "大单差分DDZ" };

	/**
	 * code and name are copied here once. Later 2200 responses update AppConfig but not these
	 * fields, which the chart requests use.
	 */
	public ChartScreen() {
		super(2100);
		code = AppConfig.stockCode;
		name = AppConfig.stockName;
	}

	public final void enter() {
		// Components are rebuilt only when there is no chart or it holds no data. task and chart
		// must exist before requestChart runs, because it starts task and reads
		// chart.getRequestCount.
		if (chart == null || chart.isEmpty()) {
			task = new LoadingIndicator();
			addComponent(task);
			chart = new StockChart(1000, AppConfig.klineArea);
			chart.setStockName(code, name);
			addComponent(chart);

			// Request data for last selected period
			requestChart(period);

			// Title bar
			titleBar = new ClockTitleBar(AppConfig.headerArea, AppConfig.stockName + " 日K线");
			addComponent(titleBar);

			// Toggle bar for chart/DDE modes
			toggle = new TabBar(AppConfig.tickerArea, 4000, TabBar.tabModeKeys);
			addComponent(toggle);

			// Bottom menu bar
			commandBar = new ConfirmBar(2000, AppConfig.footerArea, "菜单", "返回");
			addAndFocus(commandBar);

			// Scroll menu
			menu = new ScrollMenu(this, 2101, 3000);
			menu.setItems(tabNames, true);
			menu.addCheckedItem(periodNames, 1);
			menu.addCheckedItem(indicatorNames, 2);
			menu.addCheckedItem(ddeNames, 0);
		}
	}

	// Request chart data from server
	private void requestChart(int periodCode) {
		// The overlay is removed when a 2202 field arrives.
		task.start();
		addOverlay(task);

		// One payload carries three fields. handleResponse parses them by the same ids: 2202
		// chart, 2200 code/name/flags, 2203 float shares.
		ByteWriter[] writers = new ByteWriter[3];
		writers[0] = new ByteWriter(2202);
		writers[0].writeString(code);
		writers[0].writeByte(periodCode);
		writers[0].writeInt(0);
		// The follow-up built in handleResponse uses the same layout but sends a count of 1.
		writers[0].writeShort(chart.getRequestCount());

		writers[1] = new ByteWriter(2200);
		writers[1].writeString(AppConfig.stockCode);

		writers[2] = new ByteWriter(2203);
		writers[2].writeString(AppConfig.stockCode);

		// The same payload goes to both sendRequest and sendMessage.
		Payload request = new Payload(writers, pageId);
		sendRequest(request);
		sendMessage(request);
	}

	// Request DDX data for DDE mode
	private void requestDdx() {
		task.start();
		addOverlay(task);

		// A 2200 field is included, so hasLevel2 is refreshed along with the DDX data. Unlike
		// requestChart, this request goes only through sendRequest.
		ByteWriter[] writers = new ByteWriter[2];
		writers[0] = new ByteWriter(2200);
		writers[0].writeString(AppConfig.stockCode);

		writers[1] = new ByteWriter(2918);
		writers[1].writeString(code);
		writers[1].writeInt(0);
		writers[1].writeShort(chart.getRequestCount());

		Payload request = new Payload(writers, pageId);
		sendRequest(request);
	}

	public final void paintContent(Graphics g) {
		super.paintContent(g);
	}

	public final void handleEvent(Message msg) {
		switch (msg.getType()) {
		default:
			break;

		case 1006:
			// Closes this screen, then picks what shows next: a market page if only one scene
			// remains, a board list 4500 + boardId, or otherwise a refresh on the next frame.
			canvas.removeScene(this, true);

			// If only one screen remains after removal, a market page replaces it. A non-zero
			// boardId opens board list 4500 + boardId.
			if (canvas.getSceneCount() == 1) {
				canvas.pushScene(new StockMarketPage(1110));
				return;
			}
			if (AppConfig.boardId != 0) {
				canvas.pushScene(new BoardListScreen(
						4500 + AppConfig.boardId));
				return;
			}
			getScreenController().refreshOnNextFrame();
			return;

		case 1008:
		// Both types replace this screen with quote screen kind 0.
		case 2008:
			canvas.removeScene(this, true);
			canvas.pushScene(new StockQuoteScreen((byte) 0));
			return;

		case 1007:
		case 2007:
			canvas.pushScene(menu);
			return;

		case 3000:
			// Level 0 menu selection
			if (menu.getSelectedId() == -1) {
				switch (menu.getSelectedIndex()) {
				case 5:
					canvas.pushScene(new ResultScreen(2200));
					break;

				case 4:
					Utils.addUnique(AppConfig.stockCode);
					Utils.saveList();
					break;

				case 3:
					canvas.removeScene(this, true);
					canvas.pushScene(new StockQuoteScreen((byte) 0));
					break;
				}
				return;
			}

			// Period selection
			if (menu.getSelectedId() == 1) {
				// Each case sets the title, clears the data, resets zoom, sets simplified for
				// minute periods only, stores the period code and requests again. For example,
				// index 6 (周K线) gives period 8 with simplified false. Code 6 is never used.
				switch (menu.getSelectedIndex()) {
				case 0: // 1分钟线
					titleBar.setLabel(AppConfig.stockName + " 1分钟线");
					chart.clearData();
					chart.resetZoom();
					chart.setSimplified(true);
					period = 1;
					requestChart(period);
					break;

				case 1: // 5分钟线
					titleBar.setLabel(AppConfig.stockName + " 5分钟线");
					chart.clearData();
					chart.resetZoom();
					chart.setSimplified(true);
					period = 2;
					requestChart(period);
					break;

				case 2: // 15分钟线
					titleBar.setLabel(AppConfig.stockName + " 15分钟线");
					chart.clearData();
					chart.resetZoom();
					chart.setSimplified(true);
					period = 3;
					requestChart(period);
					break;

				case 3: // 30分钟线
					titleBar.setLabel(AppConfig.stockName + " 30分钟线");
					chart.clearData();
					chart.resetZoom();
					chart.setSimplified(true);
					period = 4;
					requestChart(period);
					break;

				case 4: // 60分钟线
					titleBar.setLabel(AppConfig.stockName + " 60分钟线");
					chart.clearData();
					chart.resetZoom();
					chart.setSimplified(true);
					period = 5;
					requestChart(period);
					break;

				case 5: // 日K线
					titleBar.setLabel(AppConfig.stockName + " 日K线");
					chart.clearData();
					chart.resetZoom();
					chart.setSimplified(false);
					period = 7;
					requestChart(period);
					break;

				case 6: // 周K线
					titleBar.setLabel(AppConfig.stockName + " 周K线");
					chart.clearData();
					chart.resetZoom();
					chart.setSimplified(false);
					period = 8;
					requestChart(period);
					break;

				case 7: // 月K线
					titleBar.setLabel(AppConfig.stockName + " 月K线");
					chart.clearData();
					chart.resetZoom();
					chart.setSimplified(false);
					period = 9;
					requestChart(period);
					break;
				}
				return;
			}

			// Indicator (technical indicator) selection
			if (menu.getSelectedId() == 2) {
				// Indicator picks always move the tab back to 0 before setting the mode.
				toggle.setSelected(0);
				switch (menu.getSelectedIndex()) {
				case 0: // VOL
					chart.setMode(0);
					break;

				case 1: // MACD
					chart.setMode(1);
					break;

				case 2: // KDJ
					chart.setMode(2);
					break;

				case 3: // RSI
					chart.setMode(3);
					break;

				case 4: // BIAS
					chart.setMode(4);
					break;

				case 5: // CCI
					chart.setMode(5);
					break;
				}
				return;
			}

			// DDE indicator selection
			if (menu.getSelectedId() == 0) {
				// Check Level2 access
				if (hasLevel2 == 0) {
					return;
				}

				// Check if user has Level2 access
				if (((int) (AppConfig.lastReceivedTime >>> 7 & 1L)) == 0) {
					if (AppConfig.userId.length() == 0) {
						canvas.pushScene(new RegisterScreen());
					} else {
						canvas.pushScene(new MessageScreen(
										912, "\nLEVEL-2功能为收费功能\n拨打服务热线:000-55501234\n详细信息咨询"));
					}
					return;
				}

				// Switch to DDE mode
				toggle.setSelected(1);
				// Data is fetched only when the matching array is null or its first row is empty,
				// so switching back to a loaded mode sends nothing.
				switch (menu.getSelectedIndex()) {
				case 0: // DDX
					chart.setMode(6);
					if (chart.getDdxValues() == null
							|| chart.getDdxValues()[0].length == 0) {
						requestDdx();
					}
					break;

				case 1: // DDY
					chart.setMode(7);
					if (chart.getDdyValues() == null
							|| chart.getDdyValues()[0].length == 0) {
						task.start();
						addOverlay(task);
						
						// Same layout as requestDdx, with field 2919 here and 2920 in the DDZ
						// case.
						ByteWriter[] w = new ByteWriter[2];
						w[0] = new ByteWriter(2200);
						w[0].writeString(AppConfig.stockCode);
						w[1] = new ByteWriter(2919);
						w[1].writeString(code);
						w[1].writeInt(0);
						w[1].writeShort(chart.getRequestCount());
						sendRequest(new Payload(w, pageId));
					}
					break;

				case 2: // DDZ
					chart.setMode(8);
					if (chart.getDdzValues() == null
							|| chart.getDdzValues()[0].length == 0) {
						task.start();
						addOverlay(task);
						
						ByteWriter[] w = new ByteWriter[2];
						w[0] = new ByteWriter(2200);
						w[0].writeString(AppConfig.stockCode);
						w[1] = new ByteWriter(2920);
						w[1].writeString(code);
						w[1].writeInt(0);
						w[1].writeShort(chart.getRequestCount());
						sendRequest(new Payload(w, pageId));
					}
					break;
				}
				return;
			}
			break;

		case 4010:
			// Toggle button pressed
			if (hasLevel2 != 0) {
				if (toggle.getSelected() == 0) {
					chart.setMode(0);
				} else if (toggle.getSelected() == 1) {
					chart.setMode(6);
					if (chart.getDdxValues() == null
							|| chart.getDdxValues()[0].length == 0) {
						requestDdx();
					}
				}
			}
			break;
		}
	}

	public final void handleKeys(boolean[] keys) {
		// Keys 2 and 3 move focus to the chart; processKeys then passes the held keys to it.
		if (keys[2] || keys[3]) {
			setFocus(chart);
		} else if (keys[9]) {
			int sel = toggle.getSelected();
			// Flips the tab between 0 and 1, for example 1 becomes 0. This happens before the
			// access check.
			int switchedSel = sel == 0 ? 1 : 0;
			toggle.setSelected(switchedSel);

			// Handle the Level2 check for DDE mode
			if (hasLevel2 != 0) {
				// On failure this returns early, which skips the repaint and super.handleKeys.
				if (((int) (AppConfig.lastReceivedTime >>> 7 & 1L)) == 0) {
					// No Level2 access
					if (AppConfig.userId.length() == 0) {
						canvas.pushScene(new RegisterScreen());
					} else {
						canvas.pushScene(new MessageScreen(
										912, "\nLEVEL-2功能为收费功能\n拨打服务热线:000-55501234\n详细信息咨询"));
					}
					return;
				}

				// Apply mode switch
				if (switchedSel == 0) {
					chart.setMode(0);
				} else {
					chart.setMode(6);
					if (chart.getDdxValues() == null
							|| chart.getDdxValues()[0].length == 0) {
						requestDdx();
					}
				}
			}
			canvas.requestRepaint();
		} else if (keys[4] || keys[5] || keys[6]) {
			setFocus(chart);
		}
		super.handleKeys(keys);
	}

	public final void processKeys(boolean[] keys) {
		if (keys[2] || keys[3]) {
			// Held keys reach the chart only while it owns focus.
			if (focused instanceof StockChart) {
				chart.onKeysHeld(keys);
			}
		}
		super.processKeys(keys);
		canvas.resetKeys();
	}

	public final void handleRelease(int x, int y) {
		super.handleRelease(x, y);
	}

	public final void handleResponse(ResponsePacket response) {
		// Fields are read in the order 2200, 2202, 2203, 2918, 2919, 2920. 2200 must come before
		// 2202 because it supplies the decimals passed to loadData; without a 2200 field in the
		// same response, decimals stays 2.
		super.handleResponse(response);

		// Parse stock code and name
		int decimals = 2;
		byte[] data;
		if ((data = response.getField(2200)) != null) {
			String lastName = AppConfig.stockName;
			DataReader reader = new DataReader(data);
			// Field order must match the server: code, name (UTF-8), Level2 byte, decimals byte.
			AppConfig.stockCode = reader.readUtf8();
			AppConfig.stockName = reader.readUtf8();
			// If we just loaded name for the first time, update title
			if (lastName.length() == 0) {
				titleBar.setLabel(AppConfig.stockName + titleBar.getLabel());
			}
			// Read Level2 access flag
			hasLevel2 = reader.readByte();
			decimals = reader.readByte();
		}

		// Parse chart data
		if ((data = response.getField(2202)) != null) {
			chart.loadData(data, decimals);
			chart.setStockName(code, name);
			setFocus(chart);

			// Queue a follow-up request for the same period
			ByteWriter[] w = new ByteWriter[3];
			w[0] = new ByteWriter(2202);
			w[0].writeString(code);
			w[0].writeByte(period);
			w[0].writeInt(0);
			// Count 1 here, instead of getRequestCount, and this payload goes only to sendMessage.
			w[0].writeShort(1);
			w[1] = new ByteWriter(2200);
			w[1].writeString(AppConfig.stockCode);
			w[2] = new ByteWriter(2203);
			w[2].writeString(AppConfig.stockCode);
			sendMessage(new Payload(w, pageId));

			// The overlay stops only when chart data arrives, not on a 2200 or 2203 field alone.
			task.stop();
			removeOverlay(task);
		}

		// Parse float shares: skip seven values, the eighth is used
		if ((data = response.getField(2203)) != null) {
			DataReader reader = new DataReader(data);
			reader.readInt();
			reader.readInt();
			reader.readInt();
			reader.readInt();
			reader.readInt();
			reader.readInt();
			reader.readInt();
			int floatShares = reader.readInt();
			chart.setFloatShares(floatShares);
		}

		// Parse DDX data
		if ((data = response.getField(2918)) != null) {
			// Each DDE field stops the overlay started by requestDdx or by the inline DDY and DDZ
			// requests.
			chart.loadDdx(data);
			task.stop();
			removeOverlay(task);
		}

		// Parse DDY data
		if ((data = response.getField(2919)) != null) {
			chart.loadDdy(data);
			task.stop();
			removeOverlay(task);
		}

		// Parse DDZ data
		if ((data = response.getField(2920)) != null) {
			chart.loadDdz(data);
			task.stop();
			removeOverlay(task);
		}
	}
}
