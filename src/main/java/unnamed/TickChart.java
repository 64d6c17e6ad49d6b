/*
 * Keeps an intraday chart of up to 241 time slots and paints it as price and average-price lines
 * over volume bars, with an optional sub-chart of delta, volume or range values in layout modes 2
 * and 3. loadRecords parses a header and a batch of rows, places the batch at slot 0 or over the
 * last stored row with the same time, and records that slot in insertOffset. loadDeltas,
 * loadVolumes and loadRanges place their batches at that same insertOffset, so each should follow
 * the loadRecords call for its batch. paint draws with drawPriceAxis first, because it sets the
 * scale fields that drawSeries then divides by. Keys, page commands, taps and drags all move the
 * cursor through selectRow, and taps can also send messages to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Intraday chart widget. Renders the price and average-price lines with volume bars,
 * an optional sub-chart (delta / volume / range series), grid lines and a selection cursor.
 */
public final class TickChart extends BaseWidget {
    // Column definitions
    private String[] labels = {
            "\u65f6\u95f4", "\u73b0\u4ef7", "\u6da8\u5e45", "\u5747\u4ef7", "\u73b0\u91cf",
    };
    
    // Presentation
    private String[] columnValues = { "", "", "", "", "" };
    /**
     * Text colours for the popup's five values, kept in step with columnValues and labels and
     * refilled on each paint that has a selected row.
     */
    private int[] columnColors = new int[5];
    
    // Data
    private int[][] rows = new int[241][];
    /**
     * Stays null until the first loadDeltas call; each slot holds the raw sample in column 0 and
     * its difference from the previous slot in column 1.
     */
    private int[][] deltaSeries = null;
    /**
     * Reference price from the payload: the price scale is centred on it, it fills empty price
     * slots in fillGaps, and text colours compare against it.
     */
    private int basePrice;
    private int totalVolume;
    private byte decimalScale;
    /**
     * The three scale fields below are recomputed by drawPriceAxis on every paint and hold no
     * meaning before the first paint with rows.
     */
    private int maxValue = 0;
    private int minValue = 0;
    private int maxVolume = 0;
    /**
     * Gates both the corner icon in drawMarks and the info-area tap in onTap.
     */
    private boolean markersShown;
    /**
     * Tap and drag region, rebuilt by computeLayout from the current mode and bounds.
     */
    private Rect plotArea;
    private int position = 0;
    private int[][] rangeSeries = null;
    /**
     * Running volume totals per slot; fillGaps turns the difference between neighbouring slots
     * into each row's per-slot volume.
     */
    private int[] cumulativeVolumes = new int[241];
    private int[] volumeSeries = null;
    /**
     * Both volume extremes start at 0 and only widen, so the volume scale always includes zero.
     */
    private int volumeMax = 0;
    private int volumeMin = 0;
    /**
     * rangeMax starts at 0 and only grows, while rangeMin is seeded from the first pair ever
     * loaded.
     */
    private int rangeMax = 0;
    private int rangeMin = 0;
    
    // Layout
    private int layoutMode = 1;
    /**
     * Picks the sub-chart series in modes 2 and 3: 0 draws deltas, 1 volumes and 2 ranges, as the
     * switches in drawSeries and drawSubChart use it.
     */
    private int seriesType = 1;
    /**
     * chartLeft, topOffset and lowerTop are offsets from the widget's x or y, while subTop already
     * includes y, so sub-chart rows are drawn without adding y.
     */
    private int chartLeft;
    private int chartWidth;
    private int messageBase;
    private int topOffset;
    private int upperHeight;
    private int lowerTop;
    private int lowerHeight;
    private int subTop;
    private int subHeight;
    
    
    private int rowCount = 0;      // number of rows loaded so far
    private int selectedIndex = -1; // -1 when the cursor is hidden
    /**
     * Slot where the most recent non-first loadRecords batch was written; the first batch returns
     * before setting it, so it stays at its old value then, 0 at the start.
     */
    private int insertOffset = 0;
    /**
     * Fixed 50 by 50 box at the chart's top-left; a tap inside it while markers are shown sends
     * messageBase + 9.
     */
    private Rect infoArea;
    /**
     * Starts true and is only ever set to false, once slot 121 holds a row in modes 1 or 3; axis
     * labels then move from the right edge to the left edge.
     */
    private boolean wideLabels = true;
    /**
     * Time of the last tap that was not treated as a double tap; onTap compares against it.
     */
    private long lastTouchTime = 0L;
    // Delta series extremes
    private int maxDelta = 0;
    private int minDelta = 0;

    public TickChart(int id, Rect rect) {
        super(rect);
        // Listener messages carry messageBase plus an offset: 6 for a double tap on the chart and
        // 9 for a tap on the info area.
        messageBase = 1000;
        // Relies on super(rect) having set width and height, which every geometry formula reads.
        computeLayout();
    }

