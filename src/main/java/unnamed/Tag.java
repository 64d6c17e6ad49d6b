/*
 * Parses a single markup tag string into a lowercased name, a state for opening, closing or
 * self-closing, and a table of attribute values. Text not wrapped in angle brackets is kept whole
 * as the name, with state 0 and no attributes. Attribute values are either double-quoted or end at
 * the next space, and getAttribute returns null when there are no attributes or the name is
 * absent.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Tag {

  private String tagName = "";

  private Hashtable attributes = null;

  /**
   * 0 for plain text, 1 for an opening tag, 2 for a closing tag, 3 for a self-closing tag.
   */
  private int state = 0;

  public Tag() {
  }

  public Tag(String s) {
    this();

    if (s.charAt(0) == '<' && s.charAt(s.length() - 1) == '>') {
      String content = s.substring(1, s.length() - 1);

      if (content.charAt(0) == '/') {
        content = content.substring(1).trim();
        state = 2;
      } else if (content.charAt(content.length() - 1) == '/') {
        content = content.substring(0, content.length() - 1).trim();
        state = 3;
      } else {
        content = content.trim();
        state = 1;
      }

      int sp = 0;

      if ((sp = content.indexOf(' ')) > -1) {
        // Attributes are read from the text after the first space; their names keep their case,
        // while the tag name is lowercased.
        String remainder = content.substring(sp + 1).trim();

        attributes = new Hashtable();

        int eq = 0;

        while ((eq = remainder.indexOf('=')) > -1) {
          String aName = remainder.substring(0, eq).trim();
          String tempValue = remainder.substring(eq + 1).trim();
          String aValue = "";
          int fsp = 0;

          // For a remainder of a="x y" b=z, the quoted branch takes x y up to the quote at index
          // 4, and the next pass reads b=z to the end of the string.
          if (tempValue.charAt(0) == '"') {
            aValue = tempValue.substring(1, fsp = tempValue.indexOf('"',
                                                                    1));
          } else {
            fsp = tempValue.indexOf(' ');

            if (fsp == -1) {
              fsp = tempValue.length();
            }

            aValue = tempValue.substring(0, fsp);
          }

          // Steps past the terminating quote or space at fsp; when the value ran to the end, the
          // remainder becomes empty and the loop stops.
          remainder = fsp < tempValue.length() ? tempValue.substring(fsp + 1).trim() : "";

          // A repeated attribute name overwrites its earlier value.
          attributes.put(aName, aValue);
        }

        content = content.substring(0, sp).trim();
      }

      tagName = content.toLowerCase();
    } else {
      tagName = s;
    }
  }

  public final String getTagName() {
    return tagName;
  }

  public final String getAttribute(String name) {
    String str = null;

    if (attributes == null) {
      return str;
    }

    Object value = attributes.get(name);

    if (value == null) {
      return str;
    }

    str = (String) value;

    return str;
  }

  public final int getState() {
    return state;
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer("Tag name=``" + tagName + "''" +
                                       " state = " + state);

    if (attributes != null) {
      Enumeration keys = null;
      String key = null;

      keys = attributes.keys();

      while (keys.hasMoreElements()) {
        key = (String) keys.nextElement();
        sb.append("\n\t" + key + "=``" + attributes.get(key) + "''");
      }
    }

    return sb.toString();
  }
}
