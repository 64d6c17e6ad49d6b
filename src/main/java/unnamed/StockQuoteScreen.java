/*
 * Shows a live quote page for the code in AppConfig.stockCode, either an index or a single stock,
 * and switches panels and tab layouts on key and menu events. enter builds the components and
 * sends a first batch of numbered requests. handleResponse then decodes the reply fields: the 2200
 * header sets viewMode and precision and creates the tab bar and list before the chart, table and
 * list fields are decoded. Each 2201 reply rebuilds the batch with the chart's current position
 * and keeps it as pendingRequest, which refreshView resends when the quote tab is shown again.
 * subState (the selected tab bar entry) and tabIndex (the price table mode) together choose what
 * is on screen: the price table, chart, ticker and tab bar are hidden by moving them to negative
 * coordinates, while the ranking, news and list views are added and removed. Level-2 requests and
 * views depend on bit 7 of AppConfig.lastReceivedTime.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StockQuoteScreen extends BaseScreen {

	// Menu labels for a single stock
	private String[] stockTabNames = {"\u8d44\u91d1\u6d41\u5411", "\u76d8\u53e3\u4fe1\u606f", "\u52a0\u5165\u81ea\u9009",
			"F10\u4fe1\u606f", "\u4e13\u5bb6\u76f4\u64ad", "\u4fe1\u606f\u5730\u96f7", "\u5b9e\u65f6\u89e3\u76d8",
			"K\u7ebf\u8d70\u52bf", "\u63a8\u8350\u597d\u53cb"};
	
	// Sub menu labels for the Level-2 chart series
	private String[] chartTabNames = {"\u5206\u65f6DDX", "\u6210\u4ea4\u5355\u6570", "\u4e70\u5356\u603b\u91cf"};
	
	// Menu labels for an index
	private String[] marketTabNames = {"\u5927\u76d8\u62a5\u4ef7", "\u6307\u6570\u8d21\u732e", "\u8d44\u8baf\u4fe1\u606f",
			"\u4e13\u5bb6\u76f4\u64ad", "K\u7ebf\u8d70\u52bf", "\u52a0\u5165\u81ea\u9009", "\u5b9e\u65f6\u89e3\u76d8",
			"\u63a8\u8350\u597d\u53cb"};
	
	/**
	 * Pushed as its own scene and reports selections as event 3000; its items are reset to the
	 * index or stock labels on every response.
	 */
	private ScrollMenu tabMenu;
	/**
	 * Shows AppConfig.stockName; its label also titles the pages opened from the news view.
	 */
	private ClockTitleBar infoPanel;
	/**
	 * Added both as a component and as an overlay; the layout code moves it between the normal and
	 * wide ticker areas or off screen.
	 */
	private Ticker2 ticker;
	/**
	 * Created only on the first accepted 2200 reply, so it is null until then; its getSelected,
	 * next and previous results are stored in subState.
	 */
	private TabBar toolBar;
	private ConfirmBar softKeys;
	private TickChart tickChart;
	/**
	 * Its mode mirrors tabIndex; the quote parsers feed it labels, level pairs, trade rows, detail
	 * items and badges.
	 */
	private StatsCanvas priceTable;
	/**
	 * Created in enter but added only when the index news state is shown; the idle counter in the
	 * paint methods toggles its scroll bar.
	 */
	private ScrollableTextView newsView;
	private PagedTableView rankTable;
	/**
	 * Created together with the tab bar, with the full panel area for an index and the shorter
	 * sectorListArea for a stock.
	 */
	private ListBox orderList;
	/**
	 * The batch last sent through sendMessage; refreshView sends it again when the index quote tab
	 * returns and passes it to sendUpdate when another index tab is chosen.
	 */
	private Payload pendingRequest;
	/**
	 * Decimal places read from the 2200 reply and used for most prices formatted in this class.
	 */
	private int precision = 0;
	
	private int viewMode = 0;  // 0 for an index, otherwise a single stock
	/**
	 * Price table mode. The index view uses 0 and 1; the stock view steps through 0, 2, 3 and 4,
	 * uses 1 for the wide table and 5 in the Level-2 chart state.
	 */
	private int tabIndex = 0;
	/**
	 * Selected tab bar entry, 0 to 3; refreshView gives each value its own components and
	 * requests, differently for an index and a stock.
	 */
	private int subState = 0;
	
	/**
	 * Codes from the last 2929 reply, indexed like the rank table rows.
	 */
	private String[] rankCodes = null;
	/**
	 * Codes from the last 2932 reply, indexed like the list rows.
	 */
	private String[] stockCodes = null;
	/**
	 * Ten counts from the 2931 reply, drawn in the Level-2 grid by paintContent.
	 */
	private int[] statValues = new int[10];
	
	/**
	 * URL handed to the news view together with the reply content.
	 */
	private String lastUrl;

	/**
	 * URL of the latest news request; a 999 reply is shown only when its text equals this value.
	 * Stock menu item 3 also writes it.
	 */
	private String currentUrl = "";
	/**
	 * When set, the next 2200 reply is accepted whatever code it returns; cleared as soon as a
	 * reply is accepted.
	 */
	private boolean forceReload = false;
	/**
	 * Set once 2922, 2924 and 2930 have been requested; it widens the batch rebuilt on each 2201
	 * reply from 9 to 12 writers.
	 */
	private boolean hasExtendedData = false;
	private int referencePrice = 0;

	/**
	 * Leaves forceReload false, so a 2200 reply is kept only when its code matches
	 * AppConfig.stockCode; the rank table and list open stocks with this form.
	 */
	public StockQuoteScreen(byte requestType) {
		super(2000);
	}

	/**
	 * Sets forceReload, so the first 2200 reply is accepted and its code replaces
	 * AppConfig.stockCode.
	 */
	public StockQuoteScreen() {
		super(2000);
		this.forceReload = true;
	}

	/**
	 * Builds the loading indicator and chart, sends the first batch, then creates the remaining
	 * components. The tab bar and list are not made here; they wait for the 2200 reply, which
	 * decides between the index and stock layouts.
	 */
	public final void enter() {
		// Initialize panels
		this.subState = 0;
		// The indicator stays as an overlay until a 2201 reply or a news reply stops it.
		this.task = new LoadingIndicator();
		addComponent(this.task);
		
		this.tickChart = new TickChart(1000, AppConfig.chartArea);
		this.tickChart.setLayoutMode(1);
		addComponent(this.tickChart);
		
		// Build initial request batch
		ByteWriter[] batch;
		Payload payload;
		// The chart must exist before the batch is built, because its position is written into
		// the 2201 request.
		int position = this.tickChart.getPosition();
		
		this.task.start();
		this.addOverlay(this.task);
		
		batch = null;
		
		// The shift binds before the mask, so this tests bit 7 of lastReceivedTime, the Level-2
		// flag used throughout the class. Both branches share the first six requests; 2205 asks
		// for 30 trades from 0.
		if ((AppConfig.lastReceivedTime >>> 7 & 1L) == 0L) {
			// Without Level-2 access
			batch = new ByteWriter[6];
			batch[0] = new ByteWriter(2200);
			batch[0].writeString(AppConfig.stockCode);
			batch[1] = new ByteWriter(2201);
			batch[1].writeString(AppConfig.stockCode);
			batch[1].writeInt(position);
			batch[2] = new ByteWriter(2203);
			batch[2].writeString(AppConfig.stockCode);
			batch[3] = new ByteWriter(2204);
			batch[3].writeString(AppConfig.stockCode);
			batch[4] = new ByteWriter(2206);
			batch[4].writeString(AppConfig.stockCode);
			batch[5] = new ByteWriter(2205);
			batch[5].writeString(AppConfig.stockCode);
			batch[5].writeInt(0);
			batch[5].writeShort(30);
		} else {
			// With Level-2 access
			batch = new ByteWriter[9];
			batch[0] = new ByteWriter(2200);
			batch[0].writeString(AppConfig.stockCode);
			batch[1] = new ByteWriter(2201);
			batch[1].writeString(AppConfig.stockCode);
			batch[1].writeInt(position);
			batch[2] = new ByteWriter(2203);
			batch[2].writeString(AppConfig.stockCode);
			batch[3] = new ByteWriter(2204);
			batch[3].writeString(AppConfig.stockCode);
			batch[4] = new ByteWriter(2206);
			batch[4].writeString(AppConfig.stockCode);
			batch[5] = new ByteWriter(2205);
			batch[5].writeString(AppConfig.stockCode);
			batch[5].writeInt(0);
			batch[5].writeShort(30);
			// Level-2 adds 2915, 2917 from 0 and 2923 from 0; the 2922, 2924 and 2930 requests
			// wait for buildExtraCommands or refreshView.
			batch[6] = new ByteWriter(2915);
			batch[6].writeString(AppConfig.stockCode);
			batch[7] = new ByteWriter(2917);
			batch[7].writeString(AppConfig.stockCode);
			batch[7].writeInt(0);
			batch[8] = new ByteWriter(2923);
			batch[8].writeString(AppConfig.stockCode);
			batch[8].writeInt(0);
		}
		
		// The same payload goes through both sendRequest and sendMessage and is kept as
		// pendingRequest for refreshView.
		payload = new Payload(batch, this.pageId);
		this.sendRequest(payload);
		this.sendMessage(payload);
		this.pendingRequest = payload;
		
		// The menu starts with the index labels; handleResponse swaps in the stock labels once the
		// view mode is known.
		this.tabMenu = new ScrollMenu(this, 2001, 3000);
		this.tabMenu.setItems(marketTabNames, false);
		
		// Info bar
		this.infoPanel = new ClockTitleBar(AppConfig.headerArea, AppConfig.stockName);
		addComponent(this.infoPanel);

		// Ticker
		this.ticker = new Ticker2(AppConfig.quoteTickerArea, AppConfig.quoteTickerTexts);
		addComponent(this.ticker);
		addOverlay(this.ticker);

		// Soft keys
		this.softKeys = new ConfirmBar(1000, AppConfig.footerArea, "菜单", "返回");
		// The soft key bar takes the initial focus.
		addAndFocus(this.softKeys);
		
		// Price/stats table
		this.priceTable = new StatsCanvas(2000);
		// The price table is added now; the news view and rank table made next are added only by
		// refreshView.
		addComponent(this.priceTable);
		
		// News view
		this.newsView = new ScrollableTextView(AppConfig.quotePanelArea, 4000);
		
		// Index contribution ranking
		this.rankTable = new PagedTableView(AppConfig.quotePanelArea, 5000);
		String[] rankHeaders = new String[] {"      名称      ", "      涨幅      ", "贡献点数"};
		this.rankTable.setColumnTitles(rankHeaders, false);
	}

	/**
	 * Resends the full Level-2 batch with 2922, 2924 and 2930 added and sets hasExtendedData, so
	 * later rebuilds in handleResponse keep them. It is called only from the Level-2 sub menu
	 * after the bit 7 check has passed, and it uses sendRequest without sendMessage.
	 */
	private void buildExtraCommands() {
		ByteWriter[] batch;
		Payload payload;
		
		this.task.start();
		addOverlay(this.task);
		
		batch = null;
		
		if ((AppConfig.lastReceivedTime >>> 7 & 1L) == 1L) {
			batch = new ByteWriter[12];
			batch[0] = new ByteWriter(2200);
			batch[0].writeString(AppConfig.stockCode);
			batch[1] = new ByteWriter(2201);
			batch[1].writeString(AppConfig.stockCode);
			// 2201 and 2923 restart from the chart's current position, while 2922 and 2924 are
			// asked for from 0.
			batch[1].writeInt(this.tickChart.getPosition());
			batch[2] = new ByteWriter(2203);
			batch[2].writeString(AppConfig.stockCode);
			batch[3] = new ByteWriter(2204);
			batch[3].writeString(AppConfig.stockCode);
			batch[4] = new ByteWriter(2206);
			batch[4].writeString(AppConfig.stockCode);
			batch[5] = new ByteWriter(2205);
			batch[5].writeString(AppConfig.stockCode);
			batch[5].writeInt(0);
			batch[5].writeShort(30);
			batch[6] = new ByteWriter(2915);
			batch[6].writeString(AppConfig.stockCode);
			batch[7] = new ByteWriter(2917);
			batch[7].writeString(AppConfig.stockCode);
			batch[7].writeInt(0);
			batch[8] = new ByteWriter(2923);
			batch[8].writeString(AppConfig.stockCode);
			batch[8].writeInt(this.tickChart.getPosition());
			batch[9] = new ByteWriter(2922);
			batch[9].writeString(AppConfig.stockCode);
			batch[9].writeInt(0);
			batch[10] = new ByteWriter(2924);
			batch[10].writeString(AppConfig.stockCode);
			batch[10].writeInt(0);
			batch[11] = new ByteWriter(2930);
			batch[11].writeString(AppConfig.stockCode);
			this.hasExtendedData = true;
		}
		
		payload = new Payload(batch, this.pageId);
		sendRequest(payload);
		this.pendingRequest = payload;
	}



	/**
	 * Draws the normal components, then, in the stock view's Level-2 list state, draws a grid of
	 * the ten statValues above the list.
	 */
	public final void paintContent(Graphics g) {
		// idleTicks is 0 right after refreshView, so the scroll bar shows on the first frame of a
		// new state.
		if (this.newsView.isFocused() && AppConfig.idleTicks == 0) {
			this.newsView.setScrollVisible(true);
		}
		
		super.paintContent(g);
		
		// Grid layout: three boxed rows with dotted separators, a 4-pixel gap, then one boxed row.
		// With screenWidth 176 and fontHeight 12: width 175, lineH 14, column lines at x 44, 87
		// and 130, and the grid spans y 25 to 85. sectorListArea starts at y 86, so the list sits
		// just under it.
		if (this.viewMode != 0 && this.subState == 3 && (AppConfig.lastReceivedTime >>> 7 & 1L) == 1L) {
			int lineH = AppConfig.fontHeight + 2;
			int top = 25;
			int width = AppConfig.screenWidth - 1;
			int col1 = width / 4;
			int col2 = col1 * 2;
			int col3 = col1 * 3;
			
			// The clip is six rows plus 5 pixels tall, 89 pixels in the example, which covers both
			// boxes.
			g.setClip(1, top, width, lineH * 6 + 5);
			// 16711680 is 0xFF0000, pure red; the 65280 used below is 0x00FF00, pure green.
			g.setColor(16711680);
			// drawRect covers width plus one pixel, so passing width - 1 keeps the right edge
			// inside the clip.
			g.drawRect(1, top, width - 1, lineH * 3);
			g.drawRect(1, top + lineH * 3 + 4, width - 1, lineH);
			g.drawLine(col1 + 1, top, col1 + 1, top + lineH * 3);
			g.drawLine(col2 + 1, top, col2 + 1, top + lineH * 3);
			g.drawLine(col3 + 1, top, col3 + 1, top + lineH * 3);
			g.drawLine(col1 + 1, top + lineH * 3 + 4, col1 + 1, top + (lineH << 2) + 4);
			g.drawLine(col2 + 1, top + lineH * 3 + 4, col2 + 1, top + (lineH << 2) + 4);
			g.drawLine(col3 + 1, top + lineH * 3 + 4, col3 + 1, top + (lineH << 2) + 4);
			
			// Dotted separators between the grid rows
			for (int dash = 2; dash < width + 1 - 1; dash += 3) {
				// One pixel every 3, from x 2 up to width - 1, on the two inner row lines.
				g.drawLine(dash, top + lineH, dash, top + lineH);
				g.drawLine(dash, top + (lineH << 1), dash, top + (lineH << 1));
			}
			
			g.setColor(16711680);
			// Tiles in the first and third columns are centred by subtracting four tile widths
			// (three on the middle rows) from the column width. Value order: row one shows
			// statValues 2 and 5, row two 1 and 4, row three 0 and 3, and the bottom row 8 and 9.
			Utils.drawTile(g, 2 + (col1 - (AppConfig.tileWidth << 2)) / 2, top + 1 + (lineH - AppConfig.tileHeight) / 2, 4, 15, 1);
			Utils.drawTile(g, 2 + (col1 - (AppConfig.tileWidth << 2)) / 2 + AppConfig.tileWidth, top + 1 + (lineH - AppConfig.tileHeight) / 2, 5, 1, 3);
			// Each value is centred in the second or fourth column.
			g.drawString(PixelText.formatPercentOffset(this.statValues[2]), col1 + 1 + (col2 - col1) / 2, top + 1, Graphics.HCENTER | Graphics.TOP);
			
			g.setColor(65280);
			Utils.drawTile(g, col2 + 2 + (col1 - (AppConfig.tileWidth << 2)) / 2, top + 1 + (lineH - AppConfig.tileHeight) / 2, 5, 4, 4);
			g.drawString(PixelText.formatPercentOffset(this.statValues[5]), col3 + 1 + (col2 - col1) / 2, top + 1, Graphics.HCENTER | Graphics.TOP);
			
			g.setColor(16664132);
			Utils.drawTile(g, 2 + (col1 - AppConfig.tileWidth * 3) / 2, top + 1 + lineH + (lineH - AppConfig.tileHeight) / 2, 5, 8, 3);
			g.drawString(PixelText.formatPercentOffset(this.statValues[1]), col1 + 1 + (col2 - col1) / 2, top + 1 + lineH, Graphics.HCENTER | Graphics.TOP);
			g.setColor(66, 255, 70);
			Utils.drawTile(g, col2 + 2 + (col1 - AppConfig.tileWidth * 3) / 2, top + 1 + lineH + (lineH - AppConfig.tileHeight) / 2, 5, 11, 3);
			g.drawString(PixelText.formatPercentOffset(this.statValues[4]), col3 + 1 + (col2 - col1) / 2, top + 1 + lineH, Graphics.HCENTER | Graphics.TOP);
			
			g.setColor(254, 135, 137);
			Utils.drawTile(g, 2 + (col1 - AppConfig.tileWidth * 3) / 2, top + 1 + (lineH << 1) + (lineH - AppConfig.tileHeight) / 2, 5, 14, 3);
			g.drawString(PixelText.formatPercentOffset(this.statValues[0]), col1 + 1 + (col2 - col1) / 2, top + 1 + (lineH << 1), Graphics.HCENTER | Graphics.TOP);
			g.setColor(137, 254, 137);
			Utils.drawTile(g, col2 + 2 + (col1 - AppConfig.tileWidth * 3) / 2, top + 1 + (lineH << 1) + (lineH - AppConfig.tileHeight) / 2, 4, 16, 1);
			Utils.drawTile(g, col2 + 2 + (col1 - AppConfig.tileWidth * 3) / 2 + AppConfig.tileWidth, top + 1 + (lineH << 1) + (lineH - AppConfig.tileHeight) / 2, 1, 15, 2);
			g.drawString(PixelText.formatPercentOffset(this.statValues[3]), col3 + 1 + (col2 - col1) / 2, top + 1 + (lineH << 1), Graphics.HCENTER | Graphics.TOP);
			
			// Bottom row stroke counts
			g.setColor(255, 82, 84);
			Utils.drawTile(g, 2 + (col1 - (AppConfig.tileWidth << 2)) / 2, top + 1 + lineH * 3 + 4 + (lineH - AppConfig.tileHeight) / 2, 6, 5, 4);
			StringBuffer strokeText = new StringBuffer();
			// A zero count shows two dashes instead of a number.
			if (this.statValues[8] == 0) {
				strokeText.append("--");
			} else {
				strokeText.append(this.statValues[8]).append("笔");
			}
			g.drawString(strokeText.toString(), col1 + 1 + (col2 - col1) / 2, top + 1 + lineH * 3 + 4, Graphics.HCENTER | Graphics.TOP);
			g.setColor(82, 255, 82);
			Utils.drawTile(g, col2 + 2 + (col1 - (AppConfig.tileWidth << 2)) / 2, top + 1 + lineH * 3 + 4 + (lineH - AppConfig.tileHeight) / 2, 6, 13, 4);
			strokeText = new StringBuffer();
			if (this.statValues[9] == 0) {
				strokeText.append("--");
			} else {
				strokeText.append(this.statValues[9]).append("笔");
			}
			g.drawString(strokeText.toString(), col3 + 1 + (col2 - col1) / 2, top + 1 + lineH * 3 + 4, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Counts overlay frames while the news view has focus: at 0 the scroll bar is shown, and at 15
	 * it is hidden and the view repainted without it. The counter keeps rising past 15, so the bar
	 * stays hidden until idleTicks is set back to 0, as refreshView does.
	 */
	public final void paintOverlay(Graphics g) {
		if (this.newsView.isFocused()) {
			if (AppConfig.idleTicks == 15) {
				this.newsView.setScrollVisible(false);
				this.newsView.paint(g);
			} else if (AppConfig.idleTicks == 0) {
				this.newsView.setScrollVisible(true);
			}
			AppConfig.idleTicks++;
		}
		
		super.paintOverlay(g);
	}

	/**
	 * Dispatches component and menu events by type. Codes in each group share their thousands
	 * digit with ids given to components here, such as 1000 for the soft keys, 4000 for the news
	 * view, 5000 for the rank table and 7000 for the list, while 3000 is the menu selection.
	 * Several cases use toolBar, which exists only after the first accepted 2200 reply.
	 */
	public final void handleEvent(Message event) {
		switch (event.getType()) {
			case 1006: {
				// Replaces this screen with the chart screen instead of stacking on top of it.
				canvas.removeScene(this, true);
				canvas.pushScene(new ChartScreen());
				return;
			}
			// These codes open the shared tab menu, the same action as key 5.
			case 1007:
			case 7007:
			case 4007:
			case 5007: {
				canvas.pushScene(this.tabMenu);
				return;
			}
			case 1008:
			case 4008:
			case 7008:
			case 5008:
			case 2008: {
				// The screen is removed first. When the canvas then holds a single scene,
				// the market page opens instead of going back.
				canvas.removeScene(this, true);
				if (canvas.getSceneCount() == 1) {
					canvas.pushScene(new StockMarketPage(1110));
				} else {
					getScreenController().refreshOnNextFrame();
				}
				return;
			}
			// Opens the 2300 result screen directly, unlike key 9, which checks the chart markers.
			case 1009: {
				canvas.pushScene(new ResultScreen(2300));
				return;
			}
			// Resyncs tabIndex from the price table's own mode and lays out to match; the index
			// view keeps its layout.
			case 2001: {
				this.tickChart.selectRow(-1);
				if (this.viewMode != 0) {
					this.tabIndex = this.priceTable.getMode();
					if (this.tabIndex == 1) {
						this.priceTable.setBounds(AppConfig.widePriceTableArea);
						// Bounds at x = -140 with zero size move a component off screen without
						// removing it, leaving widePriceTableArea to the price table.
						this.tickChart.setBounds(new Rect(-140, -140, 0, 0));
						this.ticker.setBounds(new Rect(-140, 0, 0, 0));
						this.toolBar.setBounds(new Rect(-140, 0, 0, 0));
						return;
					}
					this.priceTable.setBounds(AppConfig.priceTableArea);
					this.tickChart.setLayoutMode(1);
					this.tickChart.setBounds(AppConfig.chartArea);
					this.ticker.setBounds(AppConfig.quoteTickerArea);
					this.toolBar.setBounds(AppConfig.tabBarArea);
					return;
				}
				return;
			}
			// Next tab. For a stock outside subState 2, the increment skips 1 and wraps after 4:
			// 0, 2, 3, 4, 0. In subState 2 it toggles 4 and 5, and for an index it toggles 0 and
			// 1. The layout code below repeats case 2002, so both must change together.
			case 2003: {
				if (this.toolBar != null) {
					if (this.viewMode == 0) {
						this.tabIndex = (this.tabIndex == 0 ? 1 : 0);
					} else if (this.subState == 2) {
						this.tabIndex = (this.tabIndex == 5 ? 4 : 5);
					} else {
						this.tabIndex++;
						this.tabIndex = (this.tabIndex == 1 ? 2 : this.tabIndex);
						this.tabIndex = (this.tabIndex > 4 ? 0 : this.tabIndex);
					}
				}
				this.priceTable.setMode(this.tabIndex);
				this.tickChart.selectRow(-1);
				// Index layouts: any tab but 0 hides the price table and tab bar and widens the
				// chart in layout mode 0.
				if (this.viewMode == 0) {
					if (this.tabIndex != 0) {
						this.priceTable.setBounds(AppConfig.offscreenArea);
						this.tickChart.setLayoutMode(0);
						this.tickChart.setBounds(AppConfig.wideChartArea);
						this.ticker.setBounds(AppConfig.wideQuoteTickerArea);
						this.toolBar.setBounds(new Rect(-140, 0, 0, 0));
					} else {
						this.priceTable.setBounds(AppConfig.priceTableArea);
						this.tickChart.setLayoutMode(1);
						this.tickChart.setBounds(AppConfig.chartArea);
						this.ticker.setBounds(AppConfig.quoteTickerArea);
						this.toolBar.setBounds(AppConfig.tabBarArea);
					}
				} else if (this.tabIndex == 1) {
					// Stock tab 1 gives the whole area to the wide price table and tab 4 to the
					// wide chart. Every other tab, including 5, gets the standard split; subState
					// 2 picks chart modes 2 and 3 instead of 0 and 1.
					this.priceTable.setBounds(AppConfig.widePriceTableArea);
					this.tickChart.setBounds(new Rect(-140, -140, 0, 0));
					this.ticker.setBounds(new Rect(-140, 0, 0, 0));
					this.toolBar.setBounds(new Rect(-140, 0, 0, 0));
				} else if (this.tabIndex == 4) {
					this.priceTable.setBounds(AppConfig.offscreenArea);
					if (this.subState == 2) {
						this.tickChart.setLayoutMode(2);
					} else {
						this.tickChart.setLayoutMode(0);
					}
					this.tickChart.setBounds(AppConfig.wideChartArea);
					this.ticker.setBounds(AppConfig.wideQuoteTickerArea);
					this.toolBar.setBounds(new Rect(-140, 0, 0, 0));
				} else {
					this.priceTable.setBounds(AppConfig.priceTableArea);
					if (this.subState == 2) {
						this.tickChart.setLayoutMode(3);
					} else {
						this.tickChart.setLayoutMode(1);
					}
					this.tickChart.setBounds(AppConfig.chartArea);
					this.ticker.setBounds(AppConfig.quoteTickerArea);
					this.toolBar.setBounds(AppConfig.tabBarArea);
				}
				
				canvas.requestRepaint();
				return;
			}
			// Previous tab: outside subState 2, a stock steps 0, 4, 3, 2, 0, since the decrement
			// from 2 turns 1 into 0 and -1 wraps to 4.
			case 2002: {
				if (this.toolBar != null) {
					if (this.viewMode == 0) {
						this.tabIndex = (this.tabIndex == 0 ? 1 : 0);
					} else if (this.subState == 2) {
						this.tabIndex = (this.tabIndex == 4 ? 5 : 4);
					} else {
						this.tabIndex--;
						this.tabIndex = (this.tabIndex == 1 ? 0 : this.tabIndex);
						this.tabIndex = (this.tabIndex < 0 ? 4 : this.tabIndex);
					}
				}
				this.priceTable.setMode(this.tabIndex);
				this.tickChart.selectRow(-1);
				if (this.viewMode == 0) {
					if (this.tabIndex != 0) {
						this.priceTable.setBounds(AppConfig.offscreenArea);
						this.tickChart.setLayoutMode(0);
						this.tickChart.setBounds(AppConfig.wideChartArea);
						this.ticker.setBounds(AppConfig.wideQuoteTickerArea);
						this.toolBar.setBounds(new Rect(-140, 0, 0, 0));
					} else {
						this.priceTable.setBounds(AppConfig.priceTableArea);
						this.tickChart.setLayoutMode(1);
						this.tickChart.setBounds(AppConfig.chartArea);
						this.ticker.setBounds(AppConfig.quoteTickerArea);
						this.toolBar.setBounds(AppConfig.tabBarArea);
					}
				} else if (this.tabIndex == 1) {
					this.priceTable.setBounds(AppConfig.widePriceTableArea);
					this.tickChart.setBounds(new Rect(-140, -140, 0, 0));
					this.ticker.setBounds(new Rect(-140, 0, 0, 0));
					this.toolBar.setBounds(new Rect(-140, 0, 0, 0));
				} else if (this.tabIndex == 4) {
					this.priceTable.setBounds(AppConfig.offscreenArea);
					if (this.subState == 2) {
						this.tickChart.setLayoutMode(2);
					} else {
						this.tickChart.setLayoutMode(0);
					}
					this.tickChart.setBounds(AppConfig.wideChartArea);
					this.ticker.setBounds(AppConfig.wideQuoteTickerArea);
					this.toolBar.setBounds(new Rect(-140, 0, 0, 0));

				} else {
					this.priceTable.setBounds(AppConfig.priceTableArea);
					if (this.subState == 2) {
						this.tickChart.setLayoutMode(3);
					} else {
						this.tickChart.setLayoutMode(1);
					}
					this.tickChart.setBounds(AppConfig.chartArea);
					this.ticker.setBounds(AppConfig.quoteTickerArea);
					this.toolBar.setBounds(AppConfig.tabBarArea);
				}
				canvas.requestRepaint();
				return;
			}
			
			// Selection on the tab bar, whose id is 6000.
			case 6010: {
				this.subState = this.toolBar.getSelected();
				refreshView();
				return;
			}
			
			case 3000: {
				// Menu selection for an index
				if (this.viewMode == 0) {
					// Indexes follow the order of marketTabNames.
					switch (this.tabMenu.getSelectedIndex()) {
						case 0: {
							canvas.pushScene(new StockMarketPage(2040));
							return;
						}
						case 1: {
							switchState(1);
							return;
						}
						case 2: {
							switchState(3);
							return;
						}
						case 3: {
							// Bit 3 of lastReceivedTime gates this page; without it the register
							// screen opens.
							if ((AppConfig.lastReceivedTime >>> 3 & 1L) == 0L) {
								canvas.pushScene(new RegisterScreen());
								return;
							}
							String url = new StringBuffer("http://news.example/wap/").append(AppConfig.screenClass).append("/market/zbxw/1.wml").toString();
							canvas.pushScene(new PromptScreen(6000, url, null));
							return;
						}
						case 4: {
							canvas.removeScene(this, true);
							canvas.pushScene(new ChartScreen());
							return;
						}
						case 5: {
							Utils.addUnique(AppConfig.stockCode);
							Utils.saveList();
							return;
						}
						case 6: {
							canvas.pushScene(new ResultScreen(2200));
							return;
						}
						case 7: {
							canvas.pushScene(new FriendRecommendScreen());
							return;
						}
					}
				} else {
					// In this screen, -1 is tested for the main stockTabNames items and 0 for the
					// group added with addCheckedItem(chartTabNames, 0).
					if (this.tabMenu.getSelectedId() == -1) {
						// Menu selection for a single stock
						switch (this.tabMenu.getSelectedIndex()) {
							// Indexes follow the order of stockTabNames; item 0 does nothing here.
							case 0: {
								return;
							}
							case 1: {
								canvas.pushScene(new StockMarketPage(2030));
								return;
							}
							case 2: {
								Utils.addUnique(AppConfig.stockCode);
								Utils.saveList();
								return;
							}
							case 3: {
								// The path splits stockCode after its first two characters, so
								// it needs at least two characters.
								this.currentUrl = new StringBuffer("http://news.example/wap/").append(AppConfig.screenClass)
									.append("/stock/").append(AppConfig.stockCode.substring(0, 2))
									.append("/").append(AppConfig.stockCode.substring(2, AppConfig.stockCode.length()))
									.append("/index.wml").toString();
								canvas.pushScene(new PromptScreen(6000, this.currentUrl, null));
								return;
							}
							case 4: {
								if ((AppConfig.lastReceivedTime >>> 3 & 1L) == 0L) {
									canvas.pushScene(new RegisterScreen());
									return;
								}
								String url = new StringBuffer("http://news.example/wap/").append(AppConfig.screenClass).append("/market/zbxw/1.wml").toString();
								canvas.pushScene(new PromptScreen(6000, url, null));
								return;
							}
							case 5: {
								// Same choice as key 9: 2300 when the chart shows markers, 2200
								// otherwise.
								if (this.tickChart.getMarkersShown()) {
									canvas.pushScene(new ResultScreen(2300));
								} else {
									canvas.pushScene(new ResultScreen(2200));
								}
								return;
							}
							case 6: {
								canvas.pushScene(new ResultScreen(2200));
								return;
							}
							case 7: {
								canvas.removeScene(this, true);
								canvas.pushScene(new ChartScreen());
								return;
							}
							case 8: {
								canvas.pushScene(new FriendRecommendScreen());
								return;
							}
						}
					} else if (this.tabMenu.getSelectedId() == 0) {
						// Level-2 sub menu
						if ((AppConfig.lastReceivedTime >>> 7 & 1L) == 0L) {
							// Without Level-2, a user with an empty userId is sent to register and
							// others get a message screen; the same check guards stock states 1 to
							// 3 in refreshView.
							if (AppConfig.userId.length() == 0) {
								canvas.pushScene(new RegisterScreen());
							} else {
								canvas.pushScene(new MessageScreen(912, "\nLEVEL-2功能为收费功能\n拨打服务热线:000-00000000\n详细信息咨询"));
							}
							return;
						}
						// switchState first runs refreshView for subState 2, which asks for 2930;
						// series 0 and 2 then fetch the full batch if their series is still
						// missing.
						switchState(2);
						switch (this.tabMenu.getSelectedIndex()) {
							case 0: {
								this.tickChart.setSeriesType(0);
								if (this.tickChart.getDeltaSeries() == null) {
									buildExtraCommands();
								}
								return;
							}
							case 1: {
								this.tickChart.setSeriesType(1);
								return;
							}
							case 2: {
								this.tickChart.setSeriesType(2);
								if (this.tickChart.getRangeSeries() == null) {
									buildExtraCommands();
								}
								return;
							}
						}
					}
				}
				return;
			}
			
			// News link chosen. A link equal to the view's base URL plus 3 falls into the list
			// handling below. Links to three specific pages need bits 3, 5 and 6 of
			// lastReceivedTime, and any other link opens in a prompt screen titled with the info
			// panel label.
			case 4006: {
				if (!this.newsView.getFocusedUrl().equals(new StringBuffer(String.valueOf(this.newsView.getBaseUrl())).append(3).toString())) {
					if (this.newsView.getFocusedUrl().equals(new StringBuffer("http://news.example/wap/").append(AppConfig.screenClass).append("/market/zbxw/1.wml").toString())) {
						if ((AppConfig.lastReceivedTime >>> 3 & 1L) == 0L) {
							canvas.pushScene(new RegisterScreen());
							return;
						}
					} else if (this.newsView.getFocusedUrl().equals(new StringBuffer("http://news.example/wap/").append(AppConfig.screenClass).append("/market/zjjg/1.wml").toString())) {
						if ((AppConfig.lastReceivedTime >>> 5 & 1L) == 0L) {
							canvas.pushScene(new RegisterScreen());
							return;
						}
					} else if (this.newsView.getFocusedUrl().equals(new StringBuffer("http://news.example/wap/").append(AppConfig.screenClass).append("/market/dzhyj/1.wml").toString())) {
						if ((AppConfig.lastReceivedTime >>> 6 & 1L) == 0L) {
							canvas.pushScene(new RegisterScreen());
							return;
						}
					}
					canvas.pushScene(new PromptScreen(6000, this.newsView.getFocusedUrl(), this.infoPanel.getLabel()));
					return;
				}
				// falls through
			}
			
			// In the index view, stockCodes comes from the last 2932 reply and shares row
			// positions with orderList.
			case 7006: {
				// List row click - open the selected stock
				if (this.viewMode == 0) {
					// Only the index view opens a stock from the list; the new screen uses the
					// byte constructor, so it keeps only a 2200 reply matching the chosen code.
					AppConfig.stockCode = this.stockCodes[this.orderList.getSelectedIndex()];
					AppConfig.stockName = "";
					canvas.removeScene(this, true);
					canvas.pushScene(new StockQuoteScreen((byte) 0));
					return;
				}
				return;
			}
			
			case 5006: {
				// Ranking row click - open the selected stock
				int selected = this.rankTable.getSelectedIndex();
				// rankCodes is filled from the 2929 reply in the same order as the rank table
				// rows.
				AppConfig.stockCode = this.rankCodes[selected];
				// Clearing the name leaves the info panel blank until the new screen's 2200 reply
				// sets it.
				AppConfig.stockName = "";
				canvas.removeScene(this, true);
				canvas.pushScene(new StockQuoteScreen((byte) 0));
				return;
			}
			
			default:
				return;
		}
	}

	/**
	 * Keys 3 and 2 step the tab bar only in layouts where it is on screen. In the other layouts,
	 * keys 0 and 1 focus the price table and keys 2 and 3 focus the chart in the quote states,
	 * before the base class handles the keys. Keys 4, 5, 6 and 9 then open the chart, open the
	 * menu, leave the screen or open a result screen.
	 */
	public final void handleKeys(boolean[] keys) {
		// The three excluded cases are the layouts that move the tab bar to x = -140: an index
		// with tabIndex not 0, and a stock with tabIndex 4 or 1.
		if ((this.viewMode != 0 || this.tabIndex == 0) && (this.viewMode == 0 || this.tabIndex != 4) && (this.viewMode == 0 || this.tabIndex != 1)) {
			if (keys[3]) {
				this.subState = this.toolBar.next();
				refreshView();
				canvas.requestRepaint();
				return;
			}
			
			if (keys[2]) {
				this.subState = this.toolBar.previous();
				refreshView();
				canvas.requestRepaint();
				return;
			}
		}
		
		// Because of the early returns above, keys 2 and 3 reach these focus changes only in the
		// wide layouts.
		if (this.viewMode == 0) {
			if (this.subState == 0) {
				if (keys[0] || keys[1]) {
					setFocus(this.priceTable);
				} else if (keys[2] || keys[3]) {
					setFocus(this.tickChart);
				}
			}
		} else if (this.subState == 0 || this.subState == 2) {
			if (keys[0] || keys[1]) {
				setFocus(this.priceTable);
			} else if (keys[2] || keys[3]) {
				setFocus(this.tickChart);
			}
		}
		
		super.handleKeys(keys);
		
		if (keys[4]) {
			canvas.removeScene(this, true);
			canvas.pushScene(new ChartScreen());
			return;
		}
		
		// Same as event 1008: if only one scene is left after removal, the market page opens.
		if (keys[6]) {
			canvas.removeScene(this, true);
			if (canvas.getSceneCount() == 1) {
				canvas.pushScene(new StockMarketPage(1110));
			} else {
				getScreenController().refreshOnNextFrame();
			}
			return;
		}
		
		if (keys[5]) {
			canvas.pushScene(this.tabMenu);
			return;
		}
		
		if (keys[9]) {
			if (this.tickChart.getMarkersShown()) {
				canvas.pushScene(new ResultScreen(2300));
			} else {
				canvas.pushScene(new ResultScreen(2200));
			}
			return;
		}
	}

	/**
	 * In the wide chart layouts, keys 2 and 3 page the chart, passing the key index as the
	 * direction; elsewhere those keys return before serviceRepaints.
	 */
	public final void processKeys(boolean[] keys) {
		if (this.viewMode == 0 && this.tabIndex != 0) {
			if (keys[2]) {
				this.tickChart.scrollByPage(2);
			} else if (keys[3]) {
				this.tickChart.scrollByPage(3);
			}
			canvas.requestRepaint();
		} else if (this.viewMode != 0 && this.tabIndex == 4) {
			if (keys[2]) {
				this.tickChart.scrollByPage(2);
			} else if (keys[3]) {
				this.tickChart.scrollByPage(3);
			}
			canvas.requestRepaint();
		} else if (keys[2] || keys[3]) {
			return;
		}
		
		// Up and down keys reach the base class only when the focus is a text view, list or paged
		// table; other focused components get no scrolling here.
		if (keys[0] || keys[1]) {
			if (this.focused instanceof ScrollableTextView) {
				super.processKeys(keys);
			} else if (this.focused instanceof ListBox) {
				super.processKeys(keys);
			} else if (this.focused instanceof PagedTableView) {
				super.processKeys(keys);
			}
		}
		canvas.serviceRepaints();
	}

	/**
	 * Applies subState: removes the views of other states, places or parks the fixed components
	 * and sends the state's own request. In the index view, state 0 resends pendingRequest with
	 * sendMessage, while the other states first pass it to sendUpdate. In the stock view, states 1
	 * to 3 need Level-2 and otherwise open a register or message screen without changing the
	 * layout.
	 */
	private void refreshView() {
		ByteWriter writer;
		// Restarts the scroll bar timer used by the paint methods.
		AppConfig.idleTicks = 0;
		if (this.viewMode == 0) {
			if (this.subState == 0) {
				removeComponent(this.rankTable);
				removeComponent(this.newsView);
				removeComponent(this.orderList);
				this.priceTable.setMode(this.tabIndex);
				this.priceTable.setBounds(AppConfig.priceTableArea);
				this.tickChart.setLayoutMode(1);
				this.tickChart.setBounds(AppConfig.chartArea);
				this.ticker.setBounds(AppConfig.quoteTickerArea);
				this.toolBar.setBounds(AppConfig.tabBarArea);
				sendMessage(this.pendingRequest);
				return;
			}
			if (this.subState == 1) {
				// Contribution ranking
				sendUpdate(this.pendingRequest);
				removeComponent(this.newsView);
				removeComponent(this.orderList);
				this.priceTable.setBounds(new Rect(-140, -140, 0, 0));
				this.tickChart.setBounds(new Rect(-140, -140, 0, 0));
				this.rankTable.setBounds(AppConfig.quotePanelArea);
				addAndFocus(this.rankTable);
				
				writer = new ByteWriter(2929);
				// The market prefix goes out as two raw bytes, so the first two characters of
				// stockCode must encode to at least two bytes. The request asks for 20 rows
				// from 0, with a flag of 1.
				byte[] mkt = AppConfig.stockCode.substring(0, 2).getBytes();
				writer.writeByte(mkt[0]);
				writer.writeByte(mkt[1]);
				writer.writeByte(1);
				writer.writeShort(0);
				writer.writeShort(20);
				sendRequest(new Payload(writer, this.pageId));
				writer.close();
				return;
			}
			if (this.subState == 2) {
				sendUpdate(this.pendingRequest);
				removeComponent(this.newsView);
				removeComponent(this.rankTable);
				this.priceTable.setBounds(new Rect(-140, -140, 0, 0));
				this.tickChart.setBounds(new Rect(-140, -140, 0, 0));
				addAndFocus(this.orderList);
				
				writer = new ByteWriter(2932);
				// Unlike 2929, the prefix goes out through writeString; the request asks for 30
				// rows from 0.
				writer.writeString(AppConfig.stockCode.substring(0, 2));
				writer.writeShort(0);
				writer.writeShort(30);
				sendRequest(new Payload(writer, this.pageId));
				writer.close();
				return;
			}
			if (this.subState == 3) {
				// News
				sendUpdate(this.pendingRequest);
				removeComponent(this.rankTable);
				removeComponent(this.orderList);
				this.priceTable.setBounds(new Rect(-140, -140, 0, 0));
				this.tickChart.setBounds(new Rect(-140, -140, 0, 0));
				addAndFocus(this.newsView);
				
				// A request is sent only while the view is empty; otherwise the content already
				// loaded is shown.
				if (this.newsView.isEmpty()) {
					if (this.viewMode == 0) {
						this.currentUrl = new StringBuffer("http://news.example/wap/").append(AppConfig.screenClass).append("/market/index.wml").toString();
					} else {
						this.currentUrl = new StringBuffer("http://news.example/wap/").append(AppConfig.screenClass)
							.append("/stock/").append(AppConfig.stockCode.substring(0, 2))
							.append("/").append(AppConfig.stockCode.substring(2, AppConfig.stockCode.length()))
							.append("/index.wml").toString();
					}
					
					String url = this.currentUrl;
					if (url != null) {
						this.lastUrl = url;
						this.task.start();
						this.addOverlay(this.task);
						// Type 999 marks a URL request; handleResponse compares the reply with
						// currentUrl.
						this.sendRequest(new Payload(url, 999, this.pageId));
					}
					return;
				}
			}
		} else {
			// Stock quote state: resets tabIndex to 0 and restores the standard layout;
			// pendingRequest is not resent here.
			if (this.subState == 0) {
				removeComponent(this.orderList);
				this.tabIndex = 0;
				this.priceTable.setMode(this.tabIndex);
				this.priceTable.setBounds(AppConfig.priceTableArea);
				this.tickChart.setLayoutMode(1);
				this.tickChart.setBounds(AppConfig.chartArea);
				this.ticker.setBounds(AppConfig.quoteTickerArea);
				this.toolBar.setBounds(AppConfig.tabBarArea);
				return;
			}
			// Sets the price table to mode 1 without changing tabIndex, widens it, parks the chart
			// and ticker, and focuses the tab bar, which stays where it is.
			if (this.subState == 1) {
				if ((AppConfig.lastReceivedTime >>> 7 & 1L) == 0L) {
					if (AppConfig.userId.length() == 0) {
						canvas.pushScene(new RegisterScreen());
					} else {
						canvas.pushScene(new MessageScreen(912, "\nLEVEL-2功能为收费功能\n拨打服务热线:000-00000000\n详细信息咨询"));
					}
					return;
				}
				removeComponent(this.orderList);
				this.priceTable.setMode(1);
				this.priceTable.setBounds(AppConfig.widePriceTableArea);
				this.tickChart.setBounds(new Rect(-140, -140, 0, 0));
				this.ticker.setBounds(new Rect(-140, 0, 0, 0));
				setFocus(this.toolBar);
				return;
			}
			if (this.subState == 2) {
				if ((AppConfig.lastReceivedTime >>> 7 & 1L) == 0L) {
					if (AppConfig.userId.length() == 0) {
						canvas.pushScene(new RegisterScreen());
					} else {
						canvas.pushScene(new MessageScreen(912, "\nLEVEL-2功能为收费功能\n拨打服务热线:000-00000000\n详细信息咨询"));
					}
					return;
				}
				removeComponent(this.orderList);
				this.tabIndex = 5;
				this.priceTable.setMode(this.tabIndex);
				this.priceTable.setBounds(AppConfig.priceTableArea);
				this.tickChart.setLayoutMode(3);
				this.tickChart.setBounds(AppConfig.chartArea);
				this.ticker.setBounds(AppConfig.quoteTickerArea);
				this.toolBar.setBounds(AppConfig.tabBarArea);
				
				
				// Requests 2930 alone and sets hasExtendedData, so the next rebuilt batch keeps
				// 2922, 2924 and 2930.
				writer = new ByteWriter(2930);
				writer.writeString(AppConfig.stockCode);
				this.sendRequest(new Payload(writer, this.pageId));
				writer.close();
				this.hasExtendedData = true;
				return;
			}
			// paintContent draws the grid above the list in this state; 2931 supplies both the
			// grid counts and the rows, 20 from 0.
			if (this.subState == 3) {
				if ((AppConfig.lastReceivedTime >>> 7 & 1L) == 0L) {
					if (AppConfig.userId.length() == 0) {
						canvas.pushScene(new RegisterScreen());
					} else {
						canvas.pushScene(new MessageScreen(912, "\nLEVEL-2功能为收费功能\n拨打服务热线:000-00000000\n详细信息咨询"));
					}
					return;
				}
				this.priceTable.setBounds(new Rect(-140, -140, 0, 0));
				this.tickChart.setBounds(new Rect(-140, -140, 0, 0));
				addAndFocus(this.orderList);
				
				writer = new ByteWriter(2931);
				writer.writeString(AppConfig.stockCode);
				writer.writeShort(0);
				writer.writeShort(20);
				sendRequest(new Payload(writer, this.pageId));
				writer.close();
				return;
			}
		}
	}

	/**
	 * Keeps the tab bar's highlight in step with subState; it needs toolBar, so it works only
	 * after the first 2200 reply.
	 */
	private void switchState(int targetState) {
		this.subState = targetState;
		this.toolBar.setSelected(this.subState);
		refreshView();
	}

	/**
	 * Handles one reply, which can carry many numbered fields. The 999 and 2000 fields are checked
	 * first, and 2000, a rejected 2200 header or an empty 2201 field end processing. The header is
	 * read before 2201 and the quote fields because it sets viewMode and precision, which they
	 * use. The index view then decodes its fields here, and the stock view hands the packet to
	 * parseQuoteData.
	 */
	public final void handleResponse(ResponsePacket response) {
		super.handleResponse(response);

		// URL response
		if (response.getMsgType() == 999) {
			// A reply for an older URL is dropped, but the loading indicator stops either way.
			if (this.currentUrl.equals(response.text)) {
				this.newsView.setContent(response.getRawData(), this.lastUrl);
			}
			this.task.stop();
			removeOverlay(this.task);
		}
		
		byte[] matchData;
		// Field 2000 holds a count, then pairs read as code then label. It replaces this screen and
		// returns before any other field is parsed.
		if ((matchData = response.getField(2000)) != null) {
			DataReader stream = new DataReader(matchData);
			int count = stream.readUnsignedShort();

			String[] labels = new String[count];
			String[] codes = new String[count];
			for (int i = 0; i < count; i++) {
				codes[i] = stream.readUtf8();
				labels[i] = stream.readUtf8();
			}
			
			canvas.removeScene(this, true);
			canvas.pushScene(new MatchListScreen(1420, labels, codes));
			return;
		}

		// Stock code and name
		byte[] headData;
		if ((headData = response.getField(2200)) != null) {
			DataReader stream = new DataReader(headData);
			String stockCode = stream.readUtf8();
			AppConfig.stockName = stream.readUtf8();
			
			// A reply is accepted when its code equals the requested one or ends with it; a
			// request for "123456" matches a returned "AB123456". The no-argument constructor sets
			// forceReload, so the first returned code is taken whatever it is. A rejected reply
			// returns before any later field in this response is parsed.
			if (!AppConfig.stockCode.equals(stockCode) && !stockCode.endsWith(AppConfig.stockCode) && !this.forceReload) {
				return;
			}
			
			this.forceReload = false;
			AppConfig.stockCode = stockCode;
			
			// Move the code to the end of the recent list
			for (int j = 0; j < AppConfig.recentCodes.size(); j++) {
				// A code already in the list is removed first, so it moves to the end instead of
				// appearing twice.
				if (AppConfig.stockCode.equals(AppConfig.recentCodes.elementAt(j))) {
					AppConfig.recentCodes.removeElementAt(j);
					break;
				}
			}
			// Caps the list at 30: with 30 entries and a new code, the oldest at index 0 is
			// dropped before the append.
			if (AppConfig.recentCodes.size() >= 30) {
				AppConfig.recentCodes.removeElementAt(0);
			}
			AppConfig.recentCodes.addElement(AppConfig.stockCode);
			
			// Save the recent list
			RecordStoreStorage storage = new RecordStoreStorage("dazhihui");
			// The whole list is written again under one record store key each time a header is
			// accepted.
			ByteWriter writer = new ByteWriter();
			writer.writeStrings(AppConfig.recentCodes);
			storage.putBytes("STOCK_LATER", writer.toByteArray());
			
			this.infoPanel.setLabel(AppConfig.stockName);
			// Read after the name, then the precision byte; these two bytes set the layout and
			// decimal places for the rest of the response.
			this.viewMode = stream.readByte();
			this.priceTable.setPhase(this.viewMode);
			this.precision = stream.readByte();
			
			// The tab bar and the list are created once, on the first accepted 2200 reply, because
			// their layout depends on viewMode. Handlers that touch toolBar or orderList rely on
			// that reply having arrived.
			if (this.toolBar == null) {
				// Create appropriate toolbar based on view mode
				if (this.viewMode == 0) {
					this.toolBar = new TabBar(AppConfig.tabBarArea, 6000, TabBar.tabModeAlt);
					if (this.orderList == null) {
						this.orderList = new ListBox(7000, AppConfig.quotePanelArea);
					}
				} else {
					this.toolBar = new TabBar(AppConfig.tabBarArea, 6000, TabBar.tabModeMain);
					// + binds before <<, so the grid height is (fontHeight + 2) * 4; the list
					// starts just below the grid that paintContent draws.
					AppConfig.sectorListArea = new Rect(0, 25 + (AppConfig.fontHeight + 2 << 2) + 5, 
						AppConfig.screenWidth, AppConfig.screenHeight - 52 - 25 - (AppConfig.fontHeight + 2 << 2) - 5 - 25);
					if (this.orderList == null) {
						this.orderList = new ListBox(7000, AppConfig.sectorListArea);
					}
				}
				addComponent(this.toolBar);
			}
		}

		// Chart data
		byte[] tickData;
		if ((tickData = response.getField(2201)) != null) {
			// An empty chart field means the code has no data; the screen is replaced with a
			// message and nothing else is parsed.
			if (tickData.length == 0) {
				canvas.removeScene(this, true);
				canvas.pushScene(new MessageScreen(911, "您请求的数据不存在！"));
				return;
			}
			
			// The chart position read after loading is the offset sent in the rebuilt 2201 and
			// 2923 requests.
			this.tickChart.loadRecords(tickData, (byte)this.precision);
			
			// Rebuild the refresh batch
			ByteWriter[] batch;
			Payload payload;
			batch = null;
			
			if ((AppConfig.lastReceivedTime >>> 7 & 1L) == 0L) {
				batch = new ByteWriter[6];
				batch[0] = new ByteWriter(2200);
				batch[0].writeString(AppConfig.stockCode);
				batch[1] = new ByteWriter(2201);
				batch[1].writeString(AppConfig.stockCode);
				batch[1].writeInt(this.tickChart.getPosition());
				batch[2] = new ByteWriter(2203);
				batch[2].writeString(AppConfig.stockCode);
				batch[3] = new ByteWriter(2204);
				batch[3].writeString(AppConfig.stockCode);
				batch[4] = new ByteWriter(2206);
				batch[4].writeString(AppConfig.stockCode);
				batch[5] = new ByteWriter(2205);
				batch[5].writeString(AppConfig.stockCode);
				batch[5].writeInt(0);
				batch[5].writeShort(30);
			} else {
				// hasExtendedData decides whether 2922, 2924 and 2930 stay in the refresh batch.
				// Nothing in this class clears it, so once set the batch stays at 12 writers. A
				// series neither loaded nor in this reply is asked for from position 0, as
				// buildExtraCommands does.
				if (!this.hasExtendedData) {
					batch = new ByteWriter[9];
				} else {
					batch = new ByteWriter[12];
				}
				batch[0] = new ByteWriter(2200);
				batch[0].writeString(AppConfig.stockCode);
				batch[1] = new ByteWriter(2201);
				batch[1].writeString(AppConfig.stockCode);
				batch[1].writeInt(this.tickChart.getPosition());
				batch[2] = new ByteWriter(2203);
				batch[2].writeString(AppConfig.stockCode);
				batch[3] = new ByteWriter(2204);
				batch[3].writeString(AppConfig.stockCode);
				batch[4] = new ByteWriter(2206);
				batch[4].writeString(AppConfig.stockCode);
				batch[5] = new ByteWriter(2205);
				batch[5].writeString(AppConfig.stockCode);
				batch[5].writeInt(0);
				batch[5].writeShort(30);
				batch[6] = new ByteWriter(2915);
				batch[6].writeString(AppConfig.stockCode);
				batch[7] = new ByteWriter(2917);
				batch[7].writeString(AppConfig.stockCode);
				batch[7].writeInt(0);
				batch[8] = new ByteWriter(2923);
				batch[8].writeString(AppConfig.stockCode);
				batch[8].writeInt(this.tickChart.getPosition());
				
				if (this.hasExtendedData) {
					batch[9] = new ByteWriter(2922);
					batch[9].writeString(AppConfig.stockCode);
					batch[9].writeInt(this.tickChart.getDeltaSeries() == null && response.getField(2922) == null ? 0 : this.tickChart.getPosition());
					batch[10] = new ByteWriter(2924);
					batch[10].writeString(AppConfig.stockCode);
					batch[10].writeInt(this.tickChart.getRangeSeries() == null && response.getField(2924) == null ? 0 : this.tickChart.getPosition());
					batch[11] = new ByteWriter(2930);
					batch[11].writeString(AppConfig.stockCode);
				}
			}
			
			// The rebuilt batch replaces pendingRequest, so refreshView later resumes it with the
			// current chart position.
			payload = new Payload(batch, this.pageId);
			// The rebuilt batch goes through sendMessage only.
			this.sendMessage(payload);
			this.pendingRequest = payload;
			// Only the quote state gives focus back to the chart.
			if (this.subState == 0) {
				setFocus(this.tickChart);
			}
			this.infoPanel.setLabel(AppConfig.stockName);
			this.task.stop();
			removeOverlay(this.task);
		}
		
		// Index view - parse basic data only
		if (this.viewMode == 0) {
			// Index view. The tab menu labels are reset on each reply, and this block ends in a
			// return, so parseQuoteData runs only for a stock.
			this.tabMenu.setItems(marketTabNames, false);
			
			int prec = this.precision;
			
			String[] labels = null;
			int[] colors = null;
			byte[] fieldData;
			
			fieldData = null;
			// prevClose is local, so only a 2203 field in the same reply supplies it to the 2206
			// colors; without one they compare against 0.
			int prevClose = 0;
			
			// Price snapshot
			if ((fieldData = response.getField(2203)) != null) {
				// Index 2203 layout: eight ints, read as current, skipped, amount, high, low,
				// skipped, previous close, skipped.
				labels = new String[13];
				for (int k = 0; k < labels.length; k++) {
					labels[k] = "";
				}
				colors = new int[13];
				
				DataReader stream = new DataReader(fieldData);
				int cur = stream.readInt();
				stream.readInt();
				// The amount is shown in cyan (65535 is 0x00FFFF) and not compared with the close.
				labels[3] = PixelText.formatLongOrDash(PixelText.decodeBits(stream.readInt()));
				colors[3] = 65535;
				int h = stream.readInt();
				int l = stream.readInt();
				stream.readInt();
				prevClose = stream.readInt();
				stream.readInt();
				
				labels[0] = PixelText.formatOrDash(cur, prec);
				colors[0] = PixelText.diffColor(cur, prevClose);
				labels[1] = PixelText.formatDifference(cur, prevClose, prec);
				colors[1] = PixelText.diffColor(cur, prevClose);
				labels[2] = PixelText.formatPercent(cur, prevClose);
				colors[2] = PixelText.diffColor(cur, prevClose);
				labels[4] = PixelText.formatOrDash(h, prec);
				colors[4] = PixelText.diffColor(h, prevClose);
				labels[5] = PixelText.formatOrDash(l, prec);
				colors[5] = PixelText.diffColor(l, prevClose);
				
				this.priceTable.setLabels(labels, colors);
			}
			
			// Extended quote data
			if ((fieldData = response.getField(2206)) != null) {
				// Reuses the 2203 arrays when both fields came in, so one setLabels call carries
				// both sets.
				if (labels == null) {
					labels = new String[13];
					for (int k = 0; k < labels.length; k++) {
						labels[k] = "";
					}
					colors = new int[13];
				}
				
				DataReader stream = new DataReader(fieldData);
				labels[10] = String.valueOf(stream.readUnsignedShort());
				labels[11] = String.valueOf(stream.readUnsignedShort());
				labels[12] = String.valueOf(stream.readUnsignedShort());
				int limitH = stream.readInt();
				int limitL = stream.readInt();
				// The two ints go into slots 7 then 6 and take the current price's color, which
				// stays 0 when 2203 was absent.
				labels[7] = PixelText.formatIntOrDash(stream.readInt());
				colors[7] = colors[0];
				labels[6] = PixelText.formatIntOrDash(stream.readInt());
				colors[6] = colors[0];
				labels[8] = PixelText.formatOrDash(limitH, prec);
				labels[9] = PixelText.formatOrDash(limitL, prec);
				// The counts in slots 10, 11 and 12 use red, cyan and green.
				colors[10] = 16711680;
				colors[11] = 65535;
				colors[12] = 65280;
				colors[8] = PixelText.diffColor(limitH, prevClose);
				colors[9] = PixelText.diffColor(limitL, prevClose);
				
				this.priceTable.setLabels(labels, colors);
			}
			
			// Contribution ranking
			if ((fieldData = response.getField(2929)) != null) {
				DataReader stream = new DataReader(fieldData);
				int count = stream.readUnsignedShort();
				String[][] rows = new String[count][3];
				int[][] rowColors = new int[count][3];
				this.rankCodes = new String[count];
				for (int k = 0; k < count; k++) {
					this.rankCodes[k] = stream.readUtf8();
					rows[k][0] = stream.readUtf8();
					// This column uses a fixed two decimals rather than the screen's precision.
					rows[k][2] = PixelText.formatOrDash(stream.readInt(), 2);
					int val = stream.readSignedShort();
					// The signed short is shifted by 10000 and passed as a value against 10000, so
					// a positive value formats and colors like a price above its reference and a
					// negative one like a price below it; 250 is treated as 10250 against 10000.
					rows[k][1] = PixelText.formatPercent(val + 10000, 10000);
					rowColors[k][0] = 16776960;
					rowColors[k][1] = PixelText.diffColor(val + 10000, 10000);
					rowColors[k][2] = 16777215;
				}
				this.rankTable.setRows(rows, rowColors);
			}
			
			// Timed stock list, read from the last row up
			if ((fieldData = response.getField(2932)) != null) {
				DataReader stream = new DataReader(fieldData);
				stream.readUnsignedShort();
				int count = stream.readUnsignedShort();
				String[][] rows = new String[count][5];
				this.stockCodes = new String[count];
				String timeStr;
				// Rows are filled from the end, so the first record lands in the last row. The
				// time comes as an hhmm number: 935 becomes 9:35 and 1430 becomes 14:30, and a
				// value under 100 leaves the time cell null.
				for (int k = count - 1; k >= 0; k--) {
					rows[k][4] = stream.readUtf8();
					this.stockCodes[k] = rows[k][4];
					rows[k][1] = stream.readUtf8();
					rows[k][2] = String.valueOf(stream.readByte()).trim();
					timeStr = String.valueOf(stream.readUnsignedShort());
					if (timeStr.length() == 4) {
						rows[k][0] = new StringBuffer(timeStr.substring(0, 2)).append(":").append(timeStr.substring(2, 4)).toString();
					} else if (timeStr.length() == 3) {
						rows[k][0] = new StringBuffer(timeStr.substring(0, 1)).append(":").append(timeStr.substring(1, 3)).toString();
					}
					rows[k][3] = String.valueOf(stream.readInt());
				}
				this.orderList.setRows(rows);
				return;
			}
			return;
		}
		// Stock view - parse extended data
		this.tabMenu.setItems(this.stockTabNames, true);
		// The stock menu gets the chart sub items as a checked group with id 0, which the 3000
		// handler tests through getSelectedId.
		this.tabMenu.addCheckedItem(this.chartTabNames, 0);
		parseQuoteData(response, this.precision);
	}

	/**
	 * Decodes the stock view's fields, each only if present, into the price table, chart and list.
	 * Fields are handled in a fixed order, so referencePrice from 2203, 2204 or 2205 earlier in
	 * the packet colors the later ones, and 2915 is read only inside the 2204 block.
	 */
	private void parseQuoteData(ResponsePacket packet, int prec) {
		String[] topTexts;
		int[] topColors;
		String[] bottomTexts;
		byte[] fieldData;
		topTexts = null;
		topColors = null;
		fieldData = null;
		
		// Price snapshot
		if ((fieldData = packet.getField(2203)) != null) {
			// Stock 2203 layout: sixteen ints, six of them read and not shown.
			topTexts = new String[13];
			for (int k = 0; k < topTexts.length; k++) {
				topTexts[k] = "";
			}
			topColors = new int[13];
			
			DataReader stream = new DataReader(fieldData);
			int cur = stream.readInt();
			int volume = stream.readInt();
			long rawAmt = PixelText.decodeBits(stream.readInt());
			int h = stream.readInt();
			int l = stream.readInt();
			stream.readInt();
			// referencePrice is the reference for every color in this method. 2203, 2204 and 2205 each
			// overwrite it, and 2916 and 2930 use whichever value was read last, possibly from an
			// earlier response.
			referencePrice = stream.readInt();
			int baseVolume = stream.readInt();
			stream.readInt();
			int ratio = stream.readInt();
			stream.readInt();
			stream.readInt();
			stream.readInt();
			stream.readInt();
			int splitVolume = stream.readInt();
			int currentVolume = stream.readInt();

			topTexts[0] = PixelText.formatOrDash(cur, prec);
			topColors[0] = PixelText.diffColor(cur, referencePrice);
			
			// Average price
			long avgPrice = 0L;
			// Computed in long so the amount times 10000 does not overflow before the divide;
			// amount 500 and volume 1000 give 5000. A zero or negative volume leaves 0.
			if (volume > 0) {
				avgPrice = rawAmt * 10000L / volume;
			}
			topTexts[1] = PixelText.formatOrDash((int) avgPrice, prec);
			topColors[1] = PixelText.diffColor((int) avgPrice, referencePrice);
			topTexts[2] = PixelText.formatDifference(cur, referencePrice, prec);
			topColors[2] = PixelText.diffColor(cur, referencePrice);
			topTexts[3] = PixelText.formatPercent(cur, referencePrice);
			topColors[3] = PixelText.diffColor(cur, referencePrice);
			topTexts[4] = PixelText.formatIntOrDash(volume);
			topColors[4] = 5439487;
			topTexts[5] = PixelText.formatIntOrDash(currentVolume);
			topColors[5] = 5439487;
			// Same trick as the ranking: volume + baseVolume against baseVolume makes volume a
			// share of baseVolume.
			topTexts[6] = PixelText.formatPercent(volume + baseVolume, baseVolume);
			topColors[6] = 16776960;
			// ratio / 100 drops the last two digits before two-decimal formatting; 12345 becomes
			// 123.
			topTexts[7] = PixelText.formatOrDash(ratio / 100, 2);
			topColors[7] = 16776960;
			topTexts[8] = PixelText.formatIntOrDash(splitVolume);
			topColors[8] = 65280;
			// The rest of the volume after splitVolume, in red beside the green splitVolume.
			topTexts[9] = PixelText.formatIntOrDash(volume - splitVolume);
			topColors[9] = 16711680;
			topTexts[10] = PixelText.formatOrDash(h, prec);
			topColors[10] = PixelText.diffColor(h, referencePrice);
			topTexts[11] = PixelText.formatOrDash(l, prec);
			topColors[11] = PixelText.diffColor(l, referencePrice);
			topTexts[12] = PixelText.formatOrDash(referencePrice, prec);
			topColors[12] = 16777215;
			
			priceTable.setLabels(topTexts, topColors);
		}
		
		// Bid/ask levels
		if ((fieldData = packet.getField(2204)) != null) {
			// Texts hold price and volume pairs and colors one entry per level; top and bottom
			// each have room for ten levels.
			topTexts = new String[20];
			bottomTexts = new String[20];
			for (int k = 0; k < 20; k++) {
				topTexts[k] = "";
				bottomTexts[k] = "";
			}
			topColors = new int[10];
			int[] bottomColors = new int[10];
			
			DataReader stream = new DataReader(fieldData);
			referencePrice = stream.readInt();
			int count = stream.readUnsignedShort();
			
			String[] seriesTexts = new String[count << 1];
			for (int k = 0; k < seriesTexts.length; k++) {
				seriesTexts[k] = "";
			}
			int[] seriesColors = new int[count];
			
			for (int k = 0; k < count; k++) {
				int price = stream.readInt();
				seriesTexts[k << 1] = PixelText.formatOrDash(price, prec);
				int vol = stream.readInt();
				seriesTexts[(k << 1) + 1] = PixelText.formatIntOrDash(vol);
				seriesColors[k] = PixelText.diffColor(price, referencePrice);
			}
			
			priceTable.setPairs(seriesTexts, seriesColors);
			
			// Split the first ten levels into the two halves
			for (int k = 0; k < 5; k++) {
				// Levels 0 to 4 go to bottom slots 10 to 19 and colors 5 to 9; levels 5 to 9 go to
				// top slots 0 to 9 and colors 0 to 4. With count 10, level 2 lands in bottomTexts
				// 14 and 15 and level 7 in topTexts 4 and 5. Missing levels stay empty with color
				// 0.
				if (k < count) {
					bottomTexts[(k << 1) + 10] = seriesTexts[k << 1];
					bottomTexts[(k << 1) + 1 + 10] = seriesTexts[(k << 1) + 1];
					bottomColors[k + 5] = seriesColors[k];
				}
				if (k + 5 < count) {
					topTexts[k << 1] = seriesTexts[(k << 1) + 10];
					topTexts[(k << 1) + 1] = seriesTexts[(k << 1) + 1 + 10];
					topColors[k] = seriesColors[k + 5];
				}
			}
			
			// Level-2 levels, if present
			if ((fieldData = packet.getField(2915)) != null) {
				// Read only when 2204 is in the same packet, because it fills the arrays built
				// above; setSeries is called only here.
				DataReader stream2 = new DataReader(fieldData);
				stream2.readInt();
				stream2.readInt();
				stream2.readInt();
				stream2.readInt();
				// Capped at ten levels. Levels 0 to 4 fill bottom slots 0 to 9 and colors 0 to 4;
				// levels 5 to 9 fill top slots 10 to 19 and colors 5 to 9, next to the 2204
				// levels.
				int levelCount = Math.min(stream2.readUnsignedShort(), topColors.length);
				
				for (int k = 0; k < levelCount; k++) {
					int price = stream2.readInt();
					if (k < 5) {
						bottomTexts[k << 1] = PixelText.formatOrDash(price, prec);
						bottomColors[k] = PixelText.diffColor(price, referencePrice);
					} else {
						topTexts[k << 1] = PixelText.formatOrDash(price, prec);
						topColors[k] = PixelText.diffColor(price, referencePrice);
					}
					int volume = stream2.readInt();
					if (k < 5) {
						bottomTexts[(k << 1) + 1] = PixelText.formatIntOrDash(volume);
					} else {
						topTexts[(k << 1) + 1] = PixelText.formatIntOrDash(volume);
					}
				}
				
				priceTable.setSeries(topTexts, topColors, bottomTexts, bottomColors);
			}
		}
		
		// Time and sales
		if ((fieldData = packet.getField(2205)) != null) {
			// The referencePrice read here replaces any value from 2203 or 2204 for every field
			// after it.
			int[][] trades = null;
			int[] colors = null;
			int[] extraColors = null;
			
			DataReader stream = new DataReader(fieldData);
			referencePrice = stream.readInt();
			stream.readInt();
			int count = stream.readUnsignedShort();
			
			// A count of 0 gives empty arrays, and the loops below do nothing.
			trades = new int[count][3];
			for (int k = 0; k < count; k++) {
				trades[k][0] = stream.readInt();  // Time
				trades[k][1] = stream.readInt();  // Price
				trades[k][2] = stream.readInt();  // Volume
			}
			
			colors = new int[trades.length];
			if (trades.length > 0) {
				for (int k = 0; k < trades.length; k++) {
					colors[k] = PixelText.diffColor(trades[k][1], referencePrice);
				}
			}
			
			// Color of each trade against the previous different price
			extraColors = new int[count];
			// Each trade keeps the color of the last price change. For prices 10, 10, 11, 11, 10:
			// row two repeats row one, row three compares 11 with 10, row four repeats row three,
			// and row five compares 10 with 11. Row one compares with referencePrice.
			if (count > 0) {
				int prev = PixelText.diffColor(trades[0][1], referencePrice);
				extraColors[0] = prev;
				if (trades.length > 0) {
					for (int k = 1; k < trades.length; k++) {
						if (trades[k][1] != trades[k - 1][1]) {
							prev = PixelText.diffColor(trades[k][1], trades[k - 1][1]);
						}
						extraColors[k] = prev;
					}
				}
			}
			
			String[][] rows = new String[count][3];
			for (int k = 0; k < count; k++) {
				rows[k][0] = PixelText.formatTime(trades[k][0]);
				rows[k][1] = PixelText.formatOrDash(trades[k][1], prec);
				rows[k][2] = PixelText.formatIntOrDash(trades[k][2]);
			}
			
			priceTable.setRows(rows, colors, extraColors);
		}
		
		// Time and sales, Level-2
		if ((fieldData = packet.getField(2916)) != null) {
			int[][] trades = null;
			int[] colors = null;
			int[] extraColors = null;
			
			DataReader stream = new DataReader(fieldData);
			// This field carries no reference price of its own, so colors use referencePrice from an
			// earlier field.
			stream.readInt();
			int count = stream.readUnsignedShort();
			
			trades = new int[count][3];
			for (int k = 0; k < count; k++) {
				trades[k][0] = stream.readInt();  // Time
				trades[k][1] = stream.readInt();  // Price
				// Volumes are divided by 100 and a result of 0 is raised to 1, so 250 shows as 2
				// and 50 as 1.
				trades[k][2] = stream.readInt() / 100;
				if (trades[k][2] == 0) {
					trades[k][2] = 1;
				}
			}
			
			colors = new int[trades.length];
			if (trades.length > 0) {
				for (int k = 0; k < trades.length; k++) {
					colors[k] = PixelText.diffColor(trades[k][1], referencePrice);
				}
			}
			
			extraColors = new int[count];
			if (count > 0) {
				int prev = PixelText.diffColor(trades[0][1], referencePrice);
				extraColors[0] = prev;
				if (trades.length > 0) {
					for (int k = 1; k < trades.length; k++) {
						if (trades[k][1] != trades[k - 1][1]) {
							prev = PixelText.diffColor(trades[k][1], trades[k - 1][1]);
						}
						extraColors[k] = prev;
					}
				}
			}
			
			// Repeated times are shown as a running number
			String[][] rows = new String[count][3];
			// The first repeat of a time shows 2, counting the row before it as 1; times 930, 930,
			// 930, 931 show the formatted 930, then 2, 3, and the formatted 931.
			int seq = 0;
			for (int k = 0; k < count; k++) {
				if (k > 0 && trades[k - 1][0] == trades[k][0]) {
					if (seq == 0) {
						seq = 2;
					} else {
						seq++;
					}
					rows[k][0] = String.valueOf(seq);
				} else {
					seq = 0;
					rows[k][0] = PixelText.formatTime(trades[k][0]);
				}
				rows[k][1] = PixelText.formatOrDash(trades[k][1], prec);
				rows[k][2] = PixelText.formatIntOrDash(trades[k][2]);
			}
			
			priceTable.setRows(rows, colors, extraColors);
		}
		
		// Order queue details
		if ((fieldData = packet.getField(2917)) != null && fieldData.length != 0) {
			// An empty field is skipped. Kind 0 fills the bottom side and any other kind the top;
			// the arrays persist across entries, an empty int array keeps the earlier items, and
			// setDetailItems runs after every entry with each side null until filled.
			DataReader stream = new DataReader(fieldData);
			stream.readInt();
			int count = stream.readByte();
			
			String[] topStr = null;
			String[] topItems = null;
			String[] bottomStr = null;
			String[] bottomItems = null;
			
			for (int n = 0; n < count; n++) {
				int kind = stream.readByte();
				int value = stream.readInt();
				int extra = stream.readInt();
				int[] ints = stream.readIntArray();
				
				if (kind == 0) {
					bottomStr = new String[2];
					bottomStr[0] = PixelText.formatOrDash(value, prec);
					bottomStr[1] = String.valueOf(extra);
					if (ints.length > 0) {
						bottomItems = new String[ints.length];
						for (int k = 0; k < ints.length; k++) {
							bottomItems[k] = PixelText.formatCentiValue(ints[k]);
						}
					}
				} else {
					topStr = new String[2];
					topStr[0] = PixelText.formatOrDash(value, prec);
					topStr[1] = String.valueOf(extra);
					if (ints.length > 0) {
						topItems = new String[ints.length];
						for (int k = 0; k < ints.length; k++) {
							topItems[k] = PixelText.formatCentiValue(ints[k]);
						}
					}
				}
				priceTable.setDetailItems(topStr, topItems, bottomStr, bottomItems);
			}
		}
		
		// Volume series
		if ((fieldData = packet.getField(2923)) != null) {
			// Volume, delta and range series go straight to the chart; the delta and range series
			// are also checked by the sub menu and the batch rebuild to decide whether to fetch
			// them.
			tickChart.loadVolumes(fieldData);
		}
		
		// Delta series
		if ((fieldData = packet.getField(2922)) != null) {
			tickChart.loadDeltas(fieldData);
		}
		
		// Range series
		if ((fieldData = packet.getField(2924)) != null) {
			tickChart.loadRanges(fieldData);
		}
		
		// Grid statistics and list, read from the last row up
		if ((fieldData = packet.getField(2931)) != null) {
			// 2931 layout: ten counts for statValues, one skipped count, then rows read from the
			// last up, each a byte, an hhmm time and an int. paintContent draws the new counts on
			// its next frame.
			DataReader stream = new DataReader(fieldData);
			for (int k = 0; k < this.statValues.length; k++) {
				this.statValues[k] = stream.readUnsignedShort();
			}
			stream.readUnsignedShort();
			
			int count = stream.readUnsignedShort();
			String[][] rows = new String[count][3];
			
			String timeStr;
			for (int k = count - 1; k >= 0; k--) {
				rows[k][1] = String.valueOf(stream.readByte()).trim();
				timeStr = String.valueOf(stream.readUnsignedShort());
				if (timeStr.length() == 4) {
					rows[k][0] = new StringBuffer(timeStr.substring(0, 2)).append(":").append(timeStr.substring(2, 4)).toString();
				} else if (timeStr.length() == 3) {
					rows[k][0] = new StringBuffer(timeStr.substring(0, 1)).append(":").append(timeStr.substring(1, 3)).toString();
				}
				rows[k][2] = String.valueOf(stream.readInt());
			}
			
			orderList.setAltRows(rows);
		}
		
		// Badge values
		if ((fieldData = packet.getField(2930)) != null) {
			// Both prices are colored against referencePrice, which may come from an earlier
			// response; slot 4 is a signed short with three decimals, and the rest are plain ints.
			DataReader stream = new DataReader(fieldData);
			String[] texts = new String[12];
			texts[0] = String.valueOf(stream.readInt());
			int firstPrice = stream.readInt();
			texts[1] = PixelText.formatOrDash(firstPrice, prec);
			texts[2] = String.valueOf(stream.readInt());
			int secondPrice = stream.readInt();
			texts[3] = PixelText.formatOrDash(secondPrice, prec);
			texts[4] = PixelText.formatOrDash(stream.readSignedShort(), 3);
			texts[5] = String.valueOf(stream.readInt());
			texts[6] = String.valueOf(stream.readInt());
			texts[7] = String.valueOf(stream.readInt());
			texts[8] = String.valueOf(stream.readInt());
			texts[9] = String.valueOf(stream.readInt());
			texts[10] = String.valueOf(stream.readInt());
			texts[11] = String.valueOf(stream.readInt());
			
			int[] badgeColors = new int[2];
			badgeColors[0] = PixelText.diffColor(firstPrice, referencePrice);
			badgeColors[1] = PixelText.diffColor(secondPrice, referencePrice);
			priceTable.setBadges(texts, badgeColors);
		}
	}

}