    /** Recomputes the upper/lower/sub area geometry from the current layout mode and bounds. */
    private void computeLayout() {

        // Modes 0 and 2 reserve a left margin for the axis labels; modes 2 and 3 add a sub-chart.
        switch (layoutMode) {
        case 0:
        case 2:
        	// Nine glyph widths are reserved on the left for the axis labels and the cursor popup.
        	chartLeft = PixelText.glyphWidth *9;
        	chartWidth = width - chartLeft - 1;
            topOffset = PixelText.glyphHeight + 8;
            if (layoutMode == 0) {
                // The price area takes two thirds of what is left below the header. Example:
                // height 200 and topOffset 20 give upperHeight 350 / 3 = 116, lowerTop 137 and
                // lowerHeight 62.
                upperHeight = (((height - topOffset - 5) << 1) / 3);
                lowerTop = topOffset + upperHeight + 1;
                lowerHeight = (height - lowerTop - 1);
                
                // Covers both the price and the volume areas: height lowerTop + lowerHeight -
                // topOffset, 179 in the example above.
                plotArea = new Rect(x + chartLeft,y+topOffset, chartWidth,lowerTop+lowerHeight-topOffset);
            }else
            {
                // With a sub-chart, the price area takes half the space plus 2, and the volume
                // area gets half of that. Example: height 200 and topOffset 20 give 89, lowerTop
                // 110 and lowerHeight 44.
                upperHeight = (height - topOffset - 5)/2 + 2;
                lowerTop = topOffset + upperHeight + 1;
                lowerHeight = upperHeight / 2;
                // The sub-chart starts below the volume area and one tile row of legend; subTop is
                // absolute because y is added here.
                subTop = y+topOffset + upperHeight + lowerHeight + 1 + AppConfig.tileHeight;
                subHeight = height - lowerTop - lowerHeight - AppConfig.tileHeight;
                // plotArea height is subTop + subHeight - topOffset, and subTop already includes
                // y, so this height also contains y.
                plotArea = new Rect(x + chartLeft,y+topOffset, chartWidth,subTop + subHeight - topOffset);
            }
            break;
        case 1:
        case 3:
        	
        	// No margin is reserved in modes 1 and 3; drawPriceAxis draws the labels inside the
        	// plot instead.
        	chartLeft = 2;
        	chartWidth = width - chartLeft - 1;
            topOffset = PixelText.glyphHeight + 8;
        	if (layoutMode == 1)
            {
                // Same two-thirds split as mode 0, with the plot starting 2 pixels from the left
                // edge.
                upperHeight = (((height - topOffset - 5)<<1)/3);
                lowerTop = topOffset + upperHeight + 1;
                lowerHeight = (height - lowerTop - 1) ;
            	plotArea = new Rect(x + chartLeft,y+topOffset, chartWidth,lowerTop + lowerHeight-topOffset);
            }else
            {
                // Same half split and sub-chart placement as mode 2.
                upperHeight = (height - topOffset - 5)/2 + 2;
                lowerTop = topOffset + upperHeight + 1;
                lowerHeight = upperHeight / 2;
                subTop = y+topOffset + upperHeight + lowerHeight + 1 + AppConfig.tileHeight;
                subHeight = height - lowerTop - lowerHeight - AppConfig.tileHeight;
                plotArea = new Rect(x + chartLeft,y+topOffset, chartWidth,subTop + subHeight - topOffset);
            }
            
           
           
            break;
        }
        // Rebuilt for every mode; a mode outside 0-3 matches no case and leaves all other geometry
        // from the previous call as it was.
        infoArea = new Rect(x + chartLeft, y + topOffset,50,50);
       
       
    }

    @Override
    public final void setBounds(Rect newBounds) {
        super.setBounds(newBounds);
        // Geometry depends on width and height, so it must be rebuilt after every bounds change.
        computeLayout();
    }

    /** Sets the layout mode and recomputes geometry. */
    public final void setLayoutMode(int mode) {
        layoutMode = mode;
        computeLayout();
    }

    /** Sets which sub-panel series to draw (delta / volume / range). */
    public final void setSeriesType(int t) {
        // Takes effect on the next paint and only matters in layout modes 2 and 3.
        seriesType = t;
    }

    /**
     * Loads a batch of tick rows. The layout is:
     * <pre>
     *   int32  base price
     *   int32  value shown at the right of the header
     *   int32  (skipped)
     *   byte   show-markers flag (non-zero to show)
     *   byte   (skipped)
     *   int32  position (sent back in the next 2201 request)
     *   uint16 row count
     *   then for each row: int32 time, int32 price, int32 cumulative volume, int32 average price
     * </pre>
     */
    public final void loadRecords(byte[] data, byte decimalScale) {
        DataReader reader = new DataReader(data);
        int firstTime = 0;

        this.decimalScale = decimalScale;
        basePrice = reader.readInt();
        totalVolume = reader.readInt();
        // The header fields are read in wire order, so the skipped int and byte must still be
        // consumed to keep the reader aligned.
        reader.readInt();
        markersShown = reader.readByte() != 0;
        reader.readByte();
        position = reader.readInt();
        // The position is kept here and also published to the shared AppConfig.intradayPosition.
        AppConfig.intradayPosition = position;

        // Each row is stored as [time, price, average price, volume]; the wire gives cumulative
        // volume before the average, hence the swapped indices below.
        int[][] rowsBatch = new int[reader.readUnsignedShort()][4];
        int j1;
        for (j1 = 0; j1 < rowsBatch.length; j1++) {
            rowsBatch[j1][0] = reader.readInt(); // time
            rowsBatch[j1][1] = reader.readInt(); // price
            rowsBatch[j1][3] = reader.readInt(); // cumulative volume
            rowsBatch[j1][2] = reader.readInt(); // average price

            // A first batch's cumulative volumes go to slots 0 on. When rows are already stored,
            // they go below to the slots the time search places the rows in. Slots at 241 or
            // beyond are dropped.
            if (this.rowCount == 0 && j1 < cumulativeVolumes.length) {
            	cumulativeVolumes[j1] = rowsBatch[j1][3];
            }
        }
        int batchCount = rowsBatch.length;

        // An empty batch still updates the header fields read above but changes no rows.
        if (batchCount > 0) {
            if (this.rowCount == 0) {
                // At most 241 rows are kept; extra rows in a first batch are dropped.
                batchCount = Math.min(batchCount, this.rows.length);
            	System.arraycopy(rowsBatch, 0, this.rows, 0, batchCount);
                this.rowCount = batchCount;
                // Gaps must be filled and per-slot volumes derived before any paint reads the
                // rows.
                fillGaps();
                return;
            }

            // Overwrite from the last row whose time matches the first new row
            firstTime = rowsBatch[0][0];
            // insertOffset defaults to rowCount, so a batch whose first time matches no stored row
            // is appended. Example: rowCount 10 with rows[9][0] equal to the new first time gives
            // insertOffset 9, and a batch of 3 rows replaces slot 9 and fills 10 and 11.
            for (insertOffset = this.rowCount, j1 = this.rowCount - 1; j1 >= 0; j1--) {
                if (this.rows[j1][0] != firstTime) {
                    continue;
                }

                insertOffset = j1;
                break;
            }

            // Rows past slot 240 are dropped.
            batchCount = Math.min(batchCount, this.rows.length - insertOffset);
            System.arraycopy(rowsBatch, 0, this.rows, insertOffset, batchCount);
            for (j1 = 0; j1 < batchCount; j1++) {
                cumulativeVolumes[insertOffset + j1] = rowsBatch[j1][3];
            }
            // rowCount becomes the end of the new batch, so it can fall below its old value while
            // later slots keep their old rows.
            this.rowCount = insertOffset + batchCount;
            fillGaps();
        }
    }

