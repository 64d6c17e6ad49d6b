/*
 * Renders a WML page inside a fixed rectangle and passes navigation calls on to a PageModel. The
 * caller sets the address with setUrl and then hands the fetched bytes to load. load derives the
 * site root and base directory, decodes and parses the bytes in two WmlParser passes, and refills
 * the model; a null packet produces a generated error page instead. resolveUrl turns relative
 * links and image references into absolute addresses using the stored root and base. draw
 * translates and clips the graphics context so the model paints in local coordinates.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * WML page view with link focus navigation.
 */
public final class BrowserView {
    int x;
    private int y;
    int width;
    int height;
    private String pageUrl;
    /**
     * rootUrl is the site root and baseUrl the page's directory with the query string removed;
     * resolveUrl prefixes relative links with one or the other.
     */
    private String rootUrl;
    String baseUrl;

    /*
     * default encoding is utf-8
     */
    private String encoding = "UTF-8";

    public int lineHeight;
    private Image logo;
    private WmlParser parser;
    private PageModel page;
    private boolean focused;

    /**
     * Constructs a BrowserView using the given bounds.
     */
    public BrowserView(Rect aRect) {
        this.x = aRect.x;
        this.y = aRect.y;
        this.width = aRect.width;
        this.height = aRect.height;

        lineHeight = AppConfig.fontHeight + 2;

        try {
            // If the resource cannot be loaded the trace is printed and logo stays null, so
            // getImageOf then returns null.
            logo = Image.createImage("/screen/logo.png");
        } catch (Exception x) {
            x.printStackTrace();
        }

        // Parser and model are created once and reused for every load; parseDocument resets the
        // model before each fill.
        parser = new WmlParser();
        page = new PageModel(this);
    }

    /**
     * Sets the URL of the document to be loaded.
     */
    public final void setUrl(String url) {
        pageUrl = url;
    }

    public final void load(byte[] packet) {
        String url = pageUrl;

        this.rootUrl = UrlUtils.getSiteRoot(url);

        int i = url.indexOf('?');
        String baseu = null;

        if (i != -1) {
            baseu = url.substring(0, i);
        } else {
            baseu = url;
        }

        this.baseUrl = UrlUtils.getBaseUrl(baseu);

        // With no packet, a small WML page linking back to pageUrl is built. It is encoded in the
        // view's encoding, or in the platform default if that encoding is unsupported.
        if (packet == null) {
            String error = ("" +
                           "无法访问服务器" + "<br>" +
                           "页面<a href=\"" + pageUrl + "\">" + pageUrl + "</a><br/>" +
                           "没有找到\n" + "<br/>请尝试使用cmnet连接.");
            error += "<br/>";
            try {
                parseDocument(error.getBytes(encoding));
            } catch (UnsupportedEncodingException e) {
                parseDocument(error.getBytes());
            }
        } else {
            parseDocument(packet);
        }
        page.restoreFocus();
    }

    /**
     * Bytes that fail to decode are ignored, so the model keeps its previous image.
     */
    public final void loadImage(byte[] bytes) {
        Image img = null;

        try {
            img = Image.createImage(bytes, 0, bytes.length);
        } catch (Exception x) {
            ;
        }

        if (img != null) {
            page.setCurrentImage(img);
        }
    }

    public final int getContentHeight() {
        return page.lastRowIndex();
    }

    /**
     * Returns the next queued image URL, or null when none is left. The URL is resolved against
     * this page and &amp; is unescaped.
     */
    public final String nextImageUrl() {
        String imageUrl = page.nextImageUrl();

        if (imageUrl == null) {
            return imageUrl;
        }

        return UrlUtils.replaceAll(resolveUrl(imageUrl), "&amp;", "&");
    }

    public final boolean hitTest(int px, int py) {
        return page.hitTest(px, py);
    }

    /**
     * The first parse turns the stream into lines and a second pass refines them. If the second
     * pass throws, the model is filled from the first-pass lines so that a page still shows.
     */
    private void parseDocument(byte[] doc) {
        Vector lines = null;

        ByteArrayInputStream bais = new ByteArrayInputStream(doc, 0, doc.length);
        InputStreamReader reader = null;

        try {
            reader = new InputStreamReader(bais, encoding);
        } catch (Exception e) {
            e.printStackTrace();
            reader = new InputStreamReader(bais);
        }

        lines = parser.parse(reader);

        Vector newLines = null;

        try {
            newLines = parser.parse(lines);
        } catch (Exception y) {
            y.printStackTrace();
            page.reset();
            page.parse(lines);

            return;
        }

        page.reset();
        page.parse(newLines);
    }

