/*
 * Draws a daily candlestick chart with four moving averages in an upper price panel and one
 * selectable lower panel: volume bars, MACD, KDJ, RSI, BIAS, CCI, or one of three separately
 * loaded series labelled DDX, DDY and DDZ. loadData decodes a binary batch of rows and merges it
 * into the stored rows. It then recomputes every average and indicator array, and each array is
 * indexed by the same row positions. paint works in a fixed order. Background and grid come first,
 * then axis labels (which recompute the visible price and volume range), candles, averages, time
 * axis, the panel chosen by mode, the last close, the info box and the selection marker. Key, tap
 * and drag handlers move selectedIndex, a screen slot counted from firstVisible. Zooming changes
 * barSpacing, and updateLayout then re-pins the view to the newest rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Widget whose position, size and listener (x, y, width, height, listener) come from BaseWidget.
 * All drawing coordinates are built as those origins plus the layout offsets computed in the
 * constructor.
 */
public final class StockChart extends BaseWidget {

	/**
	 * Colour of the frame and separator lines drawn in drawBackground.
	 */
	private static final int AXIS_TEXT = 0xC00000;

	/**
	 * Candle colour when the open is at or below the close; DOWN is used otherwise, and the same
	 * choice colours the matching volume bar in mode 0.
	 */
	private static final int UP = 0xFF0000;
	private static final int DOWN = 0x00FFFF;

	/**
	 * Colour for the label column of the info box and for its time value.
	 */
	private static final int INFO_LABEL = 0xFFFFFF;
	/**
	 * Colour used for the turnover value in the info box when floatShares is set.
	 */
	private static final int NULL_TEXT = 0xFFFFFF;
	/**
	 * Colour of the volume value row in the info box.
	 */
	private static final int VOLUME = 0xFFFF00;

	/**
	 * Colour of the vertical line drawn through the selected bar across both panels.
	 */
	private static final int MARKER_LINE = 0xA0A0A0;

	// 技术指标线颜色
	private static final int INDICATOR_K = 0xFFFFFF;
	/**
	 * The K, D and J colours are reused for the three lines of the RSI and BIAS panels.
	 */
	private static final int INDICATOR_D = 0xFFFF00;
	private static final int INDICATOR_J = 0xFF00FF;

	/**
	 * DIFF and DEA are drawn as lines; MACD_RED and MACD_GREEN colour positive and non-positive
	 * histogram bars.
	 */
	private static final int MACD_DIFF = 0xFFFFFF;
	private static final int MACD_DEA = 0xFFFF00;
	private static final int MACD_RED = 0xFF5252;
	private static final int MACD_GREEN = 0x52FFFF;

	private static final int CCI_LINE = 0xFFFFFF;

	/**
	 * Colour of the last close in the header: PRICE_RED when it is above the previous close,
	 * PRICE_GREEN when below.
	 */
	private static final int PRICE_RED = 0xFF0000;
	private static final int PRICE_GREEN = 0x00FF00;

	/**
	 * Colour of the "period:" prefixes in the moving-average label row at the top.
	 */
	private static final int NEUTRAL_TEXT = 0xADADAD;

	/**
	 * Screen rectangle to the right of the price axis, spanning the price and lower panels; taps
	 * and drags inside it select bars.
	 */
	private Rect plotArea;

	/**
	 * Only 2, 4, 6 and 8 are reachable from the starting value of 4, because zoom steps by 2 with
	 * the bounds checked in handleKeys.
	 */
	private int barSpacing = 4; // 蜡烛宽度
	/**
	 * Recomputed on every paint in drawAxisLabels over the visible rows only; priceToY scales
	 * against maxPrice - minPrice.
	 */
	private int minPrice, maxPrice;
	/**
	 * Largest full volume among visible rows, floored at 2 in drawAxisLabels; volumeToY scales
	 * against it.
	 */
	private long maxVolume;

	/**
	 * A bar slot on screen, not a row index; the data row is selectedIndex + firstVisible.
	 */
	private int selectedIndex = -1; // 选中的索引
	/**
	 * Number of bar slots that fit in plotWidth at the current barSpacing.
	 */
	private int visibleCount;

	/**
	 * Index of the row drawn in the leftmost slot; updateLayout sets it so the newest rows fill
	 * the view.
	 */
	private int firstVisible;

	/**
	 * Appended to the stock name only to measure where the last close is drawn in paint.
	 */
	private String labelSuffix = "(Ｋ线图)";
	private String stockName;
	private int axisWidth; // 轴区域（价格的宽度）
	private int plotWidth; // 绘图区域
	private int barCenterOffset; // 蜡烛线中央偏移

	/** 价格区域 */
	private int topOffset; // 价格区域的顶部偏移
	private int priceHeight;
	/** 成交量/指标的区域 */
	private int subTop; // 子图区域顶部
	private int subHeight; // 子图区域高度

	/**
	 * Decimal precision handed to PixelText when prices and averages are formatted.
	 */
	private int precision;
	/**
	 * Paired index by index with maColors and the columns of maValues and maVolumes; periods[1]
	 * also sets the extra rows in getRequestCount and the zoom-out check.
	 */
	private int[] periods = { 5, 10, 20, 30 }; // 均线周期

	/**
	 * Null until the first loadData that reads rows, and null again after clearData. Every
	 * indicator array, volumes and timeLabels share its row indexes.
	 */
	private int[][] rows; // 数据行：日期、开盘、最高、最低、收盘、量、额
	/**
	 * Undivided volume per row, kept as long; bars, volume averages and the info box use it rather
	 * than column 5.
	 */
	private long[] volumes;
	/**
	 * Per row: the 12-step and 26-step exponential averages of the close, then DIFF, DEA, and
	 * twice DIFF minus DEA as the histogram value.
	 */
	private int[][] diffs;
	/**
	 * Overwritten by whichever of loadDdx, loadDdy or loadDdz ran last; the drawing code matches
	 * entries to candles by position, not by these values.
	 */
	private int[] dates;
	/**
	 * Text shown for a row's time in the info box when simplified is set.
	 */
	private String[] timeLabels;
	/**
	 * Recomputed over the visible rows each time drawMacd runs.
	 */
	private int maxDiff, minDiff;

	/**
	 * K, D and J per row on a 0..1000 scale, where 500 is the midpoint used to seed the first row.
	 */
	private int[][] kdjValues;
	/**
	 * RSI per row for windows of 6, 12 and 24 close-to-close changes, on a 0..1000 scale.
	 */
	private int[][] rsiValues;
	/**
	 * Thousandths by which the close sits above or below its recent 6-, 12- and 24-row average.
	 */
	private int[][] biasValues;
	private int maxBias, minBias;
	/**
	 * CCI per row, scaled by 10 relative to the usual index value.
	 */
	private int[] cciValues;
	private int maxCci, minCci;
	/**
	 * loadDdx/loadDdy fold into these pairs, and drawDdx/drawDdy reset and recompute them from the
	 * visible entries. drawDdz uses its pair exactly as loadDdz left it.
	 */
	private int maxDdx, minDdx;
	private int maxDdy, minDdy;
	private int maxDdz, minDdz;

	/**
	 * Entries before row period-1 stay 0, and the drawing code skips segments ending on a
	 * non-positive value.
	 */
	private int[][] maValues; // 各周期均线值
	/**
	 * Same sliding averages as maValues but over the full volumes.
	 */
	private long[][] maVolumes;
	// 副图指标类型
	private int mode;
	/**
	 * Only row 0 is filled by loadDdx; the getters hand the whole array out.
	 */
	private int[][] ddxValues;
	private int[][] ddyValues;
	/**
	 * Row 0 holds the three-byte values read by loadDdz and row 1 the byte that follows each of
	 * them.
	 */
	private int[][] ddzValues;
	/**
	 * Its length of four bounds the loops in drawAverages and drawVolumeAverages, so it must not
	 * exceed periods.length.
	 */
	private int[] maColors = { 0xFFFF00, 0xFF00FF, 0x00FF00, 0xFFFFFF };
	/**
	 * Base id for the messages handleKeys and onTap send to the listener, offset by 6, 7 or 8.
	 */
	private int commandBase;
	/**
	 * Switches time text to Utils.formatTime and widens the info box from 7 to 11 glyphs.
	 */
	private boolean simplified;
	/**
	 * Time of the last tap that did not trigger the double-tap message; a second tap in the plot
	 * within 1000 ms sends it.
	 */
	private long lastClickTime;
	/**
	 * Zero shows "-" in the turnover row of the info box.
	 */
	private int floatShares;

	/**
	 * Takes effect on the next paint; drawCandles also checks it, drawing volume bars only in mode
	 * 0.
	 */
	public final void setMode(int aMode) {
		mode = aMode;
	}

	/**
	 * paint reads the flag at draw time for the time axis and info box, but timeLabels are fixed
	 * when loadData runs.
	 */
	public final void setSimplified(boolean flag) {
		simplified = flag;
	}

	/**
	 * Recomputes the slot count and the x offset of a candle's centre, then pins the view to the
	 * newest rows. Example: plotWidth 150 and barSpacing 4 give 37 slots and offset 1; with 100
	 * rows firstVisible becomes 63, and with 20 rows it becomes 0.
	 */
	private void updateLayout() {
		visibleCount = plotWidth / barSpacing;
		barCenterOffset = barSpacing / 2 - 1;
		if (rows != null) {
			this.firstVisible = Math.max(0, rows.length - visibleCount);
		}
	}

	/** 重设缩放率 */
	public final void resetZoom() {
		// Leaves selectedIndex as it is, unlike the zoom keys in handleKeys.
		barSpacing = 4;
		updateLayout();
	}

	/**
	 * Only the name is kept; paint measures it, with labelSuffix, to place the last close.
	 */
	public final void setStockName(String aCode, String aName) {
		this.stockName = aName;
	}