    /** Loads samples for the delta sub-chart. */
    public final void loadDeltas(byte[] data) {
        DataReader reader = new DataReader(data);
        // Only column 0 is read from the payload, as signed 16-bit values; column 1 is computed
        // below.
        int[][] samplesBatch = new int[reader.readUnsignedShort()][2];
        for (int j = 0; j < samplesBatch.length; j++) {
            samplesBatch[j][0] = reader.readSignedShort();
        }

        int slen;
        int start = 0;
        if ((slen = samplesBatch.length) > 0) {
            // The first batch is placed at slot 0; later batches go to the insertOffset left by
            // the latest loadRecords call.
            if (deltaSeries == null) {
                deltaSeries = new int[241][2];
                System.arraycopy(samplesBatch, 0, deltaSeries, 0, Math.min(slen, deltaSeries.length));
            }else{
               System.arraycopy(samplesBatch, 0, deltaSeries, insertOffset, Math.min(slen, deltaSeries.length - insertOffset));
               start = insertOffset;
            }
        }

        // Differences between successive samples, at the slots the batch was placed in, update
        // the extremes. The batch's first slot takes its difference from the stored slot before.
        for (int i = start == 0 ? 1 : 0; i < samplesBatch.length && start + i < deltaSeries.length; i++) {
            deltaSeries[start + i][1] = deltaSeries[start + i][0] - deltaSeries[start + i - 1][0];
            // Example: samples 5, 8, 6 from slot 0 give differences 3 and -2 in slots 1 and 2, so
            // maxDelta becomes 3 and minDelta -2.
            maxDelta = Math.max(maxDelta, deltaSeries[start + i][1]);
            minDelta = Math.min(minDelta, deltaSeries[start + i][1]);
        }
    }

    /** Loads intraday 24-bit volume samples. */
    public final void loadVolumes(byte[] data) {
        DataReader reader = new DataReader(data);
        int[] samples = new int[reader.readUnsignedShort()];
        for (int j = 0; j < samples.length; j++) {
            // The extremes take in every sample read, including any that fall past slot 240 and
            // are not stored.
            samples[j] = reader.readInt24();
            volumeMax = Math.max(volumeMax, samples[j]);
            volumeMin = Math.min(volumeMin, samples[j]);
        }

        int i;
        if ((i = samples.length) > 0) {
            if (volumeSeries == null) {
                volumeSeries = new int[241];
                // As with the other series, the first batch starts at slot 0 and later ones at
                // insertOffset.
                System.arraycopy(samples, 0, volumeSeries, 0, Math.min(i, volumeSeries.length));
            }else{
                System.arraycopy(samples, 0, volumeSeries, insertOffset, Math.min(i, volumeSeries.length - insertOffset));
            }
        }

        computeLayout();
    }

    /** Loads value pairs for the range sub-chart. */
    public final void loadRanges(byte[] data) {
        DataReader reader = new DataReader(data);
        int[][] pairs = new int[reader.readUnsignedShort()][2];
        for (int j = 0; j < pairs.length; j++) {
            pairs[j][0] = reader.readInt();
            pairs[j][1] = reader.readInt();
            // Both values of a pair feed the extremes, so the sub-chart scale spans the two lines
            // together.
            rangeMax = Math.max(rangeMax, pairs[j][0]);
            rangeMax = Math.max(rangeMax, pairs[j][1]);
            // rangeMin is seeded from the first pair of the very first batch, so it is not pinned
            // at 0. rangeMax starts at 0 and only grows.
            if (j == 0 && rangeSeries == null) {
                rangeMin = Math.min(pairs[j][0], pairs[j][1]);
                continue;
            }

            rangeMin = Math.min(rangeMin, pairs[j][0]);
            rangeMin = Math.min(rangeMin, pairs[j][1]);
        }

        int i;
        if ((i = pairs.length) > 0) {
            if (rangeSeries == null) {
                rangeSeries = new int[241][2];
                System.arraycopy(pairs, 0, rangeSeries, 0, Math.min(i, rangeSeries.length));
            }else{
               // Later batches share the slot placement set by the latest loadRecords call.
               System.arraycopy(pairs, 0, rangeSeries, insertOffset, Math.min(i, rangeSeries.length - insertOffset));
            }
        }
    }

    /**
     * Fills the gaps in {@link #rows}, filling forward then back.
     * The volume field is derived as {@code cumulativeVolumes[i] - cumulativeVolumes[i-1]}.
     */
    private void fillGaps() {
        try {
            // Zero counts as missing: a zero price, average or cumulative volume takes the
            // previous slot's value. Null slots are skipped.
            for (int i = 1; i < rows.length; i++) {
                if (rows[i] == null) {
                    continue;
                }
                if (rows[i][1] == 0) {
                    rows[i][1] = rows[i - 1][1];
                }
                if (rows[i][2] == 0) {
                    rows[i][2] = rows[i - 1][2];
                }
                if (cumulativeVolumes[i] == 0) {
                    cumulativeVolumes[i] = cumulativeVolumes[i - 1];
                }
            }
        } catch (Exception exception) {
        }

        // The backward pass fills leading zeros from the next slot; the last slot and the last
        // loaded one have no next slot to fill from. Any exception ends only the pass it occurs
        // in, and the later passes still run.
        try {
            for (int i = rows.length - 2; i >= 0; i--) {
                if (rows[i] == null || rows[i + 1] == null) {
                    continue;
                }
                if (rows[i][1] == 0) {
                    rows[i][1] = rows[i + 1][1];
                }
                if (rows[i][2] == 0) {
                    rows[i][2] = rows[i + 1][2];
                }
                if (cumulativeVolumes[i] == 0) {
                    cumulativeVolumes[i] = cumulativeVolumes[i + 1];
                }
            }
        } catch (Exception exception) {
        }

        // Slot 0 has nothing before it, so a zero price there falls back to the base price for
        // both price and average.
        if (rows[0][1] == 0) {
            rows[0][1] = basePrice;
            rows[0][2] = basePrice;
        }

        // Each slot has its own try, so a null slot is skipped alone without ending the pass. The
        // loop stops at slot 1, so slot 0 keeps its cumulative total as its volume.
        for (int i = rows.length - 1; i > 0; i--) {
            try {
                // Any price or average still zero after both passes falls back to the base price.
                if (rows[i][1] == 0) {
                    rows[i][1] = basePrice;
                }
                if (rows[i][2] == 0) {
                    rows[i][2] = basePrice;
                }
                // The cumulative volume becomes a per-slot volume. Example: cumulativeVolumes[4] = 1500
                // and cumulativeVolumes[5] = 1800 give rows[5][3] = 300.
                rows[i][3] = cumulativeVolumes[i] - cumulativeVolumes[i - 1];
            } catch (Exception exception) {
            }
        }
    }

