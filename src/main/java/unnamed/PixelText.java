/*
 * Draws digits and a few symbols as tiny line-drawn glyphs sized to the screen, draws framed
 * buttons, and turns scaled integers into display strings. initFont picks one of three glyph sets
 * from AppConfig.screenWidth and stores it in static fields that drawText reads for spacing,
 * anchoring and which glyph branch to use. initFont must run before drawText, because until then
 * glyphWidth and glyphHeight are 0 and every character is drawn at the same spot. The formatting
 * helpers build on formatDecimal, and many of them show a zero input as "-".
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PixelText {

	/**
	 * 2, 1 or 0 for the large, medium and small glyph sets; selects the drawing branch in
	 * drawText.
	 */
	private static int fontTier;
	/**
	 * Horizontal advance per character, one pixel wider than the widest ordinary glyph, which
	 * leaves a gap column between glyphs.
	 */
	public static int glyphWidth;
	public static int glyphHeight;

	public static void initFont() {
		// Thresholds are checked from widest down, so a 176-pixel screen gets tier 1 with 5 by 9
		// cells.
		if (AppConfig.screenWidth >= 240) {
			fontTier = 2;
			glyphWidth = 6;
			glyphHeight = 9;
		} else if (AppConfig.screenWidth >= 160) {
			fontTier = 1;
			glyphWidth = 5;
			glyphHeight = 9;
		} else {
			fontTier = 0;
			glyphWidth = 4;
			glyphHeight = 7;
		}
	}

	/**
	 * A null text is drawn as "-". Characters without a case in the switch draw nothing but still
	 * take up a cell, so a space keeps spacing.
	 */
	public static void drawText(Graphics gr, String text, int x, int y, int anchor) {
		if(text == null) {
			text = "-";
		}
		// The trailing gap column after the last glyph is not counted, so "12" at tier 1 measures
		// 5 * 2 - 1 = 9. An empty string measures -1.
		int textWidth = glyphWidth * text.length() - 1;
		// The percent glyph is wider than its cell, so a trailing '%' widens the measured text by
		// 1, 2 or 4 pixels for tiers 0, 1 and 2; a '%' anywhere else is not accounted for.
		if (text.length() > 0 && text.charAt(text.length() - 1) == '%') {
			textWidth += fontTier == 0 ? 1 : (fontTier == 1 ? 2 : 4);
		}
		// RIGHT wins over HCENTER and BOTTOM over VCENTER; no bit means left or top.
		if((anchor & Graphics.RIGHT) != 0) {
			x -= textWidth;
		}else if((anchor & Graphics.HCENTER) != 0) {
			x -= textWidth / 2;
		}
		if((anchor & Graphics.BOTTOM) != 0) {
			y -= glyphHeight;
		}else if((anchor & Graphics.VCENTER) != 0) {
			// With glyphHeight 9, VCENTER moves the text up 4 pixels because of integer division.
			y -= glyphHeight / 2;
		}
		if (fontTier == 2) { // large screen
			for (int index = 0; index < text.length(); index++) {
				char character = text.charAt(index);
				int tx = x + index * glyphWidth;
				int ty = y;
				// Each glyph is drawn in coordinates relative to its cell origin; translate is
				// cumulative, so the matching negative translate after the switch restores the
				// caller's origin.
				gr.translate(tx, ty);
				switch (character) {
				// Large glyphs occupy columns 0 to 4 and rows 0 to 8, apart from '%', which spans
				// columns 0 to 8.
				case '0':
					gr.drawLine(0, 1, 0, 7);
					gr.drawLine(4, 1, 4, 7);
					gr.drawRect(1, 0, 2, 8);
					break;
				case '1':
					gr.drawLine(1, 1, 1, 2);
					gr.drawLine(0, 2, 0, 2);
					gr.drawLine(2, 0, 2, 8);
					gr.drawLine(3, 0, 3, 8);
					break;
				case '2':
					gr.drawLine(0, 1, 1, 1);
					gr.drawLine(1, 0, 2, 0);
					gr.drawLine(3, 0, 3, 4);
					gr.drawLine(4, 1, 4, 3);
					gr.drawLine(2, 4, 2, 5);
					gr.drawLine(1, 5, 1, 7);
					gr.drawLine(0, 6, 0, 7);
					gr.drawLine(0, 8, 4, 8);
					break;
				case '3':
					gr.drawLine(0, 1, 1, 1);
					gr.drawLine(0, 7, 1, 7);
					gr.drawLine(1, 0, 2, 0);
					gr.drawLine(1, 4, 2, 4);
					gr.drawLine(1, 8, 2, 8);
					gr.drawLine(3, 0, 3, 8);
					gr.drawLine(4, 1, 4, 3);
					gr.drawLine(4, 5, 4, 7);
					break;
				case '4':
					gr.drawLine(0, 5, 0, 6);
					gr.drawLine(1, 3, 1, 6);
					gr.drawLine(2, 1, 2, 3);
					gr.drawLine(2, 6, 2, 6);
					gr.drawLine(3, 0, 3, 8);
					gr.drawLine(4, 0, 4, 8);
					break;
				case '5':
					gr.drawLine(0, 0, 0, 4);
					gr.drawLine(1, 0, 1, 4);
					gr.drawLine(2, 0, 4, 0);
					gr.drawLine(2, 3, 2, 3);
					gr.drawLine(3, 3, 3, 8);
					gr.drawLine(4, 4, 4, 7);
					gr.drawLine(0, 7, 1, 7);
					gr.drawLine(1, 8, 2, 8);
					break;
				case '6':
					gr.drawLine(2, 0, 3, 0);
					gr.drawLine(3, 1, 4, 1);
					gr.drawLine(0, 1, 0, 7);
					gr.drawLine(1, 0, 1, 8);
					gr.drawLine(2, 4, 3, 4);
					gr.drawLine(2, 8, 3, 8);
					gr.drawLine(3, 5, 3, 7);
					gr.drawLine(4, 5, 4, 7);
					break;
				case '7':
					gr.drawLine(0, 0, 2, 0);
					gr.drawLine(3, 0, 3, 5);
					gr.drawLine(4, 0, 4, 2);
					gr.drawLine(2, 3, 2, 8);
					gr.drawLine(1, 6, 1, 8);
					break;
				case '8':
					gr.drawRect(1, 0, 2, 8);
					gr.drawLine(2, 4, 2, 4);
					gr.drawLine(0, 1, 0, 3);
					gr.drawLine(0, 5, 0, 7);
					gr.drawLine(4, 1, 4, 3);
					gr.drawLine(4, 5, 4, 7);
					break;
				case '9':
					gr.drawLine(0, 1, 0, 3);
					gr.drawLine(1, 0, 1, 4);
					gr.drawLine(2, 0, 2, 0);
					gr.drawLine(2, 4, 2, 4);
					gr.drawLine(3, 0, 3, 8);
					gr.drawLine(4, 1, 4, 7);
					gr.drawLine(0, 7, 1, 7);
					gr.drawLine(1, 8, 2, 8);
					break;
				case ':':
					gr.drawLine(1, 1, 2, 1);
					gr.drawLine(1, 2, 2, 2);
					gr.drawLine(1, 6, 2, 6);
					gr.drawLine(1, 7, 2, 7);
					break;
				case '-':
					gr.drawLine(1, 3, 4, 3);
					gr.drawLine(1, 4, 4, 4);
					break;
				case '+':
					gr.drawLine(2, 1, 2, 7);
					gr.drawLine(3, 1, 3, 7);
					gr.drawLine(1, 4, 4, 4);
					break;
				case '.':
					gr.drawLine(1, 7, 2, 7);
					gr.drawLine(1, 8, 2, 8);
					break;
				case '/':
					gr.drawLine(0, 8, 0, 8);
					gr.drawLine(1, 5, 1, 8);
					gr.drawLine(2, 2, 2, 7);
					gr.drawLine(3, 0, 3, 4);
					gr.drawLine(4, 0, 4, 1);
					break;
				case '%':
					gr.drawLine(2, 0, 2, 0);
					gr.drawLine(4, 1, 4, 7);
					gr.drawLine(3, 0, 3, 5);
					gr.drawLine(2, 3, 2, 3);
					gr.drawLine(2, 5, 2, 6);
					gr.drawLine(1, 6, 1, 7);
					gr.drawLine(1, 0, 1, 3);
					gr.drawLine(0, 1, 0, 2);
					gr.drawLine(0, 7, 0, 8);
					gr.drawLine(5, 3, 5, 8);
					gr.drawLine(6, 2, 6, 3);
					gr.drawLine(6, 5, 6, 5);
					gr.drawLine(6, 8, 6, 8);
					gr.drawLine(7, 1, 7, 2);
					gr.drawLine(7, 5, 7, 8);
					gr.drawLine(8, 0, 8, 1);
					gr.drawLine(8, 6, 8, 7);
					break;
				default:
					break;
				}
				gr.translate(-tx, -ty);
			}
		} else if (fontTier == 1) { // medium screen
			for (int index = 0; index < text.length(); index++) {
				char character = text.charAt(index);
				int tx = x + index * glyphWidth;
				int ty = y;
				gr.translate(tx, ty);
				switch (character) {
				// Medium glyphs occupy columns 0 to 3 and rows 0 to 8; '%' reaches column 5
				// because drawRect(3, 6, 2, 2) covers columns 3 to 5.
				case '0':
					gr.drawLine(1, 0, 2, 0);
					gr.drawLine(1, 8, 2, 8);
					gr.drawLine(0, 1, 0, 7);
					gr.drawLine(3, 1, 3, 7);
					break;
				case '1':
					gr.drawLine(1, 1, 1, 1);
					gr.drawLine(2, 0, 2, 7);
					gr.drawLine(1, 8, 3, 8);
					break;
				case '2':
					gr.drawLine(0, 1, 0, 1);
					gr.drawLine(1, 0, 2, 0);
					gr.drawLine(3, 1, 3, 3);
					gr.drawLine(2, 4, 2, 4);
					gr.drawLine(1, 5, 1, 5);
					gr.drawLine(0, 6, 0, 8);
					gr.drawLine(1, 8, 3, 8);
					break;
				case '3':
					gr.drawLine(0, 1, 0, 1);
					gr.drawLine(1, 0, 2, 0);
					gr.drawLine(3, 1, 3, 3);
					gr.drawLine(1, 4, 2, 4);
					gr.drawLine(3, 5, 3, 7);
					gr.drawLine(1, 8, 2, 8);
					gr.drawLine(0, 7, 0, 7);
					break;
				case '4':
					gr.drawLine(0, 2, 0, 5);
					gr.drawLine(1, 1, 1, 1);
					gr.drawLine(2, 0, 2, 8);
					gr.drawLine(1, 5, 3, 5);
					break;
				case '5':
					gr.drawLine(0, 0, 3, 0);
					gr.drawLine(0, 1, 0, 2);
					gr.drawLine(0, 3, 2, 3);
					gr.drawLine(3, 4, 3, 7);
					gr.drawLine(1, 8, 2, 8);
					gr.drawLine(0, 7, 0, 7);
					break;
				case '6':
					gr.drawLine(0, 1, 0, 7);
					gr.drawLine(1, 0, 2, 0);
					gr.drawLine(1, 4, 2, 4);
					gr.drawLine(1, 8, 2, 8);
					gr.drawLine(3, 1, 3, 1);
					gr.drawLine(3, 5, 3, 7);
					break;
				case '7':
					gr.drawLine(0, 0, 3, 0);
					gr.drawLine(0, 1, 0, 1);
					gr.drawLine(3, 1, 3, 3);
					gr.drawLine(2, 4, 2, 4);
					gr.drawLine(1, 5, 1, 8);
					break;
				case '8':
					gr.drawLine(1, 0, 2, 0);
					gr.drawLine(1, 4, 2, 4);
					gr.drawLine(1, 8, 2, 8);
					gr.drawLine(0, 1, 0, 3);
					gr.drawLine(0, 5, 0, 7);
					gr.drawLine(3, 1, 3, 3);
					gr.drawLine(3, 5, 3, 7);
					break;
				case '9':
					gr.drawLine(1, 0, 2, 0);
					gr.drawLine(1, 4, 2, 4);
					gr.drawLine(1, 8, 2, 8);
					gr.drawLine(0, 1, 0, 3);
					gr.drawLine(3, 1, 3, 7);
					gr.drawLine(0, 7, 0, 7);
					break;
				case ':':
					gr.drawLine(1, 2, 1, 2);
					gr.drawLine(1, 7, 1, 7);
					break;
				case '-':
					gr.drawLine(1, 4, 3, 4);
					break;
				case '+':
					gr.drawLine(1, 4, 3, 4);
					gr.drawLine(2, 1, 2, 7);
					break;
				case '.':
					gr.drawLine(1, 8, 1, 8);
					break;
				case '/':
					gr.drawLine(0, 8, 0, 8);
					gr.drawLine(1, 5, 1, 7);
					gr.drawLine(2, 2, 2, 4);
					gr.drawLine(3, 0, 3, 1);
					break;
				case '%':
					gr.drawRect(0, 0, 2, 2);
					gr.drawRect(3, 6, 2, 2);
					gr.drawLine(0, 6, 0, 7);
					gr.drawLine(1, 5, 1, 6);
					gr.drawLine(2, 4, 2, 5);
					gr.drawLine(3, 3, 3, 4);
					gr.drawLine(4, 2, 4, 3);
					gr.drawLine(5, 1, 5, 2);
					break;
				default:
					break;
				}
				gr.translate(-tx, -ty);
			}
		} else { // small screen
			for (int index = 0; index < text.length(); index++) {
				char character = text.charAt(index);
				int tx = x + index * glyphWidth;
				int ty = y;
				gr.translate(tx, ty);
				switch (character) {
				// Small glyphs occupy columns 0 to 2 and rows 0 to 6; '%' reaches column 3.
				case '0':
					gr.drawLine(1, 0, 1, 0);
					gr.drawLine(1, 6, 1, 6);
					gr.drawLine(0, 1, 0, 5);
					gr.drawLine(2, 1, 2, 5);
					break;
				case '1':
					gr.drawLine(0, 1, 0, 1);
					gr.drawLine(1, 0, 1, 6);
					break;
				case '2':
					gr.drawLine(0, 0, 1, 0);
					gr.drawLine(2, 1, 2, 3);
					gr.drawLine(1, 4, 1, 4);
					gr.drawLine(0, 5, 0, 6);
					gr.drawLine(1, 6, 2, 6);
					break;
				case '3':
					gr.drawLine(0, 0, 1, 0);
					gr.drawLine(2, 1, 2, 2);
					gr.drawLine(1, 3, 1, 3);
					gr.drawLine(2, 4, 2, 5);
					gr.drawLine(0, 6, 1, 6);
					break;
				case '4':
					gr.drawLine(0, 3, 0, 4);
					gr.drawLine(1, 1, 1, 2);
					gr.drawLine(1, 4, 1, 4);
					gr.drawLine(2, 0, 2, 6);
					break;
				case '5':
					gr.drawLine(0, 0, 2, 0);
					gr.drawLine(0, 1, 0, 1);
					gr.drawLine(0, 2, 1, 2);
					gr.drawLine(2, 3, 2, 5);
					gr.drawLine(0, 6, 1, 6);
					break;
				case '6':
					gr.drawLine(1, 0, 2, 0);
					gr.drawLine(0, 1, 0, 5);
					gr.drawLine(1, 3, 1, 3);
					gr.drawLine(2, 4, 2, 5);
					gr.drawLine(1, 6, 1, 6);
					break;
				case '7':
					gr.drawLine(0, 0, 2, 0);
					gr.drawLine(2, 1, 2, 2);
					gr.drawLine(1, 3, 1, 6);
					break;
				case '8':
					gr.drawLine(1, 0, 1, 0);
					gr.drawLine(1, 3, 1, 3);
					gr.drawLine(1, 6, 1, 6);
					gr.drawLine(0, 1, 0, 2);
					gr.drawLine(0, 4, 0, 5);
					gr.drawLine(2, 1, 2, 2);
					gr.drawLine(2, 4, 2, 5);
					break;
				case '9':
					gr.drawLine(1, 0, 1, 0);
					gr.drawLine(1, 3, 1, 3);
					gr.drawLine(0, 1, 0, 2);
					gr.drawLine(2, 1, 2, 5);
					gr.drawLine(0, 6, 1, 6);
					break;
				case ':':
					gr.drawLine(1, 1, 1, 1);
					gr.drawLine(1, 5, 1, 5);
					break;
				case '-':
					gr.drawLine(0, 3, 2, 3);
					break;
				case '+':
					gr.drawLine(0, 3, 2, 3);
					gr.drawLine(1, 1, 1, 5);
					break;
				case '.':
					gr.drawLine(1, 6, 1, 6);
					break;
				case '/':
					gr.drawLine(2, 0, 2, 1);
					gr.drawLine(1, 2, 1, 4);
					gr.drawLine(0, 5, 0, 6);
					break;
				case '%':
					gr.drawRect(0, 0, 0, 1);
					gr.drawLine(1, 0, 1, 1);
					gr.drawLine(2, 5, 2, 6);
					gr.drawLine(3, 5, 3, 6);
					gr.drawLine(0, 4, 0, 5);
					gr.drawLine(1, 3, 1, 4);
					gr.drawLine(2, 2, 2, 3);
					gr.drawLine(3, 1, 3, 2);
					break;
				default:
					break;
				}
				gr.translate(-tx, -ty);
			}
		}
	}

	/**
	 * The label uses the Graphics font rather than the line-drawn glyphs.
	 */
	public static void drawButton(Graphics graphics, String label, int x, int y, int width, int height, boolean isFocused) {
		graphics.setColor(4210752);
		// Border lines stop one pixel short of each corner, giving cut corners over the dark fill.
		// The label is centred vertically using AppConfig.fontHeight.
		graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
		graphics.setColor(8421504);
		graphics.drawLine(x + 1, y, (x + width) - 2, y);
		graphics.drawLine(x + width - 1, y + 1, x + width - 1, (y + height) - 2);
		graphics.drawLine((x + width) - 2, y + height - 1, x + 1, y + height - 1);
		graphics.drawLine(x, y + 1, x, (y + height) - 2);
		graphics.setColor(0xffffff);
		// For a button 20 pixels high and a font height of 12, the label's top sits at y + 4.
		graphics.drawString(label, x + width / 2, y + (height - AppConfig.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Converts a scaled integer to a decimal string.
	 * @param value The integer value
	 * @param decimalPlaces Number of decimal places
	 * @return The formatted numerical string
	 */
	public static String formatDecimal(int value, int decimalPlaces) {
		// Zeros are padded in until there is at least one digit before the point. Value 5 with 2
		// places becomes "005" and then "0.05". The minus sign is added after padding so it is
		// never counted as a digit, giving "-12.34" for -1234.
		String text = String.valueOf(Math.abs(value));
		while(text.length() <= decimalPlaces) text = new StringBuffer("0").append(text).toString();
		if (value < 0) text = new StringBuffer("-").append(text).toString();
		if (decimalPlaces == 0) return text;
		text = new StringBuffer(text.substring(0, text.length() - decimalPlaces)).append(".").append(text.substring(text.length() - decimalPlaces)).toString();
		return text;
	}

	public static int diffColor(int value, int base) {
		// Returns 0xffffff (white) when the values are equal or either is zero, 0xff0000 (red)
		// when value is above base and 0xff00 (green) when it is below.
		int diff = (value == 0 || base == 0) ? 0 : value - base;
		return diff == 0 ? 0xffffff : (diff > 0 ? 0xff0000 : 0xff00);
	}

	private static int percentDiff(int current, int base) {
		if (current == 0 || base == 0) return 0;
		// The result is in hundredths of a percent, rounded half away from zero. Current 110 and
		// base 100 give 100000, then 1000, shown as "10.00%".
		long l = (current - base) * 1000000L / base;
		return (int)((l + (l < 0 ? -50 : 50)) / 100);
	}

	public static String formatOrDash(int value, int decimals) {
		return value == 0 ? "-" : formatDecimal(value, decimals);
	}

	/**
	 * Despite the name this never returns a dash: zero gives "0.0" for 1 decimal, "0.00" for 2,
	 * and "0.000" for any other count, even 0.
	 */
	public static String formatFixedOrDash(int value, int decimals) {
		if(decimals == 1) {
			return value == 0 ? "0.0" : formatDecimal(value, decimals);
		}
		if(decimals == 2) {
			return value == 0 ? "0.00" : formatDecimal(value, decimals);
		}
		return value == 0 ? "0.000" : formatDecimal(value, decimals);
	}

	public static String formatIntOrDash(int value) {
		return value == 0 ? "-" : String.valueOf(value);
	}

	public static String formatLongOrDash(long value) {
		return value == 0 ? "-" : String.valueOf(value);
	}

	public static String formatDifference(int current, int base, int decimals) {
		// Either input being zero gives "-"; current 1050, base 1000 and 2 decimals give "0.50".
		return (current == 0 || base == 0) ? "-" : formatDecimal(current - base, decimals);
	}

	public static String formatPercent(int current, int base) {
		return (current == 0 || base == 0) ? "-" : new StringBuffer().append(formatDecimal(percentDiff(current, base), 2)).append("%").toString();
	}

	public static String formatPercentOffset(int diff) {
		// diff is treated as an offset from 10000, so 500 goes through percentDiff(10500, 10000) =
		// 500 and shows "5.00%". A diff of -10000 makes current zero, so the result is "0.00%".
		return diff == 0 ? "--" : new StringBuffer().append(formatDecimal(percentDiff(diff + 10000, 10000), 2)).append("%").toString();
	}

	public static String formatTime(int value) {
		try {
			String text = String.valueOf(value);
			// Three-digit values get one leading zero, so 930 gives "09:30". Digits past the
			// fourth are dropped, so 12345 gives "12:34". Values under 100 stay shorter than four
			// characters, substring throws, and "-" is returned.
			if (text.length() < 4) text = new StringBuffer("0").append(text).toString();
			text = new StringBuffer(text.substring(0, 2)).append(":").append(text.substring(2, 4)).toString();
			return text;
		} catch (Exception e) {
			return "-";
		}
	}

	public static String formatCentiValue(int value) {
		if (value == 0) return "-";
		// Below 100 the value is shown in hundredths, so 5 gives "0.05" and 50 gives "0.50". From
		// 100 up the fraction is dropped, so 250 gives "2".
		if (value < 100) {
			return new StringBuffer(value < 10 ? "0.0" : "0.").append(value).toString();
		}
		// The division truncates, so 199 also gives "1".
		return String.valueOf(value / 100);
	}

	public static long decodeBits(int value) {
		// top two bits hold a shift count in units of 4 bits
		int shift = (value >>> 30) & 3;
		// With a zero count the top two bits are clear, so the value is returned unchanged and is
		// never negative.
		if (shift == 0) return value;
		// The low 30 bits are shifted left by 4, 8 or 12 bits. (1 << 30) | 3 gives 3 << 4 = 48,
		// and the largest result stays below 2 to the power 42, so it fits in a long.
		long bits = value & 1073741823L;
		bits = (bits << (shift<<2));
		return bits;
	}
}
