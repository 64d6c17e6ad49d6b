/*
 * Static helpers shared by the screens. wrapText splits text into lines by measured character
 * width, removes NUL, CR and tab characters and breaks at line feeds. addUnique and saveList keep
 * the watchlist free of duplicates and write it to a record store. formatTime, formatAmount and
 * formatWanYi turn packed integers and large amounts into short strings. loadImage loads images,
 * and drawTile paints one cell of a tile sheet through a clip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text layout, time/amount formatting, persistence, and shared UI painting
 * utilities.
 */
public final class Utils {
    /**
     * Splits a string of text up into the lines ready to display on screen
     */
    public static final Vector wrapText(String text, int width, Font font) {
        if (text == null) {
            return null;
        }

        // One CJK character's width is the floor, so a very narrow width still fits a wide
        // character per line.
        int minimum = font.charWidth('哈');

        if (width < minimum) {
            width = minimum;
        }

        int offSet = 0;
        int lineWidth = 0;
        // Initial capacity and growth step are both 89 elements.
        Vector lines = new Vector(89, 89);
        StringBuffer buffer = null;

        while (true) {
            // When offSet reaches the end, the remainder becomes the last line; text ending in a
            // line feed therefore gives a trailing empty line.
            if (text.length() <= offSet) {
                lines.addElement(text);

                break;
            } else {
                switch (text.charAt(offSet)) { // 这里对各种字符处理
                    // 这里将一些乱七八糟的字符给转换了
                case 0x00: {
                    // NUL, CR and tab are deleted without advancing offSet, so the character that
                    // moves into that position is examined next. Inserting the empty string
                    // changes nothing.
                    buffer = new StringBuffer(text);
                    buffer.deleteCharAt(offSet);
                    buffer.insert(offSet, "");
                    text = buffer.toString();
                }

                    break;

                case 0x0A: {
                    lines.addElement(text.substring(0, offSet));
                    text = text.substring(offSet + 1);

                    offSet = 0;
                    lineWidth = 0;
                }

                    break;

                case 0x0D: {
                    buffer = new StringBuffer(text);
                    buffer.deleteCharAt(offSet);
                    buffer.insert(offSet, "");
                    text = buffer.toString();
                }

                    break;

                case 0x09: {
                    buffer = new StringBuffer(text);
                    buffer.deleteCharAt(offSet);
                    buffer.insert(offSet, "");
                    text = buffer.toString();
                }

                    break;

                default: {
                    // Example: with 12-pixel characters and width 30, "abcd" overflows at offSet
                    // 2. It stores "a" and restarts at "bcd", which stores "b" and leaves "cd" as
                    // the last line.
                    if ((lineWidth + font.charWidth(text.charAt(offSet))) > width && offSet > 1) {
                        // On overflow the stored line stops one character before offSet, and that
                        // character begins the next line. A line keeps at least one character.
                        lines.addElement(text.substring(0, offSet - 1));

                        offSet -= 1;
                        lineWidth = 0;
                        text = text.substring(offSet);
                        offSet = 0;
                    } else {
                        lineWidth += font.charWidth(text.charAt(offSet));
                        offSet += 1;
                    }
                }
                }
            }
        }

        return lines;
    }

    /**
     * The linear scan keeps watchlist free of equal strings and preserves first-insertion
     * order.
     */
    public static void addUnique(String s) {
        for (int i = 0; i < AppConfig.watchlist.size(); i++) {
            String name = (String) AppConfig.watchlist.elementAt(i);

            if (name.equals(s)) {
                return;
            }
        }

        AppConfig.watchlist.addElement(s);
    }

    public static void saveList() {
        RecordStoreStorage rms = new RecordStoreStorage("dazhihui");
        ByteWriter w = new ByteWriter();

        // The whole watchlist is written as one string list under the key STOCK_FREE.
        w.writeStrings(AppConfig.watchlist);

        rms.putBytes("STOCK_FREE", w.toByteArray());
    }