    public final void paint(Graphics graphics) {
    	// The whole widget is cleared to black first, so every paint redraws from nothing.
    	graphics.setFont(AppConfig.uiFont);
        graphics.setClip(x,y,width,height);
        graphics.setColor(0x000000);
		graphics.fillRect(x,y,width,height);
        switch (layoutMode) {
        case 0:
        case 2:
            // The frame and grid are drawn even before any rows arrive; everything after the
            // rowCount check needs at least one row.
            drawGrid(graphics);
            drawMarks(graphics);
            if (rowCount == 0) {
                return;
            }
            // drawPriceAxis must run before drawSeries: it sets maxValue, minValue and maxVolume,
            // which drawSeries uses to scale and divide.
            drawPriceAxis(graphics);
        	drawSeries(graphics);
            drawHeader(graphics);
            drawSubChart(graphics);
            drawCursor(graphics);
            if (selectedIndex != -1) {
                // A time of 0 marks an empty slot, so the popup shows dashes in white.
                if (rows[selectedIndex][0] == 0) {
                    columnValues[0] = "-";
                    columnValues[1] = "-";
                    columnValues[2] = "-";
                    columnValues[3] = "-";
                    columnValues[4] = "-";
                    columnColors[0] = 16777215;
                    columnColors[1] = 16777215;
                    columnColors[2] = 16777215;
                    columnColors[3] = 16777215;
                    columnColors[4] = 16777215;
                }else{
                    // Change percent and colours compare the slot's price against the base price;
                    // the volume is the per-slot value made by fillGaps.
                    columnValues[0] = PixelText.formatTime(rows[selectedIndex][0]);
                    columnValues[1] = PixelText.formatOrDash(rows[selectedIndex][1], decimalScale);
                    columnValues[2] = PixelText.formatPercent(rows[selectedIndex][1], basePrice);
                    columnValues[3] = PixelText.formatOrDash(rows[selectedIndex][2], decimalScale);
                    columnValues[4] = String.valueOf(rows[selectedIndex][3]);
                    columnColors[0] = 16777215;
                    columnColors[1] = PixelText.diffColor(rows[selectedIndex][1], basePrice);
                    columnColors[2] = columnColors[1];
                    columnColors[3] = PixelText.diffColor(rows[selectedIndex][2], basePrice);
                    columnColors[4] = 16776960;
                }
                
                // Place the info popup on the side away from the cursor
                int popupX = chartWidth * selectedIndex / rows.length + 1;
                // Cursor in the right half puts the popup on the left, otherwise on the right.
                // Example: chartWidth 200 and selectedIndex 150 give popupX = 125, so the popup goes
                // left.
                if(popupX > (chartWidth / 2 )){
                   popupX = chartLeft;
                }
                else {
                	// Places the popup nine glyph widths in from the right edge, the same width
                	// the left margin reserves.
                	popupX = width - PixelText.glyphWidth*9;
                }
                int textY = y + topOffset;
                // Each of the five entries takes a font line for its label plus a glyph row and 2
                // pixels for its value.
                int popupHeight = 4 + labels.length * (AppConfig.fontHeight + PixelText.glyphHeight + 2);
                graphics.setColor(4210752);
                // Fills the width of the left margin, nine glyph widths, less 2 pixels.
                graphics.fillRect(popupX, textY, chartLeft - 2, popupHeight + 1);
                graphics.setColor(10526880);
                graphics.drawRect(popupX, textY - 1, chartLeft - 1, popupHeight + 2);
                textY += 2;
                for (int i1 = 0; i1 < labels.length; i1++) {
                    graphics.setColor(16777215);
                    graphics.drawString(labels[i1], popupX + 2, textY, Graphics.TOP | Graphics.LEFT);
                    textY += AppConfig.fontHeight;
                    graphics.setColor(columnColors[i1]);
                    // Values are right-aligned three pixels inside the popup's nine-glyph width.
                    PixelText.drawText(graphics,columnValues[i1], (PixelText.glyphWidth * 9) - 3 + popupX, textY, Graphics.TOP | Graphics.RIGHT);
                    textY += PixelText.glyphHeight + 2;
                }
            }
            break;
        case 1:
        case 3:
            drawGrid(graphics);
            drawMarks(graphics);

            if (rowCount == 0) {
                return;
            }
            // Slot 121 holding a row means more than half the day is loaded; labels then move to
            // the left edge, away from the newest data on the right.
            if(rows[121] != null){
            	wideLabels = false;
            }
            drawPriceAxis(graphics);
        	drawSeries(graphics);
            drawHeader(graphics);
            drawSubChart(graphics);
            drawCursor(graphics);
            if (selectedIndex != -1) {
                
                    // Unlike modes 0 and 2, there is no empty-slot check here, so a slot with time
                    // 0 is formatted like any other.
                    columnValues[0] = PixelText.formatTime(rows[selectedIndex][0]);
                    columnValues[1] = PixelText.formatOrDash(rows[selectedIndex][1], decimalScale);
                    columnValues[2] = PixelText.formatPercent(rows[selectedIndex][1], basePrice);
                    columnValues[3] = PixelText.formatOrDash(rows[selectedIndex][2], decimalScale);
                    columnValues[4] = String.valueOf(rows[selectedIndex][3]);
                    columnColors[0] = 16777215;
                    columnColors[1] = PixelText.diffColor(rows[selectedIndex][1], basePrice);
                    columnColors[2] = columnColors[1];
                    columnColors[3] = PixelText.diffColor(rows[selectedIndex][2], basePrice);
                    columnColors[4] = 16776960;
                
                // Place the info popup on the side away from the cursor
                int popupX = chartWidth * selectedIndex / rows.length + 1;
                if(popupX > (chartWidth / 2 )){
                   popupX = chartLeft;
                }
                else {
                	popupX = width - PixelText.glyphWidth*9;
                }
                // The popup starts 25 pixels below the header line.
                int textY = topOffset+25;
                int popupHeight = 4 + labels.length * (AppConfig.fontHeight + PixelText.glyphHeight + 2);
                graphics.setColor(4210752);
                // The popup is nine glyph widths wide here because modes 1 and 3 reserve no left
                // margin for it.
                graphics.fillRect(popupX + 1, textY, PixelText.glyphWidth*9 - 2, popupHeight + 1);
                graphics.setColor(10526880);
                graphics.drawRect(popupX, textY - 1, PixelText.glyphWidth*9 - 1, popupHeight + 2);
                textY += 2;
                for (int i1 = 0; i1 < labels.length; i1++) {
                    graphics.setColor(16777215);
                    graphics.drawString(labels[i1], popupX + 2, textY, Graphics.TOP | Graphics.LEFT);
                    textY += AppConfig.fontHeight;
                    graphics.setColor(columnColors[i1]);
                    PixelText.drawText(graphics,columnValues[i1], (PixelText.glyphWidth * 9) - 3 + popupX, textY, Graphics.TOP | Graphics.RIGHT);
                    textY += PixelText.glyphHeight + 2;
                }
            }
            break;
        }
    }
    