	/**
	 * Decodes a batch, merges it into rows, and rebuilds every indicator array over the whole
	 * merged history, so each call costs work in proportion to all stored rows. A null byte array
	 * leaves everything untouched.
	 */
	public final void loadData(byte[] bytes, int aPrecision) {
		if (bytes == null) {
			return;
		}
		DataReader lReader;
		int lNumRows;
		lReader = new DataReader(bytes);

		precision = aPrecision;

		// The batch begins with an unsigned 16-bit row count; each row then holds seven ints:
		// date, open, high, low, close, encoded volume and encoded amount.
		lNumRows = lReader.readUnsignedShort();
		if (lNumRows > 0) {
			int[][] lDataRows = new int[lNumRows][8];
			long[] lVolumes = new long[lNumRows];
			String[] lTimeLabels = new String[lNumRows];
			for (int i = 0; i < lNumRows; ++i) {
				lDataRows[i][0] = lReader.readInt();
				// simplified must be set before loadData for timeLabels to use Utils.formatTime;
				// otherwise a label is the plain decimal date.
				lTimeLabels[i] = Integer.toString(lDataRows[i][0]); // 日期
				if (simplified) {
					lTimeLabels[i] = Utils.formatTime(lDataRows[i][0]);
				}
				lDataRows[i][1] = lReader.readInt();
				lDataRows[i][2] = lReader.readInt();
				lDataRows[i][3] = lReader.readInt();
				lDataRows[i][4] = lReader.readInt();
				// volumes keeps the full decoded volume. Column 5 holds it divided by 10000 and
				// column 6 holds the second value divided by 100, both truncated.
				lVolumes[i] = PixelText.decodeBits(lReader.readInt()); // 量
				lDataRows[i][5] = (int) (lVolumes[i] / 10000);
				lDataRows[i][6] = (int) (PixelText.decodeBits(lReader.readInt()) / 100); // 금액
			}
			// Merge rule: the newest stored row whose date equals the first new row's date is
			// replaced by the new batch, along with every row after it. If no such date exists,
			// the batch is appended. Example: stored dates 1,2,3 and a batch starting at 3 keep
			// 1,2 and then the batch. volumes and timeLabels must stay the same length as rows for the
			// copies below.
			if (rows != null) { // 存在，加以合并
				// Matching is by the first row's date only; the search runs from the newest stored
				// row back so the latest match wins.
				int lDate = lDataRows[0][0];
				int lStartIndex = rows.length;
				for (int i = rows.length - 1; i >= 0; --i) {
					if (rows[i][0] == lDate) {
						lStartIndex = i;
						break;
					}
				}
				// 合并
				int[][] lMergedRows = new int[lStartIndex + lNumRows][];
				// When no date matched, lStartIndex is still rows.length, so all stored rows are
				// kept and the batch follows them.
				System.arraycopy(rows, 0, lMergedRows, 0, lStartIndex);
				System.arraycopy(lDataRows, 0, lMergedRows, lStartIndex, lNumRows);
				long[] lMergedVolumes = new long[lStartIndex + lNumRows];
				System.arraycopy(volumes, 0, lMergedVolumes, 0, lStartIndex);
				System.arraycopy(lVolumes, 0, lMergedVolumes, lStartIndex, lNumRows);
				String[] lMergedTimeLabels = new String[lStartIndex + lNumRows];
				System.arraycopy(timeLabels, 0, lMergedTimeLabels, 0, lStartIndex);
				System.arraycopy(lTimeLabels, 0, lMergedTimeLabels, lStartIndex, lNumRows);
				rows = lMergedRows;
				volumes = lMergedVolumes;
				timeLabels = lMergedTimeLabels;
			} else {
				rows = lDataRows;
				volumes = lVolumes;
				timeLabels = lTimeLabels;
			}

			// Sliding-window sum of closes: the close leaving the window is subtracted before the
			// new one is added. For j >= period-1, min(j+1, period) is always the period itself.
			// Example, period 5 with closes 10..15: at j=4 the sum is 60 and the average 12; at
			// j=5 the sum is 60-10+15=65 and the average 13.
			this.maValues = new int[this.rows.length][this.periods.length];
			for (int i = 0; i < this.periods.length; ++i) {
				int l = 0;
				for (int j = 0; j < this.rows.length; ++j) {
					if (j >= this.periods[i]) {
						l -= this.rows[j - this.periods[i]][4];
					}

					l += this.rows[j][4];
					if (j >= this.periods[i] - 1) {
						int lj = Math.min((j + 1), this.periods[i]);
						this.maValues[j][i] = (l / lj);
					}
				}
			}
			// The same sliding window over the full volumes, in long arithmetic; rows before
			// period-1 stay 0.
			this.maVolumes = new long[this.rows.length][this.periods.length];
			for (int i = 0; i < this.periods.length; i++) {
				long l = 0;
				for (int j = 0; j < this.rows.length; j++) {
					if (j >= this.periods[i]) {
						l -= this.volumes[j - this.periods[i]];
					}
					l += this.volumes[j];
					if (j >= this.periods[i] - 1) {
						int lj = Math.min((j + 1), this.periods[i]);
						this.maVolumes[j][i] = (l / lj);
					}
				}
			}
		}
		// This step and every indicator pass below run even when no new rows were read; with no
		// rows stored yet there is nothing to compute.
		if (this.rows == null) {
			return;
		}
		updateLayout();

		// Row 0 seeds both exponential averages with its close, so its DIFF, DEA and histogram are
		// all 0.
		this.diffs = new int[this.rows.length][5];
		this.diffs[0][0] = this.rows[0][4];
		this.diffs[0][1] = this.rows[0][4];
		this.diffs[0][2] = (this.diffs[0][0] - this.diffs[0][1]);
		this.diffs[0][3] = this.diffs[0][2];
		this.diffs[0][4] = (this.diffs[0][2] - this.diffs[0][3]);
		for (int i = 1; i < this.rows.length; ++i) {
			// Each term is divided separately in integer arithmetic. Example: previous value 1000
			// and close 1130 give 11000/13 = 846 plus 2260/13 = 173, so 1019.
			int n1 = (this.diffs[(i - 1)][0] * 11 / 13 + 2 * this.rows[i][4] / 13);
			int n2 = (this.diffs[(i - 1)][1] * 25 / 27 + 2 * this.rows[i][4] / 27);
			int n3 = n1 - n2;
			// DEA smooths DIFF with weight 2/10, and the stored histogram is twice DIFF minus DEA.
			int n4 = (this.diffs[(i - 1)][3] * 8 / 10 + 2 * n3 / 10);
			int n5 = n3 - n4;
			this.diffs[i][0] = n1;
			this.diffs[i][1] = n2;
			this.diffs[i][2] = n3;
			this.diffs[i][3] = n4;
			this.diffs[i][4] = (2 * n5);
		}

		// Row 0 is seeded with K, D and J at 500, the midpoint of the 0..1000 scale.
		this.kdjValues = new int[this.rows.length][3];
		this.kdjValues[0][0] = 500;
		this.kdjValues[0][1] = 500;
		this.kdjValues[0][2] = 500;
		int n1 = 0;
		int n2 = 0;
		for (int i = 1; i < this.rows.length; i++) {
			// Finds the lowest low and highest high of up to nine rows ending at row i; j = 0
			// seeds both from row i itself, and rows before 0 are skipped.
			for (int j = 0; j < 9; j++) {
				if (j == 0) {
					n1 = this.rows[(i - j)][3];
					n2 = this.rows[(i - j)][2];
				}
				if (i - j >= 0) {
					if (n1 > this.rows[(i - j)][3]) {
						n1 = this.rows[(i - j)][3];
					}
					if (n2 < this.rows[(i - j)][2]) {
						n2 = this.rows[(i - j)][2];
					}
				}
			}
			int n3 = (this.rows[i][4] - n1);
			int n4 = (n2 - n1);
			// A flat window would give a zero span, so it is treated as 1 and the raw value
			// becomes (close - low) * 1000.
			if (n4 == 0) {
				n4 = 1;
			}
			// Raw value on 0..1000, then K and D each take two thirds of their previous value plus
			// one third of the newer value. Example: low 90, high 110, close 105 give 750; from
			// 500/500, K = 333+250 = 583, D = 333+194 = 527, J = 1749-1054 = 695.
			int n5 = n3 * 1000 / n4;
			int n6 = 2 * this.kdjValues[(i - 1)][0] / 3 + n5 / 3;
			int n7 = 2 * this.kdjValues[(i - 1)][1] / 3 + n6 / 3;
			int j = n6 * 3 - n7 * 2;
			this.kdjValues[i][0] = n6;
			this.kdjValues[i][1] = n7;
			this.kdjValues[i][2] = j;
		}

		this.rsiValues = new int[this.rows.length][3];
		this.rsiValues[0][0] = 0;
		this.rsiValues[0][1] = 0;
		this.rsiValues[0][2] = 0;
		int k1 = 0;
		int k2 = 0;
		int k3 = 0;
		int k4 = 0;
		int k5 = 0;
		int k6 = 0;
		int k7 = 0;
		int k8 = 0;
		// Row 0 stays 0. For each later row the inner loop walks back over at most 24
		// close-to-close changes, stopping at the change into row 1. It snapshots the running gain
		// and loss sums after the first 6, 12 and 24 changes, or after fewer near the start.
		for (int i = 1; i < this.rows.length; i++) {
			k7 = 0;
			k8 = 0;
			int m = 0;
			k1 = k2 = k3 = k4 = k5 = k6 = 0;
			for (m = 0; (m < 24) && (i - m > 0); m++) {
				// A zero change falls into the loss branch but adds nothing, so it counts toward
				// neither side.
				int i1 = this.rows[(i - m)][4] - this.rows[(i - m - 1)][4];
				if (i1 > 0) {
					k7 += i1;
				} else {
					k8 += i1;
				}
				if (m < 6) {
					k1 = k7;
					k4 = Math.abs(k8);
				}
				if (m < 12) {
					k2 = k7;
					k5 = Math.abs(k8);
				}
				if (m < 24) {
					k3 = k7;
					k6 = Math.abs(k8);
				}
			}
			// With no gains and no losses the value is 0. Example: changes +2, -1, +3 give gains 5
			// and losses 1, so 5000/6 = 833.
			if (k1 + k4 == 0) {
				this.rsiValues[i][0] = 0;
			} else {
				this.rsiValues[i][0] = (k1 * 1000 / (k1 + k4));
			}
			if (k2 + k5 == 0) {
				this.rsiValues[i][1] = 0;
			} else {
				this.rsiValues[i][1] = (k2 * 1000 / (k2 + k5));
			}
			if (k3 + k6 == 0) {
				this.rsiValues[i][2] = 0;
			} else {
				this.rsiValues[i][2] = (k3 * 1000 / (k3 + k6));
			}
		}

		this.biasValues = new int[this.rows.length][3];
		this.biasValues[0][0] = 0;
		this.biasValues[0][1] = 0;
		this.biasValues[0][2] = 0;
		int k9 = 0;
		int k10 = 0;
		int k11 = 0;
		int k12 = 0;
		// Row 0 stays 0. Each later row averages up to 24 closes ending at row i; row 0's close is
		// never included because the loop stops at i - j = 1.
		for (int i = 1; i < this.rows.length; i++) {
			int i1 = this.rows[i][4];
			k11 = 0;
			for (int j = 0; (j < 24) && (i - j > 0); j++) {
				k11 += this.rows[(i - j)][4];
				if (j < 6) {
					k9 = k11 / (j + 1);
				}
				if (j < 12) {
					k10 = k11 / (j + 1);
				}
				if (j < 24) {
					k12 = k11 / (j + 1);
				}
			}
			// Deviation in thousandths of the average. Example: close 105 against an average of
			// 100 gives 1000*5/100 = 50.
			this.biasValues[i][0] = (1000 * (i1 - k9) / k9);
			this.biasValues[i][1] = (1000 * (i1 - k10) / k10);
			this.biasValues[i][2] = (1000 * (i1 - k12) / k12);
		}
		this.cciValues = new int[this.rows.length];
		// The first loop leaves k1 as the mean close over up to 14 rows. The second leaves k2 as
		// the mean absolute distance of those closes from k1, and k3 is the typical price (high +
		// low + close) / 3.
		for (int i = 0; i < this.rows.length; i++) {
			k1 = k2 = k3 = k7 = k8 = 0;
			for (int j = 0; (j < 14) && (i - j >= 0); j++) {
				k7 += this.rows[(i - j)][4];
				k1 = k7 / (j + 1);
			}
			for (int j = 0; (j < 14) && (i - j >= 0); j++) {
				k8 += Math.abs(k1 - this.rows[(i - j)][4]);
				k2 = k8 / (j + 1);
			}
			k3 = (this.rows[i][2] + this.rows[i][3] + this.rows[i][4]) / 3;
			this.cciValues[i] = 0;
			if (k2 != 0) {
				// 2000/3 equals 10 divided by the usual 0.015 constant, so the result is ten times
				// the index. Example: k3 102, k1 100, k2 4 give 4000/3/4 = 333. A zero deviation
				// leaves 0.
				this.cciValues[i] = (2000 * (k3 - k1) / 3 / k2);
			}
		}
	}

	/**
	 * Only the turnover row of drawInfoBox reads this value.
	 */
	public final void setFloatShares(int aValue) {
		this.floatShares = aValue;
	}