    public static String formatTime(int time) {
        // The packed value holds unsigned fields at bits 0-5, 6-10, 11-15, 16-19 and 20-31. Output
        // is bits 16-19 and 11-15 as two digits each, a space, then bits 6-10 and 0-5 joined by a
        // colon. Example: (3 << 16) | (15 << 11) | (9 << 6) | 5 gives "0315 09:05".
        int mask = 0x3f;
        int[] parts = new int[5];

        parts[0] = mask & time;
        mask = 0x1f;
        parts[1] = mask & (time >>> 6);
        mask = 0x1f;
        parts[2] = mask & (time >>> 11);
        mask = 0x0f;
        parts[3] = mask & (time >>> 16);
        mask = 0xfff;
        parts[4] = mask & (time >>> 20);

        StringBuffer sb = new StringBuffer();
        sb.append(padTwoDigits(parts[3])).append(padTwoDigits(parts[2]))
          .append(" ").append(padTwoDigits(parts[1])).append(":")
          .append(padTwoDigits(parts[0]));

        return sb.toString();
    }

    private static String padTwoDigits(int number) { // 用两位数字表示给定的数字
        // 小于10的数字前面需要一个0
        if (number < 10) {
            StringBuffer sb = new StringBuffer("0");
            sb.append(number);

            return sb.toString();
        }

        return Integer.toString(number);
    }

    /**
     * Formats an amount with 万/亿 units; zero gives "-".
     */
    public static String formatAmount(long amount) {
        // Zero is shown as "-"; other values go to formatWanYi as their decimal string.
        if (amount == 0) {
            return "-";
        }

        return formatWanYi(String.valueOf(amount));
    }

    /**
     * Shortens a number string longer than 7 digits with a 万 or 亿 unit.
     */
    public static String formatWanYi(String value) {
        // Strings of up to 7 characters come back trimmed but otherwise unchanged.
        value = value.trim();

        String retVal = null;
        int len = value.length();

        if (len > 7) {
            // Eight or nine characters get a dot before the last four digits, and the first five
            // characters are kept with a trailing dot dropped. "12345678" becomes "1234.5678", cut
            // to "1234." and returned as "1234万"; "123456789" gives "12345万".
            if (len < 10) {
                StringBuffer sb = new StringBuffer();
                sb.append(value.substring(0, len - 4)).append(".").append(value
                                                                          .substring(len - 4,
                                                                                     len));
                retVal = sb.toString();

                StringBuffer sb2 = new StringBuffer();
                sb2.append(retVal.substring(0, 5));

                String str = sb2.toString();

                if (str.charAt(4) == '.') {
                    sb2 = new StringBuffer();
                    sb2.append(str.substring(0, 4)).append("万");
                } else if (str.charAt(4) == '0') {
                    sb2 = new StringBuffer();
                    sb2.append(str.substring(0, 4)).append("0").append("万");
                } else {
                    sb2.append("万"); // 提前取得字符串的头5位
                }

                return sb2.toString();
            } else {
                // Ten or more characters get the dot before the last eight digits. "1234567890"
                // becomes "12.34567890", cut to "12.34" and returned as "12.34亿".
                StringBuffer sb = new StringBuffer();
                sb.append(value.substring(0, len - 8)).append(".").append(value
                                                                          .substring(len - 8,
                                                                                     len));
                retVal = sb.toString();

                StringBuffer sb2 = new StringBuffer();
                sb2.append(retVal.substring(0, 5));

                String str = sb2.toString();

                if (str.charAt(4) == '.') {
                    sb2 = new StringBuffer();
                    sb2.append(str.substring(0, 4)).append("亿");
                } else if (str.charAt(4) == '0') {
                    sb2 = new StringBuffer();
                    sb2.append(str.substring(0, 4)).append("0").append("亿");
                } else {
                    sb2.append("亿"); // 提前取得字符串的头5位
                }

                return sb2.toString();
            }
        } else {
            return value;
        }
    }

    public static Image loadImage(String s) {
        // Any failure, including a missing resource, returns null, so callers must check the
        // result.
        try {
            return Image.createImage(s);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws one cell of tileImage by clipping to width*tileWidth by tileHeight. The image is
     * then offset so that column and row, both 1-based, land at tx, ty. Example: column 3,
     * row 2 shifts the image 2*tileWidth left and 1*tileHeight up.
     */
    public static void drawTile(Graphics g, int tx, int ty, int row, int column,
                                int width) {
        g.setClip(tx, ty, width * AppConfig.tileWidth, AppConfig.tileHeight);
        g.drawImage(AppConfig.tileImage,
                    tx - ((column - 1) * AppConfig.tileWidth),
                    ty - ((row - 1) * AppConfig.tileHeight),
                    Graphics.TOP | Graphics.LEFT);
        // The clip is reset to the full screen afterwards, so a clip the caller had set does not
        // survive this call.
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    }
}