    /** Draws the frame and grid for the active layout. */
    private void drawGrid(Graphics g) {
        g.setColor(0xC00000);
        g.drawRect(x + 1, y + topOffset - 1, x + width - 1, height - topOffset); //Outside Frame.
        
        //Draw the frame around the upper and lower areas.
        g.drawRect(x  +1, y + topOffset - 1, width - 1, upperHeight + 2 + lowerHeight);
        //Draw the divider between the upper and lower areas.
        g.drawLine(x  +1,y+lowerTop-1, x +width,y+lowerTop - 1);
        //Draw the Left line.
        g.drawLine(x + chartLeft-1,y+topOffset , x +chartLeft-1,y+lowerTop+lowerHeight);
        
        //Draw the horizontal middle line of the upper area.
        g.drawLine(x + chartLeft, y + topOffset + upperHeight/2 , x + width - 1, y + topOffset + upperHeight/2); 
        
        if(layoutMode == 3 || layoutMode == 2){

        	// In sub-chart modes the left line runs on through the sub-chart and its legend row.
        	g.drawLine(x + chartLeft - 1, y + topOffset , x + chartLeft -1,y + lowerTop+lowerHeight+subHeight + AppConfig.tileHeight);

        }
        g.setColor(0xA00000);
        

        //Draw the horizontal grids.
        int gridYs[] = {y + topOffset + upperHeight/4,y + topOffset + upperHeight/2,y + topOffset + (upperHeight * 3)/4,y+lowerTop + lowerHeight/2,subTop + (subHeight - AppConfig.tileHeight)/2};
        int gridX;

        
        for (int i = 0; i < gridYs.length; i++) {
        	int gridY = gridYs[i];
        	// One pixel every 3 pixels draws a dotted line.
        	for (gridX = x + chartLeft + 1; gridX < x + this.width - 1; gridX += 3) {
        	    g.drawLine(gridX,gridY,gridX,gridY);
        	}
        }
        
        //vertical grids.
        gridX = x + chartLeft + (this.chartWidth/2);

        // First run: from the top of the price area down through upperHeight plus subHeight.
        for (int gridY = y + topOffset + 1; gridY <= y + topOffset + upperHeight + subHeight; gridY += 3) {
            g.drawLine(gridX,gridY,gridX,gridY);
        }
        
        // Second run: from the volume area's top down through the volume area, the sub-chart and
        // its legend row.
        for (int j = y + lowerTop + 1; j <= y + lowerTop + lowerHeight + subHeight + AppConfig.tileHeight; j += 3) {
        	g.drawLine(gridX, j , gridX, j);
        }
        
    }
    
    /** Draws the marker icon at the chart's top-left corner when markers are shown. */
    private void drawMarks(Graphics g) {
        if (markersShown) {
            g.setColor(0xFFFFFF);
            // Draws a 10 by 10 pixel icon at the plot's top-left corner, inside the infoArea that
            // onTap checks.
            int px = x + chartLeft;
            int py = y+ topOffset;
            //Corner and edge dots
            g.drawLine(px + 1,py + 1,px + 1,py + 1);
            g.drawLine(px + 5,py + 1,px + 5,py + 1);
            g.drawLine(px + 9,py + 1,px + 9,py + 1);
            g.drawLine(px + 1,py + 5,px + 1,py + 5);
            g.drawLine(px + 9,py + 5,px + 9,py + 5);
            g.drawLine(px + 1,py + 9,px + 1,py + 9);
            g.drawLine(px + 5,py + 9,px + 5,py + 9);
            g.drawLine(px + 9,py + 9,px + 9,py + 9);
            
            //Nested frames
            g.drawRect(px + 2,py + 2,6,6);
            g.drawRect(px + 3,py + 3,4,4);
            
        }
    }
    
    private void drawCursor(Graphics g) {
        if (selectedIndex != -1) {
            // Uses the same slot-to-x formula as drawSeries, so the cursor lines up with the
            // plotted point. Example: chartLeft 2, chartWidth 240 and slot 120 give 2 + 28800 /
            // 241 = 121.
            int i = chartLeft + (chartWidth * selectedIndex) / rows.length;
            g.setColor(10526880);
            g.drawLine(x + i,y + topOffset,x + i,y + lowerTop + lowerHeight - 1 + subHeight + AppConfig.tileHeight);
        }
    }

