/*
 * Shows a paged ranking table of stock quotes for one category or, when the screen id is 4600, a
 * numbered list for choosing a category. enter builds the shared header, footer and ticker, then
 * either the chooser or the table screen, which immediately calls requestQuotes. handleResponse
 * decodes reply field 2103 into table rows, adding previous/next marker rows where paging applies.
 * handleEvent turns selections into page moves, sort changes or new screens. selectedCategory,
 * sortIndex, pageOffset and sortDescending are shared between building a request and reading its
 * reply.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StockRankScreen extends BaseScreen {
private ScrollMenu menu;
private ClockTitleBar titleBar;
private ConfirmBar commandBar;
private Ticker2 ticker;
private PagedTableView quoteTable;
private ListBox choiceList;
private String[] columnHeaders = {
"\u80a1\u7968\u540d\u79f0",
"7\u65e5\u6da8\u5e45",
"7\u65e5\u6362\u624b",
"30\u65e5\u6da8\u5e45",
"30\u65e5\u6362\u624b",
"\u6700\u65b0",
"\u6da8\u5e45",
"\u80a1\u7968\u4ee3\u7801"
};
private String[] tabLabels = {
"\u6700\u65b0\u884c\u60c5",
"7  \u65e5\u884c\u60c5",
"30\u65e5\u884c\u60c5",
"7  \u65e5\u6362\u624b",
"30\u65e5\u6362\u624b"
};
/**
 * Indexed by sortIndex in parallel with tabLabels and sortDescending; the value is written as the
 * type byte of a ranked request.
 */
private int[] requestTypes = {
1, 5, 7, 6, 8
};
/**
 * One flag per sort tab, written as the direction byte; requestQuotes(true) toggles the current
 * tab's flag, and buildSortLabels turns it into a label suffix.
 */
private int[] sortDescending = {
1, 0, 1, 1, 1
};
private String[] directionLabels;
private String[] categoryNames;
/**
 * Parallel to categoryNames, sortFieldCodes and categoryKinds; each id is also the screen id
 * pushed when that category is chosen.
 */
private int[] categoryIds = {
4609, 4601, 4602, 4603, 4604, 4605, 4606, 4607, 4608
};
private int[] sortFieldCodes;
/**
 * Selects the request body: 3 sends AppConfig.recentCodes, 2 sends AppConfig.watchlist, and any
 * other value sends a ranked query with offset and size.
 */
private int[] categoryKinds;
/**
 * One code per table row, with " " for marker rows, so the table's selected index maps straight to
 * a code.
 */
private String[] stockCodes;
private int selectedCategory;
private int sortIndex;
private int pageSize;
private int pageOffset;

public StockRankScreen(int screenId) {
super(screenId);
directionLabels = (new String[] {"\u6da8\u5e45", "\u8dcc\u5e45"});
categoryNames = (new String[] {"\u6700\u65b0\u6d4f\u89c8", "\u6211\u7684\u81ea\u9009",
"\u6caa\u6df1\uff21\u80a1", "\u4e0a\u8bc1\uff21\u80a1", "\u4e0a\u8bc1\uff22\u80a1",
"\u6df1\u8bc1\uff21\u80a1", "\u6df1\u8bc1\uff22\u80a1", "\u4e2d\u5c0f\u677f\u5757",
"\u677f\u5757\u5e02\u573a"});
sortFieldCodes = (new int[] {0, 0, 0, 11, 12, 21, 22, 1, 105});
categoryKinds = (new int[] {3, 2, 1, 1, 1, 1, 1, 1, 1});
stockCodes = null;
selectedCategory = 0;
sortIndex = 1;
pageSize = 20;
pageOffset = 0;
}