    /**
     * Resolves the given URL relative to the location of the current page (if
     * the URL is relative).
     */
    public final String resolveUrl(String url) {
        // Strip leading spaces.
        while (url.startsWith(" ")) {
            url = url.substring(1);
        }

        url = UrlUtils.replaceAll(url, "&amp;", "&");

        // Absolute http and https links return unchanged, and a fragment link returns the current
        // page address. A leading slash or backslash is dropped and the rest is appended to
        // rootUrl, so "/img/a.png" becomes rootUrl + "img/a.png". Anything else is appended to
        // baseUrl.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        } else if (url.startsWith("#")) {
            return pageUrl;
        } else if (url.startsWith("/") || url.startsWith("\\")) {
            return rootUrl + url.substring(1);
        }

        return baseUrl + url;
    }

    /**
     * Returns how many leading characters go on the first line, or 0 when the whole string fits
     * with no newline. A newline at index i returns i + 1, which counts the newline; "ab\ncd"
     * gives 3. Overflow at index i returns i, so the overflowing character starts the next line.
     * The result is at least 1, so a single character wider than pixels still advances.
     */
    private static int measureLine(String str, int pixels, boolean hyphenate) {
        int textWidth = 0;
        int lastIndex = 0;

        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '\n') {
                return (i == 0) ? (lastIndex + 1) : (lastIndex + 2);
            }

            char ch = str.charAt(i);
            textWidth += AppConfig.uiFont.charWidth(ch);

            if (textWidth > pixels) {
                return lastIndex + 1;
            }

            lastIndex = i;
        }

        return 0;
    }

    /**
     * Breaks a string of text into smaller strings with a bounding width of
     * 'width' pixels.
     *
     * @param text
     *            The string of text to break up.
     * @param width
     *            The maximum width in pixels that the text can occupy.
     *
     * @return a Vector containing the broken up text.
     */
    public final Vector wrapText(String text, int width) {
        // A trailing newline is consumed but dropped from the stored line, so "ab\ncd" yields "ab"
        // and "cd". When measureLine returns 0 the rest becomes the last line, which can be empty.
        // An exception ends wrapping, and the lines gathered so far are returned.
        Vector lines = new Vector();
        String remaining = text;

        try {
            while (true) {
                int p = measureLine(remaining, width, false);

                if (p == 0) {
                    lines.addElement(remaining);

                    break;
                }

                String line;

                if (remaining.charAt(p - 1) == '\n') {
                    line = remaining.substring(0, p - 1);
                } else {
                    line = remaining.substring(0, p);
                }

                lines.addElement(line);

                remaining = remaining.substring(p, remaining.length());
            }
        } catch (Exception x) {
            x.printStackTrace();
        }

        return lines;
    }

    /**
     * Returns the logo image, whatever the given URL.
     */
    public final Image getImageOf(String url) {
        Image image = null;

        try {
            url = UrlUtils.replaceAll(url, "&amp;", "&");
            image = logo;
        } catch (Exception x) {
            x.printStackTrace();
            image = logo;
        }

        return image;
    }

    public final boolean focusPrevious() {
        return page.focusPrevious();
    }

    public final boolean focusPreviousItem() {
        return page.focusPreviousItem();
    }

    public final void focusNext() {
        page.focusNext();
    }

    public final void focusNextItem() {
        page.focusNextItem();
    }

    public final void moveToNextRow() {
        page.moveToNextRow();
    }

    public final void moveToPrevRow() {
        page.moveToPrevRow();
    }

    public final int getScrollPosition() {
        return page.currentRow();
    }

    /**
     * Returns null when no link has focus; otherwise the link goes through resolveUrl.
     */
    public final String getFocusedUrl() {
        TaggedValue link = page.currentLink();

        if (link != null) {
            return resolveUrl(link.url);
        }

        return null;
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Draws the page.
     */
    public final void draw(Graphics g) {
        g.setFont(AppConfig.uiFont);

        // The translation puts the model's origin at the view's corner and is undone at the end.
        // The area is filled with black before the page is painted.
        g.translate(this.x, this.y);
        g.setClip(0, 0, this.width, this.height);
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);

        page.paint(g, focused);

        g.translate(-this.x, -this.y);
    }

    public final boolean isEmpty() {
        return page.isEmpty();
    }
}