    private void drawPriceAxis(Graphics g) {
        // The scale is rebuilt from scratch on every paint from loaded rows only.
        maxValue = Integer.MIN_VALUE;
        minValue = Integer.MAX_VALUE;
        maxVolume = Integer.MIN_VALUE;
        for (int i = 0; i < rowCount; i++) 
        {
            if (rows[i][1] > maxValue) {
                maxValue = rows[i][1];
            }
            if (rows[i][1] < minValue) {
                minValue = rows[i][1];
            }
            if (rows[i][2] > maxValue) {
                maxValue = rows[i][2];
            }
            if (rows[i][2] < minValue) {
                minValue = rows[i][2];
            }
            // Volumes here are the per-slot values fillGaps derived.
            if (rows[i][3]  > maxVolume) {
                maxVolume = rows[i][3];
            }
            
        }
        
        // Keep the price scale symmetric around the base price
        int absMax = Math.max(Math.abs(maxValue - basePrice), Math.abs(minValue - basePrice));
        // A half-range of at least 2 keeps the full range at 4 or more, so priceToY never divides
        // by zero.
        if (absMax < 2) {
            absMax = 2;
        }
        maxValue = basePrice + absMax;
        minValue = basePrice - absMax;
        // Keeps the divisor in drawSeries' volume-bar formula non-zero and the top label above
        // zero.
        if (maxVolume < 2) {
            maxVolume = 2;
        }

        for (int i = 0; i < 5; i++) {
            // Five labels step down from max to min in quarters; with 970 to 1030 they are 1030,
            // 1015, 1000, 985 and 970.
            int currentValue = maxValue - (maxValue - minValue) * i / 4;
            // Negative values are not labelled.
            if(currentValue >= 0){
              String labelText;
              int relY = 0;

              labelText = PixelText.formatDecimal(currentValue, decimalScale);
              // Labels are spread over the price area less one glyph row and 4 pixels, so the
              // lowest stays inside the area.
              relY = topOffset + 2 + ((upperHeight - PixelText.glyphHeight - 4) * i / 4);
              // The upper two labels, the middle one and the lower two each get their own colour.
              g.setColor(i <2 ? 0xFF0000: i == 2? 16777215 : 0x00FF00);
              switch( layoutMode) 
              {
              case 1:
              case 3:
            	  if(wideLabels)
            	  PixelText.drawText( g, labelText, x + chartLeft + chartWidth - 3, y + relY, Graphics.TOP | Graphics.RIGHT);
            	  else
              	  PixelText.drawText( g, labelText, x + chartLeft + 2, y + relY, Graphics.TOP | Graphics.LEFT);
            	  break;

              case 2:
              case 0:
            	  PixelText.drawText( g, labelText, x + chartLeft - 3, y + relY, Graphics.TOP | Graphics.RIGHT);
            	  break;
              
              default:
                  break;
              }
            }
        }

        g.setColor(16776960);
        for (int j = 0; j < 2;j++) {
        	// Two volume labels: the maximum at the top and half of it in the middle. Example:
        	// maxVolume 501 gives 501 and 250.
        	int volumeValue = maxVolume * (2 - j) / 2; 
            int y1 = lowerTop + 2 + (lowerHeight - PixelText.glyphHeight) * j / 2;
            String s3 = String.valueOf(volumeValue);
            switch( layoutMode) 
            {
           
            case 1:
            case 3:
          	  if(wideLabels)
          	  PixelText.drawText( g, s3, x + chartLeft + chartWidth - 3, y + y1, Graphics.TOP | Graphics.RIGHT);
          	  else
            	  PixelText.drawText( g, s3, x + chartLeft + 2, y + y1, Graphics.TOP | Graphics.LEFT);
          	  break;

            case 2:
            case 0:
          	  PixelText.drawText( g, s3, x + chartLeft - 3, y + y1, Graphics.TOP | Graphics.RIGHT);
          	  break;
            
            
            default:
                break;
            }
          
        }
    }

    
    private void drawSeries(Graphics g) {
        int prevX = chartLeft;
        // Starts at slot 0's values, so the first segment drawn in the loop is a single point.
        int prevPriceY = priceToY(rows[0][1] - minValue, maxValue - minValue);
        int prevAverageY = priceToY(rows[0][2] - minValue, maxValue - minValue);
        
        // Previous sub-chart rows for the line series; they are absolute because subTop includes
        // y.
        int prevY1 = 0;
        int prevY2 = 0;
        if(layoutMode == 3 || layoutMode == 2 )
        {
			switch (seriesType) {
			case 2:
			{
				if (rangeSeries != null) {
					prevY1 = rangeToY(rangeSeries[0][0]);
					prevY2 = rangeToY(rangeSeries[0][1]);
				}
			}
				break;
			case 0:
			{
				if (deltaSeries != null)
					prevY1 = deltaToY(deltaSeries[0][0]);
			}

				break;
			default:
				break;
			}
        }
        int x1 = 0;
        for (int i = 0; i < rowCount; i++) {
        // x spreads over the fixed 241 slots, not over rowCount, so a partly loaded day fills only
        // the left part of the chart.
        x1 = chartLeft + (chartWidth * i) / rows.length;
            int priceY = priceToY(rows[i][1] - minValue, maxValue - minValue);
            int averageY = priceToY(rows[i][2] - minValue, maxValue - minValue);
        	int vol = rows[i][3];
        	// Bar height is vol * (lowerHeight - 1) / maxVolume. Example: lowerHeight 61,
        	// maxVolume 600 and vol 300 give a bar from lowerTop + 30 to lowerTop + 60.
        	int volumeY = lowerTop + lowerHeight - 1 -vol*(lowerHeight - 1)/maxVolume;
            g.setColor(12632064);
            // The average line is drawn first so the price line lies on top of it where they meet.
            g.drawLine(x + prevX,y + prevAverageY,x + x1,y + averageY);
            g.setColor(16777215);
            g.drawLine(x + prevX,y + prevPriceY,x + x1,y + priceY); 
            g.setColor(16776960);
            g.drawLine(x + x1,y + volumeY,x + x1,y + lowerTop + lowerHeight - 1);
            
            if(layoutMode == 3 || layoutMode == 2 )
            {
				switch (seriesType) {
				case 2:
				{
					if (rangeSeries != null) {
						int y1 = rangeToY(rangeSeries[i][0]);
						g.setColor(255 << 16);
						// No y is added here since rangeToY returns rows that already include it.
						g.drawLine(x + prevX, prevY1, x + x1, y1);
						prevY1 = y1;
						y1 = rangeToY(rangeSeries[i][1]);
						g.setColor(255 << 8);
						g.drawLine(x + prevX, prevY2, x + x1, y1);
						prevY2 = y1;
					}
				}
					break;
				case 1: {
					if (volumeSeries != null) {
						int y1 = volumeToY(volumeSeries[i]);

						if (volumeSeries[i]>= 0) {
							g.setColor(255 << 16);
						} else {
							g.setColor(5439487);
						}
						// Each volume bar runs from the zero row to the value, coloured by the
						// value's sign.
						g.drawLine(x + x1, volumeToY(0), x + x1, y1);
					}

				}
					break;
				case 0:
				{
					if (deltaSeries != null) {
						int y1 = deltaToY(deltaSeries[i][0]);
						if (deltaSeries[i][1] >= 0) {
							g.setColor(255 << 16);
						} else {
							g.setColor(5439487);
						}

						// The bar runs from the zero row to the slot's difference in column 1 and
						// is coloured by its sign, while prevY1 records the row of the raw sample
						// in column 0.
						g.drawLine(x + x1, deltaToY(0), x + x1,
								deltaToY(deltaSeries[i][1]));
						prevY1 = y1;
					}
				}

					break;
				default:
					break;
				}
            }
            // The current point becomes the start of the next slot's segments.
            prevX = x1;
            prevPriceY = priceY;
            prevAverageY = averageY;
        }
    }