public final void enter() {
this.commandBar = new ConfirmBar(1000, AppConfig.footerArea, "\u9009\u62e9", "\u8fd4\u56de");
addAndFocus(this.commandBar);
task = new LoadingIndicator();
addComponent(task);
titleBar = new ClockTitleBar(AppConfig.headerArea, "\u9636\u6bb5\u7edf\u8ba1");
addComponent(titleBar);
ticker = new Ticker2(AppConfig.tickerArea, AppConfig.listTickerTexts);
switch(pageId) {
case 4600:
// the category chooser is only available when bit 4 of the feature flags is set; without it,
// registration (empty userId) or the fee message, as on the 4700 picker
if((int) (AppConfig.lastReceivedTime >>> 4 & 1L) == 0) {
canvas.removeScene(this, true);
if(AppConfig.userId.length() == 0) {
canvas.pushScene(new RegisterScreen());
} else {
canvas.pushScene(new MessageScreen(0x390,
"\nLEVEL-2\u529f\u80fd\u4e3a\u6536\u8d39\u529f\u80fd\n\u62e8\u6253\u670d\u52a1\u70ed\u7ebf:021-00000000\n\u8be6\u7ec6\u4fe1\u606f\u54a8\u8be2"));
}
return;
}
choiceList = new ListBox(4000, AppConfig.listBodyArea);
choiceList.setNumbered(true);
choiceList.setMode(1);
choiceList.addItems(categoryNames);
addAndFocus(choiceList);
return;
default:
// A pageId not found in categoryIds leaves selectedCategory at 0.
for(int i = 0;i<categoryIds.length;i++) {
if(categoryIds[i]==pageId) {
selectedCategory = i;
break;
}
}
addComponent(ticker);
addOverlay(ticker);
titleBar.setLabel(categoryNames[selectedCategory]);
this.commandBar.setLeftLabel("\u83dc\u5355");
quoteTable = new PagedTableView(2000);
menu = new ScrollMenu(this, 2101, 3000);
menu.setItems(buildSortLabels(), false);
requestQuotes(false);
return;
}
}

public final void exit() {
}

public final void paintContent(Graphics g) {
super.paintContent(g);
}

public final void handleEvent(Message e) {
if(e.getType()==1006 || e.getType()==2006) {
// A previous-page row exists only when pageOffset is above 0, and it is always row 0.
if(pageOffset>0 && quoteTable.getSelectedIndex()==0) {
pageOffset-=pageSize;
// Clamps the offset, so an offset of 10 with a page size of 20 goes to 0 rather than -10.
pageOffset = pageOffset<0 ? 0 : pageOffset;
requestQuotes(false);
removeComponent(quoteTable);
quoteTable = new PagedTableView(2000);
}else {
String rowLabel = quoteTable.getSelectedRow()[0];
// The last row carries this label only when a full page came back, meaning more rows may follow.
if(rowLabel.endsWith("\u4e0b\u4e8c\u5341\u6761")) {
pageOffset+=pageSize;
requestQuotes(false);
removeComponent(quoteTable);
quoteTable = new PagedTableView(2000);
}else {
// Works because handleResponse fills stockCodes and the rows with the same indexes.
AppConfig.stockCode = stockCodes[quoteTable.getSelectedIndex()];
AppConfig.stockName = quoteTable.getSelectedRow()[0];
canvas.pushScene(new StockQuoteScreen((byte)0));
}
}
return;
}else if(e.getType()==1008 || e.getType()==2008 || e.getType()==4008) {
canvas.removeScene(this, true);
return;
}else if(e.getType()==1007) {
if(pageId==4600) {
selectedCategory = choiceList.getSelectedIndex();
canvas.pushScene(new StockRankScreen(categoryIds[selectedCategory]));
}else {
canvas.pushScene(menu);
}
return;
}else if(e.getType()==2007) {
canvas.pushScene(menu);
return;
}else if(e.getType()==2002) {
// At the top row of the first page, this event flips the current sort direction and reloads.
if(pageOffset==0 && quoteTable.getSelectedIndex()==0) {
requestQuotes(true);
return;
}
}else if(e.getType()==2003) {
return;
}else if(e.getType()==3000) {
sortIndex = menu.getSelectedIndex();
// Each sort tab scrolls the table so its column is visible; tabs 1 and 3 both use offset 0.
switch(sortIndex) {
case 0:
quoteTable.setColumnOffset(3);
break;
case 1:
quoteTable.setColumnOffset(0);
break;
case 2:
quoteTable.setColumnOffset(1);
break;
case 3:
quoteTable.setColumnOffset(0);
break;
case 4:
quoteTable.setColumnOffset(2);
break;
}
// A new sort starts again from the first page.
pageOffset = 0;
requestQuotes(true);
return;
}else if(e.getType()==4007 || e.getType()==4006) {
selectedCategory = choiceList.getSelectedIndex();
canvas.pushScene(new StockRankScreen(categoryIds[selectedCategory]));
return;
}
}