	/**
	 * Reads an unsigned 16-bit count, then an int and a signed 16-bit value per entry. A count of
	 * zero or a null array keeps the previous data. The max/min fold starts from the current field
	 * values, and drawDdx recomputes them anyway.
	 */
	public final void loadDdx(byte[] bytes) {
		if (bytes == null) {
			return;
		}
		DataReader lReader = new DataReader(bytes);

		int lCount = 0;

		lCount = lReader.readUnsignedShort();
		if (lCount <= 0) {
			return;
		}
		this.dates = new int[lCount];
		this.ddxValues = new int[4][lCount];
		for (int i = 0; i < lCount; i++) {
			this.dates[i] = lReader.readInt();
			this.ddxValues[0][i] = lReader.readSignedShort();
			this.maxDdx = Math.max(this.ddxValues[0][i], this.maxDdx);
			this.minDdx = Math.min(this.ddxValues[0][i], this.minDdx);
		}
	}

	/**
	 * Same layout and handling as loadDdx, filling ddyValues and the DDY range.
	 */
	public final void loadDdy(byte[] bytes) {
		if (bytes == null) {
			return;
		}
		DataReader lReader = new DataReader(bytes);

		int lCount = 0;

		lCount = lReader.readUnsignedShort();
		if (lCount <= 0) {
			return;
		}
		this.dates = new int[lCount];
		this.ddyValues = new int[4][lCount];
		for (int i = 0; i < lCount; i++) {
			this.dates[i] = lReader.readInt();
			this.ddyValues[0][i] = lReader.readSignedShort();
			this.maxDdy = Math.max(this.ddyValues[0][i], this.maxDdy);
			this.minDdy = Math.min(this.ddyValues[0][i], this.minDdy);
		}
	}

	/**
	 * Each entry is an int, a three-byte value and a byte. The range fold is not reset here and
	 * drawDdz uses it as is.
	 */
	public final void loadDdz(byte[] bytes) {
		if (bytes == null) {
			return;
		}

		DataReader lReader = new DataReader(bytes);
		int lCount = 0;

		lCount = lReader.readUnsignedShort();
		if (lCount <= 0) {
			return;
		}
		this.dates = new int[lCount];
		this.ddzValues = new int[2][lCount];
		for (int i = 0; i < lCount; i++) {
			this.dates[i] = lReader.readInt();
			this.ddzValues[0][i] = lReader.readInt24();
			this.ddzValues[1][i] = lReader.readByte();
			this.maxDdz = Math.max(this.ddzValues[0][i], this.maxDdz);
			this.minDdz = Math.min(this.ddzValues[0][i], this.minDdz);
		}
		// A negative maximum is lifted to 0 so drawDdz's upper share of the panel never goes
		// negative.
		this.maxDdz = this.maxDdz < 0 ? 0 : this.maxDdz;
	}

	public final boolean isEmpty() {
		if (this.rows == null)
			return true;
		return false;
	}

	/**
	 * The background and grid are drawn even with no data; everything after the null check reads
	 * rows and the arrays loadData built alongside it.
	 */
	public final void paint(Graphics g) {
		this.drawBackground(g);
		this.drawGridLines(g);
		if (this.rows == null) {
			return;
		}
		// drawAxisLabels must run before the candles and averages. It recomputes minPrice,
		// maxPrice and maxVolume over the visible rows, and priceToY and volumeToY scale against
		// those values.
		this.drawAxisLabels(g);
		this.drawCandles(g);
		this.drawAverages(g);
		this.drawTimeAxis(g);
		// Sub-panel drawers change the clip; the marker block below restores the full clip before
		// drawing.
		switch (this.mode) {
			case 0: {
				this.drawVolumeAverages(g);
				break;
			}
			case 1: {
				this.drawMacd(g);
				break;
			}
			case 2: {
				this.drawKdj(g);
				break;
			}
			case 3: {
				this.drawRsi(g);
				break;
			}
			case 4: {
				this.drawBias(g);
				break;
			}
			case 5: {
				this.drawCci(g);
				break;
			}
			case 6: {
				this.drawDdx(g);
				break;
			}
			case 7: {
				this.drawDdy(g);
				break;
			}
			case 8: {
				this.drawDdz(g);
			}
		}

		int lLastClose;
		{
			// The title is only measured; the last close is placed that far right of the widget's
			// left edge, on the line just above the price panel.
			String lTitle = new StringBuffer(String.valueOf(this.stockName)).append(this.labelSuffix).toString();
			int lPadding = 2 + g.getFont().stringWidth(lTitle) + 6;

			lLastClose = this.rows[this.rows.length - 1][4];
			int lColor2 = 0xFFFFFF;
			// With a single row, or a close equal to the previous one, the colour stays at its
			// default.
			if (this.rows.length > 1) {
				int lPrevClose = this.rows[this.rows.length - 2][4];
				if (lLastClose != lPrevClose) {
					lColor2 = lLastClose > lPrevClose ? PRICE_RED : PRICE_GREEN;
				}
			}
			g.setColor(lColor2);
			PixelText.drawText(g, PixelText.formatOrDash(lLastClose, this.precision), this.x + lPadding,
					this.y + this.topOffset - 3, Graphics.LEFT | Graphics.BOTTOM);
		}

		this.drawInfoBox(g);

		// The marker runs from the top of the price panel to the bottom of the lower panel,
		// centred in the selected slot.
		if (this.selectedIndex != -1) {
			g.setClip(this.x, this.y, this.width, this.height);
			int lMarkerX = this.axisWidth + this.selectedIndex * this.barSpacing + this.barCenterOffset;

			g.setColor(MARKER_LINE);
			g.drawLine(this.x + lMarkerX, this.y + this.topOffset, this.x + lMarkerX,
					this.y + this.subTop + this.subHeight - 1);
		}
	}

	/**
	 * Each average is drawn only once there are at least as many rows as its period. The line
	 * starts at the later of firstVisible and period-1, so the zero entries before that are never
	 * used as a start point. Relies on minPrice and maxPrice already set by drawAxisLabels.
	 */
	private void drawAverages(Graphics g) {
		g.setClip(this.x + this.axisWidth, this.y + this.topOffset, this.plotWidth, this.priceHeight);
		for (int i = 0; i < this.maColors.length; i++) {
			if (this.rows.length >= this.periods[i]) {
				g.setColor(this.maColors[i]);
				int lStart = Math.max(this.firstVisible, this.periods[i] - 1);
				int lPrevX = this.x + this.axisWidth + (lStart - this.firstVisible) * this.barSpacing + this.barCenterOffset;
				int lPrevY = this.y + priceToY(this.maValues[lStart][i] - this.minPrice, this.maxPrice - this.minPrice);
				for (int j = lStart; j < this.rows.length; j++) {
					int lX = this.x + this.axisWidth + (j - this.firstVisible) * this.barSpacing + this.barCenterOffset;
					int lY = this.y + priceToY(this.maValues[j][i] - this.minPrice, this.maxPrice - this.minPrice);
					// A segment is skipped when its end value is not positive, but the point still
					// becomes the start of the next segment.
					if (this.maValues[j][i] > 0) {
						g.drawLine(lPrevX, lPrevY, lX, lY);
					}
					lPrevX = lX;
					lPrevY = lY;
				}
			}
		}
	}

	/**
	 * Same walk as drawAverages over maVolumes, clipped to the lower panel; volumeToY places 0 at
	 * the panel's bottom row.
	 */
	private void drawVolumeAverages(Graphics g) {
		g.setClip(this.x + this.axisWidth, this.y + this.subTop, this.plotWidth, this.subHeight);
		for (int i = 0; i < this.maColors.length; i++) {
			if (this.rows.length >= this.periods[i]) {
				g.setColor(this.maColors[i]);
				int lStart = Math.max(this.firstVisible, this.periods[i] - 1);
				int lPrevX = this.x + this.axisWidth + (lStart - this.firstVisible) * this.barSpacing + this.barCenterOffset;
				int lPrevY = this.y + volumeToY(this.maVolumes[lStart][i], this.maxVolume);
				for (int j = lStart; j < this.rows.length; j++) {
					int lX = this.x + this.axisWidth + (j - this.firstVisible) * this.barSpacing + this.barCenterOffset;
					int lY = this.y + volumeToY(this.maVolumes[j][i], this.maxVolume);
					if (this.maVolumes[j][i] > 0)
						g.drawLine(lPrevX, lPrevY, lX, lY);
					lPrevX = lX;
					lPrevY = lY;
				}
			}
		}
	}

	/**
	 * Sets the font that later stringWidth measurements depend on. It clears the whole widget and
	 * draws the frame around both panels, the line above the lower panel and the vertical line at
	 * the axis edge.
	 */
	private void drawBackground(Graphics g) {
		g.setFont(AppConfig.uiFont);
		g.setClip(this.x, this.y, this.width, this.height);
		g.setColor(0);
		g.fillRect(this.x, this.y, this.width, this.height);
		g.setColor(0);
		g.fillRect(this.x, this.y, this.width, this.height);
		g.setColor(AXIS_TEXT);
		g.drawRect(this.x, this.y + this.topOffset - 1, this.width - 1, this.priceHeight + 2 + this.subHeight);
		g.drawLine(this.x, this.y + this.subTop - 1, this.x + this.width - 1, this.y + this.subTop - 1);
		g.drawLine(this.x + this.axisWidth - 1, this.y + this.topOffset, this.x + this.axisWidth - 1,
				this.y + this.subTop + this.subHeight);
	}

	/**
	 * lYs holds the screen y of open, high, low and close, taken from columns 1..4. The two wick
	 * lines run open to low and high to close; together they span high to low whatever the
	 * candle's direction.
	 */
	private void drawCandles(Graphics g) {
		for (int i = this.firstVisible; i < this.rows.length; i++) {
			int lLeft = this.axisWidth + (i - this.firstVisible) * this.barSpacing;
			boolean lRising = (this.rows[i][1] <= this.rows[i][4]);
			g.setColor(lRising ? UP : DOWN);
			int[] lYs = new int[4];
			for (int j = 0; j < 4; j++) {
				lYs[j] = priceToY(this.rows[i][j + 1] - this.minPrice,
						this.maxPrice - this.minPrice);
			}
			int lVolumeY = volumeToY(this.volumes[i], this.maxVolume);
			g.drawLine(this.x + lLeft + this.barCenterOffset, this.y + lYs[0], this.x + lLeft + this.barCenterOffset,
					this.y + lYs[2]);
			g.drawLine(this.x + lLeft + this.barCenterOffset, this.y + lYs[1], this.x + lLeft + this.barCenterOffset,
					this.y + lYs[3]);
			// Rising candles are outlines from the close (top) down to the open. Falling candles
			// are filled from the open down to the close, one pixel wider and taller so the fill
			// matches the outline's extent.
			if (lRising) {
				g.drawRect(this.x + lLeft, this.y + lYs[3], this.barSpacing - 2, lYs[0] - lYs[3]);
				// Volume bars run from the volume's y down to the lower panel's last row and are
				// drawn only in volume mode.
				if (this.mode == 0) {
					g.drawRect(this.x + lLeft, this.y + lVolumeY, this.barSpacing - 2,
							this.subTop + this.subHeight - 1 - lVolumeY);
				}
			} else {
				g.fillRect(this.x + lLeft, this.y + lYs[0], this.barSpacing - 1, lYs[3] - lYs[0] + 1);
				if (this.mode == 0) {
					g.fillRect(this.x + lLeft, this.y + lVolumeY, this.barSpacing - 1,
							this.subTop + this.subHeight - 1 - lVolumeY + 1);
				}
			}
		}
	}