    /** Draws the sub-chart's scale labels, legend tiles and current values. */
    private void drawSubChart(Graphics g) {
    	String sMax = "";
		String sMin = "";
        // Only sub-chart modes draw anything here.
        if(layoutMode == 3 || layoutMode == 2 ) {
    	
            g.setColor(0xFF0000);

    		switch( seriesType) 
            {
        	case 0:
               // Delta extremes are formatted with three decimals whatever decimalScale is.
               sMax = PixelText.formatOrDash(maxDelta, 3);
               sMin = PixelText.formatOrDash(minDelta, 3);
                
        		break;
        	case 1:
        		sMax = String.valueOf(volumeMax);
        		sMin = String.valueOf(volumeMin);
        		
        		break;

        	case 2:
        		sMax = String.valueOf(rangeMax);
        		sMin = String.valueOf(rangeMin);
        		
              	break;
            }
        	
            // The outer test admits only modes 2 and 3, so only mode 2 reaches the label drawing;
            // mode 3 shows no scale labels.
            switch( layoutMode) 
            {
           
            case 1:
            case 3:
          	  
          	  break;

            case 2:
            case 0:
            	{
            		// The maximum sits at the top of the legend row and the minimum at the
            		// sub-chart's bottom, both right-aligned in the left margin.
            		PixelText.drawText( g, sMax, x + chartLeft - 3, subTop + 2 - AppConfig.tileHeight, Graphics.TOP | Graphics.RIGHT);
            		PixelText.drawText( g,sMin, x + chartLeft - 3, subTop + subHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
            	}
          	  break;
            
            
            default:
                break;
            }
            
    		
    		switch( seriesType) 
            {
        	case 0:
           	    //Legend tiles
               	Utils.drawTile(g, x + chartLeft,subTop + 2 - AppConfig.tileHeight,4,4,1);
            	Utils.drawTile(g, x + chartLeft + 7,subTop + 2 - AppConfig.tileHeight,4,5,1);
            	Utils.drawTile(g, x + chartLeft + 14,subTop + 2 - AppConfig.tileHeight,4,6,1);
            	Utils.drawTile(g, x + (chartLeft + chartWidth/2),subTop + 2 - AppConfig.tileHeight, 4, 13, 2);
                
            	if( deltaSeries == null 
            			|| deltaSeries.length == 0 ) 
            		break;

        		// With no cursor, the values of the last loaded slot are shown; otherwise those of
        		// the selected slot.
        		if(selectedIndex == -1)
        		{
            		g.setColor(16777215);
            		// The difference is shown beside the left legend tiles and the raw sample at
            		// the middle tile.
            		PixelText.drawText(g, ":" + PixelText.formatFixedOrDash(deltaSeries [rowCount - 1][1],3), x + chartLeft + 26, subTop + 2 - AppConfig.tileHeight, Graphics.TOP | Graphics.LEFT);
            		
                    g.setColor(16776960);
                    PixelText.drawText(g, ":" + PixelText.formatFixedOrDash(deltaSeries [rowCount - 1][0],3),
                    		x + chartLeft + chartWidth/2 + (AppConfig.tileWidth<<1), subTop + 2 - AppConfig.tileHeight , Graphics.TOP | Graphics.LEFT);
        		}
        		else
				{
            		g.setColor(16777215);
            		PixelText.drawText(g, ":" + PixelText.formatFixedOrDash(deltaSeries [selectedIndex][1],3), x + chartLeft + 26, subTop + 2 - AppConfig.tileHeight, Graphics.TOP | Graphics.LEFT);
            		
                    g.setColor(16776960);
                    PixelText.drawText(g, ":" + PixelText.formatFixedOrDash(deltaSeries [selectedIndex][0],3),
                    		x + chartLeft + chartWidth/2 + (AppConfig.tileWidth<<1), subTop + 2 - AppConfig.tileHeight , Graphics.TOP | Graphics.LEFT);
				}

        		break;
        	case 1:
               //Legend tile
                Utils.drawTile(g, x + (chartLeft),subTop + 2 - AppConfig.tileHeight,4,  1,3);
                if( volumeSeries == null 
                		|| volumeSeries.length == 0 ) 
                	break;

        		if(selectedIndex == -1)
        		{
            		g.setColor(16777215);
                    // The volume value is placed three tile widths in from the chart's left edge,
                    // past the legend tile.
                    PixelText.drawText(g, ":" + volumeSeries [rowCount - 1], x + chartLeft + (AppConfig.tileWidth*3), subTop + 2 - AppConfig.tileHeight, Graphics.TOP | Graphics.LEFT);
        		}
        		else
        		{
            		g.setColor(16777215);
                    PixelText.drawText(g, ":" + volumeSeries [selectedIndex], x + chartLeft + (AppConfig.tileWidth*3), subTop + 2 - AppConfig.tileHeight, Graphics.TOP | Graphics.LEFT);
        		}

        		break;
        	case 2:
            	Utils.drawTile(g, x + (chartLeft + chartWidth/2),subTop + 2 - AppConfig.tileHeight,4,  7,2);
            	Utils.drawTile(g, x + (chartLeft ),subTop + 2 - AppConfig.tileHeight,4,  10,2);
                if( rangeSeries == null
                		|| rangeSeries.length == 0 ) 
                	break;

        		if(selectedIndex == -1)
        		{
            		// The first range value goes next to the middle tile and the second next to
            		// the left tile, matching the line colours used in drawSeries.
            		g.setColor(255 << 16);
            		PixelText.drawText(g, ":" + rangeSeries [rowCount - 1][0], x + chartLeft + chartWidth/2 + (AppConfig.tileWidth<<1), subTop + 2 - AppConfig.tileHeight , Graphics.TOP | Graphics.LEFT);
            		g.setColor(255 << 8);
            		PixelText.drawText(g, ":" + rangeSeries [rowCount - 1][1], x + (chartLeft + 26), subTop + 2 - AppConfig.tileHeight, Graphics.TOP | Graphics.LEFT);
        		}
        		else
        		{
            		g.setColor(255 << 16);
            		PixelText.drawText(g, ":" + rangeSeries [selectedIndex][0], x + chartLeft + chartWidth/2 + (AppConfig.tileWidth<<1), subTop + 2 - AppConfig.tileHeight , Graphics.TOP | Graphics.LEFT);
            		g.setColor(255 << 8);
            		PixelText.drawText(g, ":" + rangeSeries [selectedIndex][1], x + (chartLeft + 26), subTop + 2 - AppConfig.tileHeight, Graphics.TOP | Graphics.LEFT);
        		}

              	break;
            }
    		
        	
        }
    }

    private void drawHeader(Graphics g) {
        // The header always reflects the last loaded row, not the cursor.
        int lastPrice = rows[rowCount - 1][1];
        g.setColor(PixelText.diffColor(lastPrice, basePrice));
        // Clips to the header band above the chart so the header text cannot spill into it; the
        // widget clip is restored at the end.
        g.setClip(x, y, AppConfig.screenWidth, (topOffset - 3));
        // The text sits on the line topOffset - 3.
        PixelText.drawText(g, PixelText.formatOrDash(lastPrice, decimalScale), x+2, y+topOffset - 3, Graphics.BOTTOM | Graphics.LEFT);
        // The change percent starts a third of the screen width in.
        PixelText.drawText(g, PixelText.formatPercent(lastPrice, basePrice), x+2+(AppConfig.screenWidth/3), y+topOffset - 3, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(16776960);
        // The header's right side shows totalVolume, read from the second int of the loadRecords
        // header.
        PixelText.drawText(g, PixelText.formatIntOrDash(totalVolume), x+AppConfig.screenWidth - 2, y+topOffset - 3, Graphics.BOTTOM | Graphics.RIGHT);
        g.setClip(x, y, this.width, this.height);
    }

    private int priceToY(int offset, int range) {
        // offset is counted from minValue and range is the full range. Offset 0 maps to the
        // area's bottom row and offset range to topOffset. The result is relative to y.
        return topOffset + (upperHeight - 1) - (offset * (upperHeight - 1)) / range;
    }

    /** Maps a delta value to a pixel row in the sub-chart. */
    private int deltaToY(int value) {
        // minDelta is never above 0, so the range spans from maxDelta down to minDelta; it is
        // forced to 1 when both are 0.
        int range = maxDelta + Math.abs(minDelta);
        if (range == 0) {
            range = 1;
        }
        int num;
        // num is the distance below maxDelta. Example: maxDelta 3 and minDelta -2 give range 5;
        // value 3 maps to subTop, 0 to subTop + 3 * subHeight / 5 and -2 to subTop + subHeight.
        if (value < 0) {
            num = Math.abs(value) + maxDelta;
        } else {
            num = maxDelta - value;
        }
        return subTop + num * subHeight / range ;
    }
    
    private int volumeToY(int value) {
        int range = volumeMax + Math.abs(volumeMin);
        if (range == 0) {
            range = 1;
        }
        int num;
        if (value < 0) {
            num = Math.abs(value) + volumeMax;
        } else {
            num = volumeMax - value;
        }
        // Same mapping as deltaToY but with 2 pixels of padding at the top and bottom of the
        // sub-chart.
        return subTop + num * (subHeight - 4)/ range + 2;
    }
    
    /** Maps a range value to a pixel row inversely (higher values get smaller y). */
    private int rangeToY(int value) {
        int span = rangeMax - rangeMin;
        if (span == 0) {
            span = 1;
        }
        int delta = value - rangeMin;
        // Example: rangeMin 100, rangeMax 200 and subHeight 40 map 150 to subTop + 20 and 200 to
        // subTop.
        return subTop + subHeight - (delta * subHeight / span);
    }

    // --- input ---

    /**
     * Maps an index to a valid {@link #selectedIndex}.
     * An index below -1 wraps to the last row; an index at or past the row count
     * hides the cursor (-1).
     */
    public final void selectRow(int rowIndex) {
        // Nothing can be selected before rows arrive, so input is ignored.
        if (rowCount == 0) {
            return;
        }
        // Example: a step back from the hidden cursor (-1 to -2) wraps to the last row, and a step
        // forward from the last row hides the cursor. -1 itself passes through unchanged.
        if (rowIndex < -1) {
            rowIndex = rowCount - 1;
        } else if (rowIndex >= rowCount) {
            rowIndex = -1;
        }
        selectedIndex = rowIndex;
    }
    
    public final int getPosition(){
    	// The position read by the latest loadRecords call.
    	return position;
    }
    
    public final boolean getMarkersShown(){
    	return markersShown;
    }
    
    public final int[][] getDeltaSeries(){
    	// Returns the live array itself, null until the first loadDeltas call; changes by the
    	// caller show up in the next paint.
    	return deltaSeries;
    }
    
    public final int[][] getRangeSeries(){
    	return rangeSeries;
    }

    @Override
    public final void handleKeys(boolean[] keyState) {
        // keyState[2] steps the cursor back and keyState[3] forward; only one step per call, and
        // [2] is checked first.
        if (keyState[2]) {
            selectRow(selectedIndex - 1);
            listener.getCanvas().requestRepaint();
        } else if (keyState[3]) {
            selectRow(selectedIndex + 1);
            listener.getCanvas().requestRepaint();
        }
    }

    @Override
    public final void scrollByPage(int command) {
        // Moves the cursor four slots without asking for a repaint. Example: from slot 3, command
        // 2 gives -1 and hides the cursor; from slot 1 it gives -3, which wraps to the last row.
        if (command == 2) {
            selectRow(selectedIndex - 4);
        } else if (command == 3) {
            selectRow(selectedIndex + 4);
        }
    }

    @Override
    public final void onTap(int px, int py) {
    	
        // A second tap on the chart within about a second counts as a double tap
        if (plotArea.contains(px, py) && (System.currentTimeMillis() - lastTouchTime) < 1001) {
            listener.handleEvent(new Message(messageBase + 6, 0,this));
            return;
        }
        lastTouchTime = System.currentTimeMillis();
        // infoArea lies inside plotArea's top-left, so when markers are shown this check must come
        // before the row selection below.
        if (infoArea.contains(px, py) && markersShown) {
            listener.handleEvent(new Message(messageBase + 9, 0, this));
            return;
        }
        if(plotArea.contains(px, py)){
        	// Inverts drawSeries' slot-to-x mapping. Example: with x at 0, chartLeft 2, chartWidth
        	// 240 and px 121, (120 * 241) / 240 = 120; a slot at or past rowCount hides the cursor
        	// via selectRow.
        	selectRow((px - chartLeft+ 1)* rows.length / chartWidth);
        }
        else{
        	// A tap outside the plot hides the cursor.
        	selectRow(-1);
        }
    }

    @Override
    public final void onDrag(int px, int py) {
        // Dragging moves the cursor like a tap but skips the info area and the double-tap timing.
        if (!infoArea.contains(px, py) 	&& 	plotArea.contains(px, py))
        {
        	selectRow((px - chartLeft+ 1)* rows.length / chartWidth);
        }

    }

    /**
     * The widget holds no images, so there is nothing to free.
     */
    public final void releaseImages() {
    }

}