public final void handleResponse(ResponsePacket r) {
super.handleResponse(r);
try {
byte[] data;
if((data = r.getField(2103)) != null) {
DataReader in = new DataReader(data);
int count = in.readUnsignedShort();
int rowCount = count;
// extra rows for the previous/next page entries
if(rowCount==pageSize)
rowCount++;
if(pageOffset>0)
rowCount++;
// With count 20 and pageOffset 20, there are 22 rows: row 0 is the previous marker, rows 1–20 are
// data and row 21 is the next marker. A count under 20 adds no next row.
String[][] cells = new String[rowCount][columnHeaders.length];
int[][] colors = new int[rowCount][columnHeaders.length];
stockCodes = new String[rowCount];
int i = 0;
int j = count - 1;
if(pageOffset > 0) {
stockCodes[0] = " ";
cells[0][0] = "\u4e0a\u4e8c\u5341\u6761";
colors[0][0] = 0xffffff;
cells[0][1] = "-";
cells[0][2] = "-";
cells[0][3] = "-";
cells[0][4] = "-";
cells[0][5] = "-";
cells[0][6] = "-";
cells[0][7] = "-";
i=1;
j = count;
}
if(count==pageSize) {
stockCodes[rowCount-1] = " ";
cells[rowCount-1][0] = "\u4e0b\u4e8c\u5341\u6761";
colors[rowCount-1][0] = 0xffffff;
cells[rowCount-1][1] = "-";
cells[rowCount-1][2] = "-";
cells[rowCount-1][3] = "-";
cells[rowCount-1][4] = "-";
cells[rowCount-1][5] = "-";
cells[rowCount-1][6] = "-";
cells[rowCount-1][7] = "-";
}
// Row index j-k+i rises from i as k falls, so records are stored in the order they are read.
for(int k = j;k>=i;k--) {
stockCodes[Math.abs(k-j)+i] = in.readUtf8();
cells[Math.abs(k-j)+i][0] = in.readUtf8();
colors[Math.abs(k-j)+i][0] = 0xffff00;
// decimals formats the latest price; the byte after it is read only to stay aligned.
int decimals = in.readByte();
in.readByte();
int now = in.readInt();
int prevClose = in.readInt();
int rawOpen = in.readInt();
int ceil = in.readInt();
int flr = in.readInt();
int amount = in.readInt();
int change7 = in.readInt();
int turnover7 = in.readInt();
int change30 = in.readInt();
int turnover30 = in.readInt();
// Raw changes are shifted by 10000 and compared against 10000, the same way now is compared
// against prevClose. A raw value of 250 becomes 10250 against 10000.
cells[Math.abs(k-j)+i][1] = PixelText.formatPercent(change7+10000,
10000);
colors[Math.abs(k-j)+i][1] = PixelText.diffColor(change7+10000,
10000);
cells[Math.abs(k-j)+i][2] = PixelText.formatPercent(turnover7+10000,
10000);
colors[Math.abs(k-j)+i][2] = 0xffff;
// Turnover columns are shown without a leading plus sign.
if(cells[Math.abs(k-j)+i][2].startsWith("+"))
cells[Math.abs(k-j)+i][2] = cells[Math.abs(k-j)+i][2].substring(1);
cells[Math.abs(k-j)+i][3] = PixelText.formatPercent(change30+10000,
10000);
colors[Math.abs(k-j)+i][3] = PixelText.diffColor(change30+10000,
10000);
cells[Math.abs(k-j)+i][4] = PixelText.formatPercent(turnover30+10000,
10000);
colors[Math.abs(k-j)+i][4] = 0xffff;
if(cells[Math.abs(k-j)+i][4].startsWith("+"))
cells[Math.abs(k-j)+i][4] = cells[Math.abs(k-j)+i][4].substring(1);
cells[Math.abs(k-j)+i][5] = PixelText.formatOrDash(now, decimals);
colors[Math.abs(k-j)+i][5] = PixelText.diffColor(now, prevClose);
cells[Math.abs(k-j)+i][6] = PixelText.formatPercent(now, prevClose);
colors[Math.abs(k-j)+i][6] = colors[Math.abs(k-j)+i][5];
// A flag byte of 1 draws the stock name in white instead of yellow.
int suspended = in.readByte();
if(suspended==1) {
colors[Math.abs(k-j)+i][0] = 0xffffff;
}
cells[Math.abs(k-j)+i][7] = stockCodes[Math.abs(k-j)+i];
colors[Math.abs(k-j)+i][7] = 0xffff00;
// Records for screen 4608 carry one extra unsigned short, which is skipped.
if(pageId==4608)
in.readUnsignedShort();
}
in.readUnsignedShort();
quoteTable.setColumnTitles(columnHeaders, false);
quoteTable.setRows(cells, colors);
addAndFocus(quoteTable);
// With pageOffset 20 and count 15, the title ends in [21-35].
titleBar.setLabel(new StringBuffer().append(categoryNames[selectedCategory]).append("[").append(pageOffset+1).append("-")
.append(pageOffset+count).append("]").toString());
}
}catch(Exception e) {
e.printStackTrace();
}
// Runs whether field 2103 was absent or decoding threw, so the loading indicator is always
// cleared.
task.stop();
removeOverlay(task);
}