	/**
	 * The range starts from 0, so the zero line always lies within the panel. Both loops stop one
	 * entry before the end; the drawing loop joins each entry to the next, so the last value still
	 * appears as an end point.
	 */
	private void drawCci(Graphics g) {
		g.setClip(this.x + this.axisWidth, this.y + this.subTop, this.plotWidth, this.subHeight);
		this.minCci = (this.maxCci = 0);
		for (int i = this.firstVisible; i < this.cciValues.length - 1; i++) {
			this.maxCci = Math.max(this.cciValues[i], this.maxCci);
			this.minCci = Math.min(this.cciValues[i], this.minCci);
		}
		// A range of at least 1 keeps flat closes, whose values are all 0, from dividing by zero.
		int lRange = Math.max(1, Math.abs(this.maxCci) + Math.abs(this.minCci));
		// The zero line sits at the max's share of the range from the top, and at the bottom when
		// no value is negative. Example: max 300, min -100, subHeight 80 gives lZeroY 80 - 20 = 60.
		int lZeroY = this.minCci < 0 ? this.subHeight - this.subHeight * Math.abs(this.minCci) / lRange : this.subHeight;
		for (int i = this.firstVisible; i < this.cciValues.length - 1; i++) {
			int lX1 = this.x + this.axisWidth + (i - this.firstVisible) * this.barSpacing + this.barCenterOffset;
			int lX2 = this.x + this.axisWidth + (i + 1 - this.firstVisible) * this.barSpacing + this.barCenterOffset;
			g.setColor(CCI_LINE);
			// Values are scaled by subHeight / lRange and measured up from the zero line.
			g.drawLine(lX1, this.y + this.subTop + lZeroY - this.subHeight * this.cciValues[i] / lRange, lX2,
					this.y + this.subTop + lZeroY - this.subHeight * this.cciValues[(i + 1)] / lRange);
		}
		// Clears the axis strip to the left of the lower panel, removing the volume labels
		// drawAxisLabels put there, before writing this panel's max, min and midpoint.
		g.setClip(this.x, this.y + this.subTop, this.width - this.plotWidth - 2, this.subHeight);
		g.setColor(0);
		g.fillRect(this.x + 1, this.y + this.subTop, this.width - this.plotWidth - 1, this.subHeight);
		g.setColor(0xFFFF52);

		// 左侧刻度标签：最大/最小/中值
		int lLabelY = this.y + this.subTop + 2;
		PixelText.drawText(g, PixelText.formatOrDash(this.maxCci, 1), this.x + this.axisWidth - 3, lLabelY,
				Graphics.RIGHT | Graphics.TOP);
		lLabelY = this.y + this.subTop + this.subHeight - 2;
		PixelText.drawText(g, PixelText.formatOrDash(this.minCci, 1), this.x + this.axisWidth - 3, lLabelY,
				Graphics.RIGHT | Graphics.BOTTOM);
		lLabelY = this.y + this.subTop + this.subHeight / 2 - 2;
		PixelText.drawText(g, PixelText.formatOrDash((this.maxCci + this.minCci) / 2, 1), this.x + this.axisWidth - 3,
				lLabelY, Graphics.RIGHT | Graphics.VCENTER);
		if (this.selectedIndex != -1) {
			// The readout line sits just below the lower panel and is cleared first so earlier
			// text does not show through.
			int lIndex = this.selectedIndex + this.firstVisible;
			int lTextY = this.y + this.subTop + this.subHeight + 2;
			int lTextX = this.x + this.axisWidth;

			g.setClip(this.x, lTextY, this.width, AppConfig.fontHeight);
			g.setColor(0);
			g.fillRect(this.x, lTextY, this.width, AppConfig.fontHeight);

			g.setColor(0xCCCC41);
			g.drawString("CCI: ", lTextX, lTextY, Graphics.LEFT | Graphics.TOP);
			lTextX = lTextX + AppConfig.uiFont.stringWidth("CCI: ");
			PixelText.drawText(g, PixelText.formatOrDash(this.cciValues[lIndex], 1), lTextX,
					lTextY + AppConfig.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);
		}
	}

