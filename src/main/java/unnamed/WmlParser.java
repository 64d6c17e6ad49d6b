package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Splits a WML page into tokens for PageModel in two passes. The first pass cuts the text into
 * pieces: each markup "<...>" and each run of text between them, as they stand. The second turns
 * every markup piece into a Tag and every text run into a trimmed String with its entities
 * decoded; it drops empty text, the XML declaration, DOCTYPE and comments.
 */
final class WmlParser {

    WmlParser() {
    }

    /**
     * First pass. A comment is one piece even when it holds '>'. A read error ends the page
     * where it happened.
     */
    final Vector parse(Reader reader) {
        Vector pieces = new Vector();
        StringBuffer piece = new StringBuffer();
        boolean inMarkup = false;
        try {
            int c;
            while ((c = reader.read()) != -1) {
                if (!inMarkup && c == '<') {
                    if (piece.length() > 0) {
                        pieces.addElement(piece.toString());
                    }
                    piece.setLength(0);
                    inMarkup = true;
                }
                piece.append((char) c);
                if (inMarkup && c == '>') {
                    String markup = piece.toString();
                    if (!markup.startsWith("<!--") || markup.endsWith("-->")) {
                        pieces.addElement(markup);
                        piece.setLength(0);
                        inMarkup = false;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (piece.length() > 0) {
            pieces.addElement(piece.toString());
        }
        return pieces;
    }

    /**
     * Second pass. The text after an opening title is always a String, even an empty one,
     * because PageModel reads the title as the next token.
     */
    final Vector parse(Vector pieces) {
        Vector tokens = new Vector();
        boolean afterTitle = false;
        for (int i = 0; i < pieces.size(); i++) {
            String piece = (String) pieces.elementAt(i);
            if (piece.startsWith("<")) {
                if (piece.startsWith("<?") || piece.startsWith("<!")) {
                    continue;
                }
                if (afterTitle) {
                    tokens.addElement("");
                }
                Tag tag = new Tag(piece);
                tokens.addElement(tag);
                afterTitle = tag.getState() == 1 && tag.getTagName().toLowerCase().equals("title");
            } else {
                String text = decode(piece.trim());
                if (text.length() > 0 || afterTitle) {
                    tokens.addElement(text);
                    afterTitle = false;
                }
            }
        }
        return tokens;
    }

    /**
     * Decodes &amp; &lt; &gt; &quot; &apos; &nbsp; and numeric references. An unknown or
     * unterminated entity is kept as written.
     */
    private static String decode(String text) {
        if (text.indexOf('&') < 0) {
            return text;
        }
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = text.indexOf(';', i);
            if (c != '&' || end < 0) {
                out.append(c);
                i++;
                continue;
            }
            String name = text.substring(i + 1, end);
            int value = -1;
            if (name.equals("amp")) {
                value = '&';
            } else if (name.equals("lt")) {
                value = '<';
            } else if (name.equals("gt")) {
                value = '>';
            } else if (name.equals("quot")) {
                value = '"';
            } else if (name.equals("apos")) {
                value = '\'';
            } else if (name.equals("nbsp")) {
                value = ' ';
            } else if (name.startsWith("#")) {
                try {
                    value = name.startsWith("#x") || name.startsWith("#X")
                            ? Integer.parseInt(name.substring(2), 16)
                            : Integer.parseInt(name.substring(1));
                } catch (NumberFormatException e) {
                    value = -1;
                }
            }
            if (value < 0) {
                out.append(c);
                i++;
            } else {
                out.append((char) value);
                i = end + 1;
            }
        }
        return out.toString();
    }
}