private void requestQuotes(boolean flipDirection) {
task.start();
addOverlay(task);
if(flipDirection) {
// Toggles the direction and rebuilds the menu labels so the menu shows the new direction.
sortDescending[sortIndex] = (sortDescending[sortIndex]==0 ? 1 : 0);
menu.setItems(buildSortLabels(), false);
}
ByteWriter out = null;
Payload request = null;
// Kinds 3 and 2 send a code list under mode byte 2; every other kind sends mode byte 1 with the
// field, type, direction, offset and page size.
if(categoryKinds[selectedCategory]==3) {
out = new ByteWriter(2103);
out.writeByte(2);
out.writeStrings(AppConfig.recentCodes);
}else if(categoryKinds[selectedCategory]==2) {
out = new ByteWriter(2103);
out.writeByte(2);
out.writeStrings(AppConfig.watchlist);
}else {
out = new ByteWriter(2103);
out.writeByte(1);
out.writeByte(sortFieldCodes[selectedCategory]);//field
out.writeByte(requestTypes[sortIndex]);//type
out.writeByte(sortDescending[sortIndex]);//dir
out.writeShort(pageOffset);
out.writeShort(pageSize);
}
request = new Payload(out, pageId);
sendRequest(request);
sendMessage(request);
out.close();
}

public final void handleKeys(boolean[] keys) {
super.handleKeys(keys);
}

/**
 * A flag of 1 appends directionLabels[0] and a flag of 0 appends directionLabels[1], so each tab
 * label shows its current direction.
 */
private String[] buildSortLabels() {
String[] labels = new String[tabLabels.length];
for(int i = 0;i<tabLabels.length;i++) {
int idx = sortDescending[i]==0 ? 1 : 0;
labels[i] = new StringBuffer().append(tabLabels[i]).append(directionLabels[idx]).toString();
}
return labels;
}

}