	/**
	 * Missing data draws nothing and leaves the axis strip holding the volume labels. The range is
	 * rebuilt from 0 over the visible entries, so zero is always included.
	 */
	private void drawDdx(Graphics g) {
		if (this.ddxValues == null) {
			return;
		}
		this.minDdx = (this.maxDdx = 0);
		for (int i = firstVisible; i < this.ddxValues[0].length; i++) {
			this.maxDdx = Math.max(this.ddxValues[0][i], this.maxDdx);
			this.minDdx = Math.min(this.ddxValues[0][i], this.minDdx);
		}
		int lLeft = this.x + this.axisWidth;
		int lTop = this.y + this.subTop + 2;
		int lHeight = this.subHeight - 2;
		int lSpan = this.maxDdx + Math.abs(this.minDdx);
		int lDivisor = lSpan == 0 ? 1 : lSpan;
		int lUpper = lHeight * this.maxDdx / lDivisor;
		// The zero line stays at least 12 pixels below the top so the "0.00" label fits. Bars are
		// scaled by lZeroY / maxDdx, so the largest positive value reaches the top margin. With no
		// positive value, the bars are scaled into the part below the zero line instead.
		int lZeroY = lUpper < 12 ? 12 : lUpper;

		g.setClip(this.x, this.y + this.subTop, this.width - this.plotWidth - 2, this.subHeight);
		g.setColor(0);
		g.fillRect(this.x + 1, this.y + this.subTop, this.width - this.plotWidth - 1, this.subHeight);
		g.setColor(0xFF0000);
		PixelText.drawText(g, "0.00", this.x + this.axisWidth - 3, lTop + lZeroY, Graphics.RIGHT | Graphics.TOP);
		// The plot part of the lower panel is cleared, so grid dots and earlier drawing there are
		// hidden under the bars.
		g.setClip(this.x + this.axisWidth, this.y + this.subTop, this.plotWidth, this.subHeight);
		g.setColor(0);
		g.fillRect(this.x + this.axisWidth, this.y + this.subTop, this.plotWidth, this.subHeight);
		if ((this.ddxValues != null) && (this.ddxValues.length != 0)) {
			for (int i = this.firstVisible; i < this.ddxValues[0].length; i++) {
				int lOffset = (i - this.firstVisible) * this.barSpacing;
				int lBar = this.maxDdx > 0 ? Math.abs(this.ddxValues[0][i]) * lZeroY / this.maxDdx
						: Math.abs(this.ddxValues[0][i]) * (lHeight - lZeroY) / lDivisor;
				// Zero values still draw a one-pixel bar.
				lBar = lBar > 0 ? lBar : 1;
				if (this.ddxValues[0][i] >= 0) {
					g.setColor(0xFF0000);
					g.drawRect(lLeft + lOffset, lTop + lZeroY - lBar, this.barSpacing - 2, lBar);
					g.fillRect(lLeft + lOffset, lTop + lZeroY - lBar, this.barSpacing - 2, lBar);
				} else {
					g.setColor(0x52FFFF);
					g.drawRect(lLeft + lOffset, lTop + lZeroY, this.barSpacing - 2, lBar);
					g.fillRect(lLeft + lOffset, lTop + lZeroY, this.barSpacing - 2, lBar);
				}
			}
			// Without a selection the readout shows the newest row's value.
			int lIndex;
			if (this.selectedIndex < 0) {
				lIndex = this.rows.length - 1;
			} else {
				lIndex = this.selectedIndex + this.firstVisible;
			}
			int lTextY = this.y + this.subTop + this.subHeight + 2;
			int lTextX = this.x + this.axisWidth + this.plotWidth / 2 - 10;

			g.setClip(this.x, lTextY, this.width, AppConfig.fontHeight);
			g.setColor(0xFFFFFF);
			g.drawString("DDX:", lTextX, lTextY, Graphics.RIGHT | Graphics.TOP);
			lTextX = lTextX + AppConfig.uiFont.stringWidth("DDX: ");
			try {
				// The stored value is divided by 10 before being shown with two decimals.
				PixelText.drawText(g, PixelText.formatFixedOrDash(ddxValues[0][lIndex] / 10, 2), lTextX,
						lTextY + AppConfig.fontHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
			} catch (Exception e) {
				// 数据不足时不显示数值
			}
		}
	}

	/**
	 * Works like drawDdx, on ddyValues and the DDY range.
	 */
	private void drawDdy(Graphics g) {
		if (this.ddyValues == null) {
			return;
		}
		this.minDdy = (this.maxDdy = 0);
		for (int i = firstVisible; i < this.ddyValues[0].length; i++) {
			this.maxDdy = Math.max(this.ddyValues[0][i], this.maxDdy);
			this.minDdy = Math.min(this.ddyValues[0][i], this.minDdy);
		}
		int lLeft = this.x + this.axisWidth;
		int lTop = this.y + this.subTop + 2;
		int lHeight = this.subHeight - 2;
		int lSpan = this.maxDdy + Math.abs(this.minDdy);
		int lDivisor = lSpan == 0 ? 1 : lSpan;
		int lUpper = lHeight * this.maxDdy / lDivisor;
		int lZeroY = lUpper < 12 ? 12 : lUpper;

		g.setClip(this.x, this.y + this.subTop, this.width - this.plotWidth - 2, this.subHeight);
		g.setColor(0);
		g.fillRect(this.x + 1, this.y + this.subTop, this.width - this.plotWidth - 1, this.subHeight);
		g.setColor(0xFF0000);
		PixelText.drawText(g, "0.00", this.x + this.axisWidth - 3, lTop + lZeroY, Graphics.RIGHT | Graphics.TOP);
		g.setClip(this.x + this.axisWidth, this.y + this.subTop, this.plotWidth, this.subHeight);
		g.setColor(0);
		g.fillRect(this.x + this.axisWidth, this.y + this.subTop, this.plotWidth, this.subHeight);
		if ((this.ddyValues != null) && (this.ddyValues.length != 0)) {
			for (int i = this.firstVisible; i < this.ddyValues[0].length; i++) {
				int lOffset = (i - this.firstVisible) * this.barSpacing;
				int lBar = this.maxDdy > 0 ? Math.abs(this.ddyValues[0][i]) * lZeroY / this.maxDdy
						: Math.abs(this.ddyValues[0][i]) * (lHeight - lZeroY) / lDivisor;
				lBar = lBar > 0 ? lBar : 1;
				if (this.ddyValues[0][i] >= 0) {
					g.setColor(0xFF0000);
					g.drawRect(lLeft + lOffset, lTop + lZeroY - lBar, this.barSpacing - 2, lBar);
					g.fillRect(lLeft + lOffset, lTop + lZeroY - lBar, this.barSpacing - 2, lBar);
				} else {
					g.setColor(0x52FFFF);
					g.drawRect(lLeft + lOffset, lTop + lZeroY, this.barSpacing - 2, lBar);
					g.fillRect(lLeft + lOffset, lTop + lZeroY, this.barSpacing - 2, lBar);
				}
			}
			int lIndex;
			if (this.selectedIndex < 0) {
				lIndex = this.rows.length - 1;
			} else {
				lIndex = this.selectedIndex + this.firstVisible;
			}
			int lTextY = this.y + this.subTop + this.subHeight + 2;
			int lTextX = this.x + this.axisWidth + this.plotWidth / 2 - 10;

			g.setClip(this.x, lTextY, this.width, AppConfig.fontHeight);
			g.setColor(0xFFFFFF);
			g.drawString("DDY:", lTextX, lTextY, Graphics.RIGHT | Graphics.TOP);
			lTextX = lTextX + AppConfig.uiFont.stringWidth("DDY: ");
			try {
				PixelText.drawText(g, PixelText.formatFixedOrDash(ddyValues[0][lIndex] / 10, 2), lTextX,
						lTextY + AppConfig.fontHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
			} catch (Exception e) {
				// 数据不足时不显示数值
			}
		}
	}

	/**
	 * Unlike drawDdx, the range comes from every loaded entry rather than the visible ones. The
	 * series is a line joining points at each slot's left edge, not bars.
	 */
	private void drawDdz(Graphics g) {
		g.setClip(this.x + this.axisWidth, this.y + this.subTop, this.plotWidth, this.subHeight);
		int lLeft = this.x + this.axisWidth;
		int lTop = this.y + this.subTop + 2;
		int lWidth = this.plotWidth;
		int lHeight = this.subHeight - 2;
		// When every value was zero, a max of 1 keeps the division below from being by zero.
		if ((this.maxDdz == 0) && (this.minDdz == 0)) {
			this.maxDdz = 1;
		}
		// The upper part gets the max's share of the height. Positive values are scaled into it,
		// and zero or negative values into the part below the zero line (a zero lies on the line,
		// also when no value is negative).
		int lUpper = this.maxDdz * lHeight / (this.maxDdz + Math.abs(this.minDdz));
		// Example: lHeight 60, max 200, min -100 give an upper part of 40 and a lower part of 20.
		// A value of 100 lands at offset 40-20 = 20, and -50 at 50*20/100+40 = 50.
		int lLower = lHeight - lUpper;

		g.setClip(this.x, this.y + this.subTop, this.width - this.plotWidth - 2, this.subHeight);
		g.setColor(0);
		g.fillRect(this.x + 1, this.y + this.subTop, this.width - this.plotWidth - 1, this.subHeight);
		g.setColor(0xFF0000);
		PixelText.drawText(g, "0.00", this.x + this.axisWidth - 3, lTop + lUpper, Graphics.RIGHT | Graphics.TOP);
		g.setClip(this.x + this.axisWidth, this.y + this.subTop, this.plotWidth, this.subHeight);
		g.setColor(0);
		g.fillRect(this.x + this.axisWidth, this.y + this.subTop, this.plotWidth, this.subHeight);

		g.setColor(0xC00000);
		g.drawLine(lLeft, lTop + lUpper, lLeft + lWidth, lTop + lUpper);
		if ((this.ddzValues != null) && (this.ddzValues.length != 0)) {
			for (int m = this.firstVisible; m < this.ddzValues[0].length - 1; m++) {
				int lX1 = lLeft + (m - this.firstVisible) * this.barSpacing;
				int lOffset1 = 0;
				if (this.ddzValues[0][m] > 0)
					lOffset1 = lUpper - this.ddzValues[0][m] * lUpper / this.maxDdz;
				else {
					lOffset1 = Math.abs(this.ddzValues[0][m]) * lLower / Math.max(1, Math.abs(this.minDdz)) + lUpper;
				}
				int lY1 = lTop + lOffset1;
				int lX2 = lLeft + (m + 1 - this.firstVisible) * this.barSpacing;
				int lOffset2 = 0;
				if (this.ddzValues[0][(m + 1)] > 0)
					lOffset2 = lUpper - this.ddzValues[0][(m + 1)] * lUpper / this.maxDdz;
				else {
					lOffset2 = Math.abs(this.ddzValues[0][(m + 1)]) * lLower / Math.max(1, Math.abs(this.minDdz)) + lUpper;
				}
				int lY2 = lTop + lOffset2;
				g.setColor(0xFFFFFF);
				g.drawLine(lX1, lY1, lX2, lY2);
			}
			int lIndex;
			if (this.selectedIndex < 0) {
				lIndex = this.rows.length - 1;
			} else {
				lIndex = this.selectedIndex + this.firstVisible;
			}
			int lTextY = this.y + this.subTop + this.subHeight + 2;
			int lTextX = this.x + this.axisWidth + this.plotWidth / 2 - 10;

			g.setClip(this.x, lTextY, this.width, AppConfig.fontHeight);
			g.setColor(0xFFFFFF);
			g.drawString("DDZ: ", lTextX, lTextY, Graphics.RIGHT | Graphics.TOP);
			lTextX = lTextX + AppConfig.uiFont.stringWidth("DDZ: ");
			try {
				// The readout shows the raw value with three decimals, without the division by 10
				// used for DDX and DDY.
				PixelText.drawText(g, PixelText.formatFixedOrDash(this.ddzValues[0][lIndex], 3), lTextX,
						lTextY + AppConfig.fontHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
			} catch (Exception e) {
				// 数据不足时不显示数值
			}
		}
	}

	/**
	 * Dotted rows, one pixel every 3, at a quarter, half and three quarters of the price panel and
	 * halfway down the lower panel. They use the clip left by drawBackground.
	 */
	private void drawGridLines(Graphics g) {
		g.setColor(0xA00000);
		int[] lLineYs = { this.y + this.topOffset + this.priceHeight / 4,
				this.y + this.topOffset + this.priceHeight / 2,
				this.y + this.topOffset + this.priceHeight * 3 / 4,
				this.y + this.subTop + this.subHeight / 2 };
		for (int i = 0; i < lLineYs.length; i++) {
			int lLineY = lLineYs[i];
			for (int j = this.x + this.axisWidth + 1; j < this.x + this.width - 1; j += 3) {
				g.drawLine(j, lLineY, j, lLineY);
			}
		}
	}

	/**
	 * Must run before anything that calls priceToY or volumeToY, because it sets the visible range
	 * they scale against. It also draws the price and volume scales in the axis strip and the
	 * average label row at the top.
	 */
	private void drawAxisLabels(Graphics g) {

		{ // 左侧价格轴标签

			// 根据可见蜡烛范围计算最大/最小价
			maxPrice = Integer.MIN_VALUE;
			minPrice = Integer.MAX_VALUE;
			maxVolume = 0;
			for (int i = firstVisible; i < rows.length; i++) {
				if (rows[i][2] > maxPrice)
					maxPrice = rows[i][2];
				if (rows[i][3] < minPrice)
					minPrice = rows[i][3];
				if (volumes[i] > maxVolume)
					maxVolume = volumes[i];
			}
			// A range of at least 4 keeps flat prices from dividing by zero in priceToY. The floor
			// of 2 on maxVolume does the same for volumeToY.
			if (maxPrice - minPrice < 4)
				minPrice = maxPrice - 4;
			if (maxVolume < 2)
				maxVolume = 2;

			// Five labels step evenly from max to min; negative values are skipped. Example: max
			// 1200, min 1000 give 1200, 1150, 1100, 1050, 1000.
			for (int i = 0; i < 5; ++i) {
				int value = (maxPrice - (maxPrice - minPrice) * i / 4);
				if (value >= 0) {
					int lLabelY = topOffset + 2 + (priceHeight - (PixelText.glyphHeight) - 4) * i / 4;
					String lLabel = PixelText.formatDecimal(value, precision);
					g.setColor(0xFF0000);
					PixelText.drawText(g, lLabel, x + axisWidth - 3, y + lLabelY, Graphics.RIGHT | Graphics.TOP);
				}
			}
			g.setColor(0xFF0000);
			// Two volume labels, the maximum and half of it, at the top and middle of the lower
			// panel.
			for (int i = 0; i < 2; ++i) {
				int lVolumeY = subTop + 2 + (subHeight - PixelText.glyphHeight) * i / 2;
				PixelText.drawText(g, String.valueOf(maxVolume * (2 - i) / 2L), x + axisWidth - 3,
						y + lVolumeY, Graphics.RIGHT | Graphics.TOP);
			}
		}

		{
			// 均线标签行绘制：主图顶部 MA5/MA10/MA20/MA30
			int lWidth;
			// Labels show the selected row's averages, clamped to the newest row when the
			// selection points past the end.
			int lRow = this.maValues.length - 1;
			if (this.selectedIndex != -1 && (lRow = this.selectedIndex + this.firstVisible) > this.maValues.length - 1) {
				lRow = this.maValues.length - 1;
			}
			int lColumns = 4;
			StringBuffer lSb = new StringBuffer();
			// Estimates the row's width as 17 glyphs of fixed text plus the digits of the four raw
			// values. A row too wide for the widget, or one where the 30-row average is still 0,
			// shows only three columns.
			lWidth = (PixelText.glyphWidth) * (17 + String.valueOf(this.maValues[lRow][0]).length()
					+ String.valueOf(this.maValues[lRow][1]).length()
					+ String.valueOf(this.maValues[lRow][2]).length()
					+ String.valueOf(this.maValues[lRow][3]).length());
			if (lWidth > this.width) {
				lColumns = 3;
			} else if (this.maValues[lRow][3] == 0) {
				lColumns = 3;
			}
			lWidth = this.width / lColumns;
			for (int i = 0; i < lColumns; ++i) {
				lSb = new StringBuffer();
				lSb.append(new StringBuffer(String.valueOf(this.periods[i])).append(":").toString());
				g.setColor(NEUTRAL_TEXT); // 均线输出 时间段 行情文字颜色
				// Each column draws "period:" and then, right after the prefix's glyph width, the
				// formatted average in that average's line colour.
				PixelText.drawText(g, lSb.toString(), this.x + 2 + lWidth * i, this.y + 5,
						Graphics.LEFT | Graphics.TOP);
				int lPrefixWidth = (lSb.toString().length()) * (PixelText.glyphWidth);
				lSb = new StringBuffer();

				lSb.append(PixelText.formatDecimal(this.maValues[lRow][i], this.precision));
				g.setColor(this.maColors[i]);
				PixelText.drawText(g, lSb.toString(), this.x + 2 + lWidth * i + lPrefixWidth, this.y + 5,
						Graphics.LEFT | Graphics.TOP);
			}
		}

	}

	/**
	 * Without simplified, a date's decimal digits lose their first four and get a slash after the
	 * next two, so an eight-digit value shows as two digits, slash, two digits. This needs at
	 * least six digits. The first visible date is centred on the axis edge and the newest is
	 * right-aligned at the widget's edge.
	 */
	private void drawTimeAxis(Graphics g) {
		g.setClip(this.x, this.y, this.width, this.height);
		g.setColor(0xDDDDDD);
		String lStartTime = String.valueOf(rows[firstVisible][0]).substring(4);
		lStartTime = new StringBuffer(String.valueOf(lStartTime.substring(0, 2))).append("/")
				.append(lStartTime.substring(2)).toString();
		if (simplified) {
			lStartTime = Utils.formatTime(rows[firstVisible][0]);
		}
		PixelText.drawText(g, lStartTime, x + axisWidth, y + subTop + subHeight + 5, Graphics.HCENTER | Graphics.TOP);
		lStartTime = String.valueOf(rows[rows.length - 1][0]).substring(4);
		lStartTime = new StringBuffer(String.valueOf(lStartTime.substring(0, 2))).append("/")
				.append(lStartTime.substring(2)).toString();
		if (simplified) {
			lStartTime = Utils.formatTime(rows[rows.length - 1][0]);
		}
		PixelText.drawText(g, lStartTime, x + width - 2, y + subTop + subHeight + 5, Graphics.RIGHT | Graphics.TOP);
	}

	/**
	 * The range covers DIFF, DEA and half the stored histogram, starting from 0. Example: max 50,
	 * min -30, subHeight 80 give range 80 and the zero line at 80 - 30 = 50.
	 */
	private void drawMacd(Graphics g) {
		g.setClip(this.x + this.axisWidth, this.y + this.subTop, this.plotWidth, this.subHeight);

		this.maxDiff = (this.minDiff = 0);
		for (int i = this.firstVisible; i < this.diffs.length - 1; i++) {
			this.maxDiff = Math.max(
					Math.max(Math.max(this.diffs[i][2], this.diffs[i][3]), this.diffs[i][4] / 2),
					this.maxDiff);
			this.minDiff = Math.min(
					Math.min(Math.min(this.diffs[i][2], this.diffs[i][3]), this.diffs[i][4] / 2),
					this.minDiff);
		}
		int lRange = Math.max(1, Math.abs(this.maxDiff) + Math.abs(this.minDiff));
		int lZeroY = 0;
		lZeroY = this.minDiff < 0 ? this.subHeight - this.subHeight * Math.abs(this.minDiff) / lRange : this.subHeight;
		for (int i = this.firstVisible; i < this.diffs.length - 1; i++) {
			int lX1 = this.x + this.axisWidth + (i - this.firstVisible) * this.barSpacing + this.barCenterOffset;
			int lX2 = this.x + this.axisWidth + (i + 1 - this.firstVisible) * this.barSpacing + this.barCenterOffset;

			g.setColor(MACD_DIFF);
			g.drawLine(lX1, this.y + this.subTop + lZeroY - this.subHeight * this.diffs[i][2] / lRange, lX2,
					this.y + this.subTop + lZeroY - this.subHeight * this.diffs[(i + 1)][2] / lRange);

			g.setColor(MACD_DEA);
			g.drawLine(lX1, this.y + this.subTop + lZeroY - this.subHeight * this.diffs[i][3] / lRange, lX2,
					this.y + this.subTop + lZeroY - this.subHeight * this.diffs[(i + 1)][3] / lRange);

			int lBaseY = this.y + this.subTop + lZeroY;

			if (this.diffs[i][4] > 0)
				g.setColor(MACD_RED);
			else {
				g.setColor(MACD_GREEN);
			}
			// Histogram bars are vertical lines at each slot from the zero line, coloured by the
			// sign of the stored value.
			g.drawLine(lX1, lBaseY, lX1, lBaseY - this.subHeight * this.diffs[i][4] / lRange);
		}
		g.setClip(this.x, this.y + this.subTop, this.width - this.plotWidth - 2, this.subHeight);

		g.setColor(0);
		g.fillRect(this.x + 1, this.y + this.subTop, this.width - this.plotWidth - 1, this.subHeight);

		g.setColor(0xFFFF00);
		int lLabelY = this.y + this.subTop + 2;

		// Scale labels use precision 2, the same as the DIFF and DEA readout.
		PixelText.drawText(g, PixelText.formatOrDash(this.maxDiff, 2), this.x + this.axisWidth - 3, lLabelY,
				Graphics.RIGHT | Graphics.TOP);
		lLabelY = this.y + this.subTop + this.subHeight - 2;

		PixelText.drawText(g, PixelText.formatOrDash(this.minDiff, 2), this.x + this.axisWidth - 3, lLabelY,
				Graphics.RIGHT | Graphics.BOTTOM);
		lLabelY = this.y + this.subTop + this.subHeight / 2 - 2;
		PixelText.drawText(g, PixelText.formatOrDash((this.maxDiff + this.minDiff) / 2, 2), this.x + this.axisWidth - 3,
				lLabelY, Graphics.RIGHT | Graphics.VCENTER);

		if (this.selectedIndex != -1) {
			int lIndex = this.selectedIndex + this.firstVisible;

			int lTextY = this.y + this.subTop + this.subHeight + 2;

			int lTextX = this.x + this.axisWidth;

			g.setClip(this.x, lTextY, this.width, AppConfig.fontHeight);

			g.setColor(0);
			g.fillRect(this.x, lTextY, this.width, AppConfig.fontHeight);

			g.setColor(0xFFFF00);
			g.drawString("DIFF: ", lTextX, lTextY, Graphics.LEFT | Graphics.TOP);
			lTextX = lTextX + AppConfig.uiFont.stringWidth("DIFF: ");
			PixelText.drawText(g, PixelText.formatOrDash(this.diffs[lIndex][2], 2), lTextX,
					lTextY + AppConfig.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);
			lTextX = lTextX + (PixelText.glyphWidth) * 10;
			g.drawString("DEA: ", lTextX, lTextY, Graphics.LEFT | Graphics.TOP);
			lTextX = lTextX + AppConfig.uiFont.stringWidth("DEA: ");
			PixelText.drawText(g, PixelText.formatOrDash(this.diffs[lIndex][3], 2), lTextX,
					lTextY + AppConfig.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);
		}
	}

	/**
	 * Fixed 0..1000 scale, so the zero value sits on the panel's bottom edge and 1000 on its top.
	 * Only J is clamped to one pixel inside the edges; K and D rely on the clip.
	 */
	private void drawKdj(Graphics g) {
		g.setClip(this.x + this.axisWidth, this.y + this.subTop, this.plotWidth, this.subHeight);
		for (int i = this.firstVisible; i < this.kdjValues.length - 1; i++) {
			int lX1 = this.x + this.axisWidth + (i - this.firstVisible) * this.barSpacing + this.barCenterOffset;
			int lX2 = this.x + this.axisWidth + (i + 1 - this.firstVisible) * this.barSpacing + this.barCenterOffset;

			g.setColor(INDICATOR_K);
			g.drawLine(lX1,
					this.y + this.subTop + this.subHeight - this.subHeight * this.kdjValues[i][0] / 1000, lX2,
					this.y + this.subTop + this.subHeight - this.subHeight * this.kdjValues[(i + 1)][0] / 1000);

			g.setColor(INDICATOR_D);
			g.drawLine(lX1,
					this.y + this.subTop + this.subHeight - this.subHeight * this.kdjValues[i][1] / 1000, lX2,
					this.y + this.subTop + this.subHeight - this.subHeight * this.kdjValues[(i + 1)][1] / 1000);

			g.setColor(INDICATOR_J);
			int lY1 = this.y + this.subTop + this.subHeight - this.subHeight * this.kdjValues[i][2] / 1000;
			if (this.kdjValues[i][2] > 1000)
				lY1 = this.y + this.subTop + 1;
			else if (this.kdjValues[i][2] < 0) {
				lY1 = this.y + this.subTop + this.subHeight - 1;
			}
			int lY2 = this.y + this.subTop + this.subHeight - this.subHeight * this.kdjValues[(i + 1)][2] / 1000;
			if (this.kdjValues[(i + 1)][2] > 1000)
				lY2 = this.y + this.subTop + 1;
			else if (this.kdjValues[(i + 1)][2] < 0)
				lY2 = this.y + this.subTop + this.subHeight - 1;
			g.drawLine(lX1, lY1, lX2, lY2);
		}

		g.setClip(this.x, this.y + this.subTop, this.width - this.plotWidth - 2, this.subHeight);
		g.setColor(0);
		g.fillRect(this.x + 1, this.y + this.subTop, this.width - this.plotWidth - 1, this.subHeight);

		g.setColor(0xFFFF52);
		int lLabelY = this.y + this.subTop + 2;
		// The scale labels are the constants 1000, 0 and 500, not values computed from the data.
		PixelText.drawText(g, PixelText.formatOrDash(1000, 1), this.x + this.axisWidth - 3, lLabelY,
				Graphics.RIGHT | Graphics.TOP);
		lLabelY = this.y + this.subTop + this.subHeight - 2;
		PixelText.drawText(g, PixelText.formatDecimal(0, 1), this.x + this.axisWidth - 3, lLabelY,
				Graphics.RIGHT | Graphics.BOTTOM);
		lLabelY = this.y + this.subTop + this.subHeight / 2 - 2;
		PixelText.drawText(g, PixelText.formatOrDash(500, 1), this.x + this.axisWidth - 3, lLabelY,
				Graphics.RIGHT | Graphics.VCENTER);
		if (this.selectedIndex != -1) {
			int lIndex = this.selectedIndex + this.firstVisible;

			int lTextY = this.y + this.subTop + this.subHeight + 2;

			int lTextX = this.x + this.axisWidth;

			g.setClip(this.x, lTextY, this.width, AppConfig.fontHeight);

			g.setColor(0);
			g.fillRect(this.x, lTextY, this.width, AppConfig.fontHeight);

			g.setColor(0xCCCC41);
			g.drawString("K: ", lTextX, lTextY, Graphics.LEFT | Graphics.TOP);
			lTextX = lTextX + AppConfig.uiFont.stringWidth("K: ");
			PixelText.drawText(g, PixelText.formatOrDash(this.kdjValues[lIndex][0], 1), lTextX,
					lTextY + AppConfig.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);
			lTextX = lTextX + (PixelText.glyphWidth) * 7;
			g.drawString("D: ", lTextX, lTextY, Graphics.LEFT | Graphics.TOP);
			lTextX = lTextX + AppConfig.uiFont.stringWidth("D: ");
			PixelText.drawText(g, PixelText.formatOrDash(this.kdjValues[lIndex][1], 1), lTextX,
					lTextY + AppConfig.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);
			lTextX = lTextX + (PixelText.glyphWidth) * 7;
			g.drawString("J: ", lTextX, lTextY, Graphics.LEFT | Graphics.TOP);
			lTextX = lTextX + AppConfig.uiFont.stringWidth("J: ");
			PixelText.drawText(g, PixelText.formatOrDash(this.kdjValues[lIndex][2], 1), lTextX,
					lTextY + AppConfig.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);
		}
	}

	/**
	 * Same fixed 0..1000 layout as drawKdj, with the third series (24 changes) clamped like J.
	 */
	private void drawRsi(Graphics g) {
		g.setClip(this.x + this.axisWidth, this.y + this.subTop, this.plotWidth, this.subHeight);
		for (int i = this.firstVisible; i < this.rsiValues.length - 1; i++) {
			int lX1 = this.x + this.axisWidth + (i - this.firstVisible) * this.barSpacing + this.barCenterOffset;
			int lX2 = this.x + this.axisWidth + (i + 1 - this.firstVisible) * this.barSpacing + this.barCenterOffset;

			g.setColor(INDICATOR_K);
			g.drawLine(lX1,
					this.y + this.subTop + this.subHeight - this.subHeight * this.rsiValues[i][0] / 1000, lX2,
					this.y + this.subTop + this.subHeight - this.subHeight * this.rsiValues[(i + 1)][0] / 1000);

			g.setColor(INDICATOR_D);
			g.drawLine(lX1,
					this.y + this.subTop + this.subHeight - this.subHeight * this.rsiValues[i][1] / 1000, lX2,
					this.y + this.subTop + this.subHeight - this.subHeight * this.rsiValues[(i + 1)][1] / 1000);

			g.setColor(INDICATOR_J);
			int lY1 = this.y + this.subTop + this.subHeight - this.subHeight * this.rsiValues[i][2] / 1000;
			if (this.rsiValues[i][2] > 1000)
				lY1 = this.y + this.subTop + 1;
			else if (this.rsiValues[i][2] < 0) {
				lY1 = this.y + this.subTop + this.subHeight - 1;
			}
			int lY2 = this.y + this.subTop + this.subHeight - this.subHeight * this.rsiValues[(i + 1)][2] / 1000;
			if (this.rsiValues[(i + 1)][2] > 1000)
				lY2 = this.y + this.subTop + 1;
			else if (this.rsiValues[(i + 1)][2] < 0)
				lY2 = this.y + this.subTop + this.subHeight - 1;
			g.drawLine(lX1, lY1, lX2, lY2);
		}

		g.setClip(this.x, this.y + this.subTop, this.width - this.plotWidth - 2, this.subHeight);
		g.setColor(0);
		g.fillRect(this.x + 1, this.y + this.subTop, this.width - this.plotWidth - 1, this.subHeight);

		g.setColor(0xFFFF52);
		int lLabelY = this.y + this.subTop + 2;
		PixelText.drawText(g, PixelText.formatOrDash(1000, 1), this.x + this.axisWidth - 3, lLabelY,
				Graphics.RIGHT | Graphics.TOP);
		lLabelY = this.y + this.subTop + this.subHeight - 2;
		PixelText.drawText(g, PixelText.formatDecimal(0, 1), this.x + this.axisWidth - 3, lLabelY,
				Graphics.RIGHT | Graphics.BOTTOM);
		lLabelY = this.y + this.subTop + this.subHeight / 2 - 2;
		PixelText.drawText(g, PixelText.formatOrDash(500, 1), this.x + this.axisWidth - 3, lLabelY,
				Graphics.RIGHT | Graphics.VCENTER);

		if (this.selectedIndex != -1) {
			int lIndex = this.selectedIndex + this.firstVisible;
			int lTextY = this.y + this.subTop + this.subHeight + 2;
			// The readout is laid out from the right: the widget width minus three label widths
			// and 15 glyphs.
			int lTextX = this.width - AppConfig.uiFont.stringWidth("RSI1: ") * 3 - (PixelText.glyphWidth) * 15;
			g.setClip(this.x, lTextY, this.width, AppConfig.fontHeight);
			g.setColor(0);
			g.fillRect(this.x, lTextY, this.width, AppConfig.fontHeight);
			g.setColor(0xCCCC41);
			g.drawString("RSI1: ", lTextX, lTextY, Graphics.LEFT | Graphics.TOP);
			lTextX = lTextX + AppConfig.uiFont.stringWidth("RSI1: ");
			PixelText.drawText(g, PixelText.formatOrDash(this.rsiValues[lIndex][0], 1), lTextX,
					lTextY + AppConfig.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);
			lTextX = lTextX + (PixelText.glyphWidth) * 5;
			g.drawString("RSI2: ", lTextX, lTextY, Graphics.LEFT | Graphics.TOP);
			lTextX = lTextX + AppConfig.uiFont.stringWidth("RSI2: ");
			PixelText.drawText(g, PixelText.formatOrDash(this.rsiValues[lIndex][1], 1), lTextX,
					lTextY + AppConfig.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);
			lTextX = lTextX + (PixelText.glyphWidth) * 5;
			g.drawString("RSI3: ", lTextX, lTextY, Graphics.LEFT | Graphics.TOP);
			lTextX = lTextX + AppConfig.uiFont.stringWidth("RSI3: ");
			PixelText.drawText(g, PixelText.formatOrDash(this.rsiValues[lIndex][2], 1), lTextX,
					lTextY + AppConfig.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);
		}
	}

	/**
	 * Same zero-line scaling as drawMacd, applied to all three BIAS series; the range starts from
	 * 0 and covers the visible rows.
	 */
	private void drawBias(Graphics g) {
		g.setClip(this.x + this.axisWidth, this.y + this.subTop, this.plotWidth, this.subHeight);

		this.maxBias = (this.minBias = 0);
		for (int i = this.firstVisible; i < this.biasValues.length - 1; i++) {
			this.maxBias = Math.max(
					Math.max(Math.max(this.biasValues[i][0], this.biasValues[i][1]), this.biasValues[i][2]),
					this.maxBias);
			this.minBias = Math.min(
					Math.min(Math.min(this.biasValues[i][0], this.biasValues[i][1]), this.biasValues[i][2]),
					this.minBias);
		}
		int lRange = Math.max(1, Math.abs(this.maxBias) + Math.abs(this.minBias));
		int lZeroY = 0;
		lZeroY = this.minBias < 0 ? this.subHeight - this.subHeight * Math.abs(this.minBias) / lRange : this.subHeight;
		for (int i = this.firstVisible; i < this.biasValues.length - 1; i++) {
			int lX1 = this.x + this.axisWidth + (i - this.firstVisible) * this.barSpacing + this.barCenterOffset;
			int lX2 = this.x + this.axisWidth + (i + 1 - this.firstVisible) * this.barSpacing + this.barCenterOffset;

			g.setColor(INDICATOR_K);
			g.drawLine(lX1, this.y + this.subTop + lZeroY - this.subHeight * this.biasValues[i][0] / lRange, lX2,
					this.y + this.subTop + lZeroY - this.subHeight * this.biasValues[(i + 1)][0] / lRange);

			g.setColor(INDICATOR_D);
			g.drawLine(lX1, this.y + this.subTop + lZeroY - this.subHeight * this.biasValues[i][1] / lRange, lX2,
					this.y + this.subTop + lZeroY - this.subHeight * this.biasValues[(i + 1)][1] / lRange);

			g.setColor(INDICATOR_J);
			g.drawLine(lX1, this.y + this.subTop + lZeroY - this.subHeight * this.biasValues[i][2] / lRange, lX2,
					this.y + this.subTop + lZeroY - this.subHeight * this.biasValues[(i + 1)][2] / lRange);
		}

		g.setClip(this.x, this.y + this.subTop, this.width - this.plotWidth - 2, this.subHeight);

		g.setColor(0);
		g.fillRect(this.x + 1, this.y + this.subTop, this.width - this.plotWidth - 1, this.subHeight);

		g.setColor(0xFFFF52);
		int lLabelY = this.y + this.subTop + 2;
		PixelText.drawText(g, PixelText.formatOrDash(this.maxBias, 1), this.x + this.axisWidth - 3, lLabelY,
				Graphics.RIGHT | Graphics.TOP);
		lLabelY = this.y + this.subTop + this.subHeight - 2;
		PixelText.drawText(g, PixelText.formatOrDash(this.minBias, 1), this.x + this.axisWidth - 3, lLabelY,
				Graphics.RIGHT | Graphics.BOTTOM);
		lLabelY = this.y + this.subTop + this.subHeight / 2 - 2;
		PixelText.drawText(g, PixelText.formatOrDash((this.maxBias + this.minBias) / 2, 1), this.x + this.axisWidth - 3,
				lLabelY, Graphics.RIGHT | Graphics.VCENTER);

		if (this.selectedIndex != -1) {
			int lIndex = this.selectedIndex + this.firstVisible;

			int lTextY = this.y + this.subTop + this.subHeight + 2;

			int lTextX = this.width - AppConfig.uiFont.stringWidth("BIAS1: ") * 3 - (PixelText.glyphWidth) * 15;

			g.setClip(this.x, lTextY, this.width, AppConfig.fontHeight);

			g.setColor(0);
			g.fillRect(this.x, lTextY, this.width, AppConfig.fontHeight);

			g.setColor(0xCCCC41);
			g.drawString("BIAS1: ", lTextX, lTextY, Graphics.LEFT | Graphics.TOP);
			lTextX = lTextX + AppConfig.uiFont.stringWidth("BIAS1: ");
			PixelText.drawText(g, PixelText.formatOrDash(this.biasValues[lIndex][0], 1), lTextX,
					lTextY + AppConfig.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);
			lTextX = lTextX + (PixelText.glyphWidth) * 5;
			g.drawString("BIAS2: ", lTextX, lTextY, Graphics.LEFT | Graphics.TOP);
			lTextX = lTextX + AppConfig.uiFont.stringWidth("BIAS2: ");
			PixelText.drawText(g, PixelText.formatOrDash(this.biasValues[lIndex][1], 1), lTextX,
					lTextY + AppConfig.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);
			lTextX = lTextX + (PixelText.glyphWidth) * 5;
			g.drawString("BIAS3: ", lTextX, lTextY, Graphics.LEFT | Graphics.TOP);
			lTextX = lTextX + AppConfig.uiFont.stringWidth("BIAS3: ");
			PixelText.drawText(g, PixelText.formatOrDash(this.biasValues[lIndex][2], 1), lTextX,
					lTextY + AppConfig.fontHeight / 2, Graphics.LEFT | Graphics.VCENTER);
		}
	}

	/**
	 * Draws a nine-row box only while a bar is selected: time, open, high, low, close, volume,
	 * amount, change and turnover. Each row holds a label on the left and a right-aligned value.
	 */
	private void drawInfoBox(Graphics g) {
		String[] labels = { "时", "开", "高", "低", "收", "量", "额", "幅", "换" };
		String[] values = new String[labels.length];
		int[] valueColors = new int[labels.length];
		if (this.selectedIndex != -1) {
			int lIndex = this.selectedIndex + this.firstVisible;
			if (lIndex > this.maValues.length - 1) {
				lIndex = this.maValues.length - 1;
			}
			// Without simplified, the time is the date's decimal form minus its first two digits.
			values[0] = String.valueOf(this.rows[lIndex][0]);
			values[0] = values[0].substring(2, values[0].length());
			if (this.simplified) {
				values[0] = this.timeLabels[lIndex];
			}
			values[1] = PixelText.formatOrDash(this.rows[lIndex][1], this.precision);
			values[2] = PixelText.formatOrDash(this.rows[lIndex][2], this.precision);
			values[3] = PixelText.formatOrDash(this.rows[lIndex][3], this.precision);
			values[4] = PixelText.formatOrDash(this.rows[lIndex][4], this.precision);
			values[5] = String.valueOf(this.volumes[lIndex]);
			// Column 6 is shown with six zeros appended as text.
			values[6] = new StringBuffer(String.valueOf(this.rows[lIndex][6]))
					.append("000000").toString();
			valueColors[0] = INFO_LABEL;
			// Price colours compare against the previous close through pickColor.
			valueColors[1] = pickColor(lIndex, 1);
			valueColors[2] = pickColor(lIndex, 2);
			valueColors[3] = pickColor(lIndex, 3);
			valueColors[4] = pickColor(lIndex, 4);
			valueColors[5] = VOLUME;
			valueColors[6] = 0xFFFF;
			// Change against the previous close; the first row has none and shows an empty string.
			if (lIndex > 0) {
				values[7] = PixelText.formatPercent(this.rows[lIndex][4], this.rows[lIndex - 1][4]);
				valueColors[7] = PixelText.diffColor(this.rows[lIndex][4], this.rows[lIndex - 1][4]);
			} else {
				values[7] = "";
				valueColors[7] = 0;
			}
			if (this.floatShares != 0) {
				values[8] = PixelText.formatPercent((int) this.volumes[lIndex] + this.floatShares,
						this.floatShares);
				valueColors[8] = NULL_TEXT;
			} else {
				values[8] = "-";
				valueColors[8] = 0xFFFFFF;
			}
			int lCharUnits = 7;
			if (this.simplified) {
				lCharUnits = 11;
			}
			int lBoxY = this.topOffset;
			int lRowHeight = AppConfig.fontHeight;
			int lBoxHeight = lRowHeight * labels.length + 4;
			int lBoxWidth = (PixelText.glyphWidth) * lCharUnits + AppConfig.cjkCharWidth + 6;
			// If the selected slot lies past half the plot width (counting the widget's x), the
			// box goes at the axis edge; otherwise it goes at the right edge, keeping it on the
			// half opposite the bar.
			int lBoxX = this.x + lBoxWidth + this.selectedIndex * this.barSpacing + this.barCenterOffset;
			int lOffsetX = lBoxX > lBoxWidth + this.plotWidth / 2 ? this.axisWidth : this.width - lBoxWidth;

			g.setClip(this.x + lOffsetX, this.y + lBoxY - 1, lBoxWidth, lBoxHeight + 2);
			g.setColor(0x404040);
			g.fillRect(this.x + 1 + lOffsetX, this.y + lBoxY, lBoxWidth - 2, lBoxHeight + 1);

			g.setColor(0xA0A0A0);
			g.drawRect(this.x + lOffsetX, this.y + lBoxY - 1, lBoxWidth - 1, lBoxHeight + 1);
			lBoxY += 2;

			for (int i = 0; i < labels.length; i++) {
				// Volume and amount can be long, so values of 7 to 9 characters and of 10 or more
				// are shortened by formatUnits, with different tiles drawn beside them. Shorter
				// values print as is.
				if (i == 5 || i == 6) {

					g.setColor(INFO_LABEL);
					g.drawString(labels[i], lOffsetX + 2, this.y + lBoxY, Graphics.LEFT | Graphics.TOP);
					g.setColor(valueColors[i]);

					if (values[i].length() < 7) {
						PixelText.drawText(g, values[i], lBoxWidth + lOffsetX - 2,
								this.y + lBoxY + (lRowHeight - (PixelText.glyphHeight)) / 2,
								Graphics.RIGHT | Graphics.TOP);
					} else if (values[i].length() < 10) {
						Utils.drawTile(g, lBoxWidth + lOffsetX - 2 + 3 - AppConfig.tileWidth,
								this.y + lBoxY + (lRowHeight - (PixelText.glyphHeight)) / 2 - 2, 3, 13, 1);
						PixelText.drawText(g, formatUnits(values[i]),
								lBoxWidth + lOffsetX - 2 - AppConfig.tileWidth + 3,
								this.y + lBoxY + (lRowHeight - (PixelText.glyphHeight)) / 2,
								Graphics.RIGHT | Graphics.TOP);
					} else {
						Utils.drawTile(g, lBoxWidth + lOffsetX - 2 + 3 - AppConfig.tileWidth,
								this.y + lBoxY + (lRowHeight - (PixelText.glyphHeight)) / 2 - 2, 3, 14, 1);
						PixelText.drawText(g, formatUnits(values[i]),
								lBoxWidth + lOffsetX - 2 - AppConfig.tileWidth + 3,
								this.y + lBoxY + (lRowHeight - (PixelText.glyphHeight)) / 2,
								Graphics.RIGHT | Graphics.TOP);
					}
					lBoxY += lRowHeight;

				} else {

					g.setColor(INFO_LABEL);
					g.drawString(labels[i], lOffsetX + 2, this.y + lBoxY, Graphics.LEFT | Graphics.TOP);
					g.setColor(valueColors[i]);
					PixelText.drawText(g, values[i], lBoxWidth + lOffsetX - 2,
							this.y + lBoxY + (lRowHeight - (PixelText.glyphHeight)) / 2,
							Graphics.RIGHT | Graphics.TOP);
					lBoxY += lRowHeight;

				}
			}
		}
	}

	// 把数字串缩写为万（不足10位）或亿（10位以上）单位的4位小数形式
	private static String formatUnits(String aText) {
		// Puts a decimal point four digits from the end for fewer than 10 characters, or eight
		// digits from the end otherwise, keeps the first five characters, and drops a point left
		// at the end. Example: "12345678" becomes "1234.5678", then "1234.", then "1234";
		// "1234567" becomes "123.4".
		StringBuffer lBuffer;
		aText = aText.trim();
		int k = aText.length();
		if (k < 10) {
			StringBuffer lSplit = new StringBuffer();
			lSplit.append(aText.substring(0, k - 4)).append(".").append(aText.substring(k - 4, k));
			aText = lSplit.toString();

			lBuffer = new StringBuffer();
			lBuffer.append(aText.substring(0, 5));
			aText = lBuffer.toString();
			if (aText.charAt(4) == '.') {
				lBuffer = new StringBuffer();
				lBuffer.append(aText.substring(0, 4));
			}

			else if (aText.charAt(4) == '0') {
				// A '0' is a digit of the value and stays as it is.
				lBuffer = new StringBuffer();
				lBuffer.append(aText);
			}
			return lBuffer.toString();
		}
		lBuffer = new StringBuffer();
		lBuffer.append(aText.substring(0, k - 8)).append(".").append(aText.substring(k - 8, k));
		aText = lBuffer.toString();

		lBuffer = new StringBuffer();
		lBuffer.append(aText.substring(0, 5));
		aText = lBuffer.toString();
		if (aText.charAt(4) == '.') {
			lBuffer = new StringBuffer();
			lBuffer.append(aText.substring(0, 4));
		} else if (aText.charAt(4) == '0') {
			lBuffer = new StringBuffer();
			lBuffer.append(aText);
		}
		return lBuffer.toString();
	}

	/**
	 * Compares a row's price column with the previous row's close; the first row has none, so it
	 * compares with its own open.
	 */
	private int pickColor(int aIndex, int aColumn) {
		if (aIndex == 0) {
			return PixelText.diffColor(this.rows[aIndex][aColumn], this.rows[aIndex][1]);
		}
		return PixelText.diffColor(this.rows[aIndex][aColumn], this.rows[aIndex - 1][4]);
	}

	/**
	 * Maps an offset above minPrice into the price panel, top row for the full range. Example:
	 * topOffset 15, priceHeight 101: offset 0 gives 115, and an offset equal to the range gives
	 * 15. drawAxisLabels keeps the range at least 4.
	 */
	private int priceToY(int aValue, int aRange) {
		return this.topOffset + this.priceHeight - 1 - aValue * (this.priceHeight - 1) / aRange;
	}

	/**
	 * Long arithmetic keeps the volume-times-height product from overflowing. Example: subHeight
	 * 41, max 2000, value 1000 give subTop + 40 - 20.
	 */
	private int volumeToY(long aValue, long aRange) {
		return this.subTop + this.subHeight - 1 - (int) (aValue * (this.subHeight - 1) / aRange);
	}

	public final void releaseImages() {
	}

	/**
	 * Clamps a requested slot to the visible bars. Example: 100 rows and 37 slots give lFirstLimit
	 * 63 and slots 0..36. -2 wraps to slot 36, 37 clears the selection, and anything outside
	 * -2..37 or a widget under 160 pixels wide is ignored.
	 */
	private void selectBar(int aIndex) {

		if (rows == null || rows.length == 0) {
			return;
		}
		int lVisible = plotWidth / barSpacing;
		int lFirstLimit = Math.max(0, rows.length - lVisible);

		if (this.width < 160 || aIndex < -2 || aIndex > rows.length - lFirstLimit) {
			return;
		}

		if (aIndex == -2) {
			aIndex = rows.length - lFirstLimit - 1;
		} else if (aIndex == rows.length - lFirstLimit) {
			aIndex = -1;
		}
		selectedIndex = aIndex;
	}

	/**
	 * Bars that fit at the narrowest spacing of 2, plus periods[1]-1 rows so the 10-row average is
	 * defined from the first bar. Example: plotWidth 150 gives 75 + 9 = 84.
	 */
	public final int getRequestCount() {
		return plotWidth / 2 + periods[1] - 1;
	}

	/**
	 * Only rows and the selection are cleared; paint and the input handlers test rows alone, so
	 * the other arrays are simply not read until new data arrives.
	 */
	public final void clearData() {
		rows = null;
		selectedIndex = -1;
	}

	/**
	 * Only the first pressed key in the order 2, 3, 0, 1, 5, 6, 4 is acted on. Left from slot 0
	 * clears the selection, and left from no selection reaches -2, which selectBar turns into the
	 * last slot.
	 */
	public final void handleKeys(boolean[] aKeyState) {
		if (rows == null) {
			return;
		}
		if (aKeyState[2]) {
			selectBar(selectedIndex - 1);
			return;
		}
		if (aKeyState[3]) {
			selectBar(selectedIndex + 1);
			return;
		}
		// Zooming in clears the selection, widens bars up to 8 pixels and re-pins the view to the
		// newest rows.
		if (aKeyState[0]) {
			selectedIndex = -1;
			if (barSpacing < 7) {
				barSpacing += 2;
			}
			updateLayout();
			return;
		}
		if (aKeyState[1]) {
			int lPrevLen = rows.length;
			selectedIndex = -1;
			if (barSpacing > 3) {
				barSpacing -= 2;
			}
			// Zoom out only relays out when the stored rows fill the narrower view plus
			// periods[1]-1. Example: plotWidth 150 at spacing 2 needs 75 + 9 = 84 rows.
			if (lPrevLen >= plotWidth / barSpacing + periods[1] - 1) {
				updateLayout();
			}
			return;
		}
		if (aKeyState[5]) {
			listener.handleEvent(new Message(commandBase + 7, 0, this));
			return;
		}
		if (aKeyState[6]) {
			listener.handleEvent(new Message(commandBase + 8, 0, this));
			return;
		}
		if (aKeyState[4]) {
			listener.handleEvent(new Message(commandBase + 6, 0, this));
			return;
		}
	}

	/**
	 * Held keys move two slots. From no selection, -1 - 2 = -3 is rejected by selectBar, while -1
	 * + 2 selects slot 1.
	 */
	public final void onKeysHeld(boolean[] aKeyState) {
		if (aKeyState[2]) {
			selectBar(selectedIndex - 2);
		} else if (aKeyState[3]) {
			selectBar(selectedIndex + 2);
		}
	}

	public final void onTap(int aTapX, int aTapY) {
		// A second tap inside the plot within 1000 ms sends the commandBase + 6 message and
		// returns without updating lastClickTime.
		if (plotArea.contains(aTapX, aTapY) && System.currentTimeMillis() - lastClickTime < 1001) {
			listener.handleEvent(new Message(commandBase + 6, 0, this));
			return;
		}
		lastClickTime = System.currentTimeMillis();
		if (plotArea.contains(aTapX, aTapY)) {
			// The slot comes from the tap's distance past the axis width, divided by barSpacing;
			// taps outside the plot clear the selection through selectBar(-1).
			selectBar((aTapX - axisWidth) / barSpacing);
		} else {
			selectBar(-1);
		}
	}

	public final void onDrag(int aDragX, int aDragY) {
		// Dragging selects slots the same way as a single tap, with no double-tap check.
		if (plotArea.contains(aDragX, aDragY)) {
			selectBar((aDragX - axisWidth) / barSpacing);
		} else {
			selectBar(-1);
		}
	}

	/**
	 * Returns the stored array itself, so callers see and can change the chart's data.
	 */
	public final int[][] getDdxValues() {
		return ddxValues;
	}

	public final int[][] getDdyValues() {
		return ddyValues;
	}

	public final int[][] getDdzValues() {
		return ddzValues;
	}

	/**
	 * Splits the height into a header of one glyph row plus 8, a price panel of two thirds of what
	 * remains after the header and footer, and a lower panel below it. Example: height 200, glyph
	 * height 7, font height 16 give topOffset 15, priceHeight 109, subTop 125 and subHeight 54.
	 */
	public StockChart(int aCommandBase, Rect aBounds) {
		super(aBounds);
		commandBase = 1000;
		axisWidth = (PixelText.glyphWidth) * 9 + 3;
		plotWidth = width - axisWidth - 1;
		topOffset = PixelText.glyphHeight + 8;
		priceHeight = (height - topOffset - AppConfig.fontHeight - 5) * 2 / 3;
		subTop = topOffset + priceHeight + 1;
		subHeight = height - subTop - AppConfig.fontHeight - 5;
		plotArea = new Rect(x + axisWidth, y + topOffset, plotWidth,
				subTop + subHeight - topOffset);
		mode = 0;
		simplified = false;
		// No rows exist yet, so this only sets the slot count and centre offset.
		updateLayout();
	}
}
