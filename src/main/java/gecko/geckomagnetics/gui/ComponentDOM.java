/*
 * Static helpers that write component settings into a DOM tree and read them back, plus lookups
 * from numeric database ids to display names. Subclasses implement save to append their own
 * children, and the add and save writers create nodes through the owner document of the given
 * element, while the matching get readers pull the same tags back out. A range is stored as an
 * element whose text is the minimum, with a fixed attribute and, when not fixed, to and by
 * attributes. Readers return defaults for missing or malformed data, except getFirst, which
 * throws.
 */
package gecko.geckomagnetics.gui;

import gecko.geckomagnetics.gui.guielements.DoubleRange;
import gecko.geckomagnetics.gui.guielements.IntegerRange;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * default implementation of methods
 */
public abstract class ComponentDOM {

  /**
   * Writes this component's state as children of n, which must belong to a Document because the
   * helpers create nodes through getOwnerDocument.
   */
  public abstract void save(Element n);

  /**
   * Writes one range element named string: a fixed range keeps only min as text, otherwise max and
   * delta go into the to and by attributes. Values are turned into text by concatenation, so a
   * Double 1 becomes "1.0" and an Integer 1 becomes "1"; e.g. min 1.0, max 5.0, delta 0.5, not
   * fixed gives <tag fixed="no" to="5.0" by="0.5">1.0</tag>.
   */
  public static <T> void addRange(Element n, String string, T min, T max, T delta, boolean fixed) {
    Document doc = n.getOwnerDocument();
    Element range = doc.createElement(string);
    if (fixed) {
      range.setAttribute("fixed", "yes");
    } else {
      range.setAttribute("fixed", "no");
      range.setAttribute("to", "" + max);
      range.setAttribute("by", "" + delta);
    }
    range.appendChild(doc.createTextNode("" + min));
    n.appendChild(range);
  }

  /**
   * Returns the first element named tag anywhere below n in document order, not only among direct
   * children, and throws a RuntimeException instead of returning null when there is none.
   */
  public static Element getFirst(Element n, String tag) {
    NodeList el = n.getElementsByTagName(tag);
    if (el.getLength() == 0)
      throw new RuntimeException("<" + tag + "> not present");
    return (Element) el.item(0);
  }

  /**
   * Appends an element whose text is child.toString(), so a null child fails with a
   * NullPointerException.
   */
  public static void add(Element n, String string, Object child) {
    Document doc = n.getOwnerDocument();
    Element e = doc.createElement(string);
    e.appendChild(doc.createTextNode(child.toString()));
    n.appendChild(e);
  }

  /**
   * Reads a range written by addRange. A missing element returns defaultRange itself, and an
   * unparsable number falls back to 0. A fixed attribute that is absent, or anything other than
   * "no" in any case, counts as fixed, so only min is read.
   */
  public static DoubleRange getDoubleRange(Element n, String string, DoubleRange defaultRange) {
    NodeList el = n.getElementsByTagName(string);
    if (el.getLength() == 0) {
      return defaultRange;
    }
    Element rangeElement = (Element) el.item(0);
    double min = 0;
    try {
      min = Double.parseDouble(rangeElement.getTextContent());
    } catch (NumberFormatException e) {
    }
    DoubleRange range;
    boolean fixed = !"no".equalsIgnoreCase(rangeElement.getAttribute("fixed"));
    if (fixed) {
      range = new DoubleRange(min);
    } else {
      // The to and by attributes are parsed separately, so one bad attribute zeroes only its own
      // value; e.g. to="abc" by="0.5" gives max 0 and delta 0.5.
      double max = 0, delta = 0;
      try {
        max = Double.parseDouble(rangeElement.getAttribute("to"));
      } catch (NumberFormatException e) {
      }
      try {
        delta = Double.parseDouble(rangeElement.getAttribute("by"));
      } catch (NumberFormatException e) {
      }
      range = new DoubleRange(min, max, delta, fixed);
    }
    return range;
  }

  /**
   * A new default range is built on each call, so callers never share one instance.
   */
  public static DoubleRange getDoubleRange(Element n, String string) {
    return getDoubleRange(n, string, new DoubleRange(0));
  }

  /**
   * Integer counterpart of getDoubleRange, accepting numbers written as doubles so that ranges
   * saved from double values still load.
   */
  public static IntegerRange getIntegerRange(Element n, String string, IntegerRange defaultRange) {
    NodeList el = n.getElementsByTagName(string);
    if (el.getLength() == 0) {
      return defaultRange;
    }
    Element rangeElement = (Element) el.item(0);
    IntegerRange range = new IntegerRange(0);
    int min = 0;
    boolean tryAsDouble = false;
    // min is parsed as an int first; if that fails or yields 0, it is parsed again as a double and
    // rounded, e.g. "2.6" fails parseInt and becomes 3, while "12" stays 12. If both parses fail,
    // min stays 0.
    try {
      min = Integer.parseInt(rangeElement.getTextContent());
      if (min == 0)
        tryAsDouble = true;
    } catch (NumberFormatException e) {
      tryAsDouble = true;
    }
    if (tryAsDouble) {
      try {
        min = (int) Math.round(Double.parseDouble(rangeElement.getTextContent()));
      } catch (NumberFormatException e) {
      }
      // Reset so the flag left from min does not force the double path for max.
      tryAsDouble = false;
    }
    boolean fixed = !"no".equalsIgnoreCase(rangeElement.getAttribute("fixed"));
    if (fixed) {
      // A fixed integer range stores 0 for max and delta, whatever to and by attributes the
      // element carries.
      range = new IntegerRange(min, 0, 0, fixed);
    } else {
      int max = 0, delta = 0;
      try {
        max = Integer.parseInt(rangeElement.getAttribute("to"));
        if (range.max == 0)
          tryAsDouble = true;
      } catch (NumberFormatException e) {
        tryAsDouble = true;
      }
      // When the int parse of to fails it is read as a double and rounded, e.g. "7.5" gives 8; if
      // that also fails, max stays 0.
      if (tryAsDouble) {
        try {
          max = (int) Math.round(Double.parseDouble(rangeElement.getAttribute("to")));
        } catch (NumberFormatException e) {
        }
        tryAsDouble = false;
      }
      // delta follows the same rule as min: an int of 0 or an unparsable int triggers the rounded
      // double parse, e.g. "0.4" rounds to 0 and "0.6" to 1.
      try {
        delta = Integer.parseInt(rangeElement.getAttribute("by"));
        if (delta == 0)
          tryAsDouble = true;
      } catch (NumberFormatException e) {
        tryAsDouble = true;
      }
      if (tryAsDouble) {
        try {
          delta = (int) Math.round(Double.parseDouble(rangeElement.getAttribute("by")));
        } catch (NumberFormatException e) {
        }
      }
      range = new IntegerRange(min, max, delta, fixed);
    }
    return range;
  }

  /**
   * Uses a new IntegerRange(0) per call as the result for an absent element.
   */
  public static IntegerRange getIntegerRange(Element n, String string) {
    return getIntegerRange(n, string, new IntegerRange(0));
  }

  /**
   * Returns the text of the first matching descendant, or an empty string when absent, so callers
   * cannot tell a missing element from an empty one.
   */
  public static String getString(Element n, String string) {
    NodeList el = n.getElementsByTagName(string);
    if (el.getLength() == 0) {
      return "";
    } else {
      Element stringElement = (Element) el.item(0);
      return stringElement.getTextContent();
    }
  }

  /**
   * Returns 0 both when the element is missing and when its text is not a number, e.g. "1,5" gives
   * 0.
   */
  public static double getDouble(Element n, String string) {
    NodeList el = n.getElementsByTagName(string);
    if (el.getLength() == 0) {
      return 0;
    } else {
      Element doubleElement = (Element) el.item(0);
      try {
        return Double.parseDouble(doubleElement.getTextContent());
      } catch (NumberFormatException e) {
        return 0;
      }
    }
  }

  /**
   * Stores all four fields of the range; getDoubleRange restores max and delta only when fixed is
   * false.
   */
  public static void addRange(Element n, String key, DoubleRange range) {
    addRange(n, key, range.min, range.max, range.delta, range.fixed);
  }

  /**
   * Saves a single integer as a fixed range, which getIntegerRange reads back as min with max and
   * delta 0.
   */
  public static void saveRange(Element n, String key, int current) {
    addRange(n, key, current, current, 0, true);
  }

  /**
   * Saves a single double as a fixed range, which getDoubleRange returns as the min of a fixed
   * range.
   */
  public static void addRange(Element n, String key, double current) {
    addRange(n, key, current, current, 0, true);
  }

  public static void addRange(Element n, String key, IntegerRange range) {
    addRange(n, key, range.min, range.max, range.delta, range.fixed);
  }

  /**
   * Writes one range element per entry, tagged with its key, in the map's iteration order; each
   * key must be a valid XML name or createElement throws a DOMException.
   */
  public static void saveRanges(Element n, Map<String, DoubleRange> input) {
    for (Map.Entry<String, DoubleRange> ae : input.entrySet()) {
      DoubleRange range = ae.getValue();
      addRange(n, ae.getKey(), range);
    }
  }

  /**
   * Inverse of saveRanges: loads every direct child element except CustomAirGap into input, keyed
   * by tag name and overwriting existing keys. Each value is looked up again by tag through
   * getDoubleRange on n, which takes the first descendant with that name, so repeated tags all
   * resolve to the first occurrence.
   */
  public static void getRanges(Element n, Map<String, DoubleRange> input) {
    NodeList nl = n.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      Node node = nl.item(i);
      if (node instanceof Element) {
        if (!"CustomAirGap".equals(node.getNodeName())) {
          Element re = (Element) node;
          DoubleRange range = getDoubleRange(n, re.getTagName());
          input.put(re.getTagName(), range);
        }
      }
    }
  }

  /**
   * Writes each entry as an element named by its key with the value as text; keys must be valid
   * XML names.
   */
  public static void addStrings(Element n, Map<String, String> strings) {
    Document doc = n.getOwnerDocument();
    for (Map.Entry<String, String> ae : strings.entrySet()) {
      Element stringElement = doc.createElement(ae.getKey());
      stringElement.appendChild(doc.createTextNode(ae.getValue()));
      n.appendChild(stringElement);
    }
  }

  /**
   * Reads every direct child element of n into strings without filtering, so n should hold only
   * string entries; a nested element contributes its combined text, and a repeated tag keeps the
   * last value.
   */
  public static void getStrings(Element n, Map<String, String> strings) {
    NodeList nl = n.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      Node node = nl.item(i);
      if (node instanceof Element) {
        Element stringElement = (Element) node;
        strings.put(stringElement.getTagName(), stringElement.getTextContent());
      }
    }
  }

  /**
   * Each float is widened to double before formatting, so 0.1f is written as 0.10000000149011612;
   * getFloatArray narrows it back to float, giving 0.1f again. Items are appended after any
   * existing children of n.
   */
  public static void addFloatArray(Element n, float[] array) {
    Document doc = n.getOwnerDocument();
    for (float val : array) {
      Element item = doc.createElement("item");
      item.appendChild(doc.createTextNode(Double.toString(val)));
      n.appendChild(item);
    }
  }

  public static void addDoubleArray(Element n, double[] array) {
    Document doc = n.getOwnerDocument();
    for (double val : array) {
      Element item = doc.createElement("item");
      item.appendChild(doc.createTextNode(Double.toString(val)));
      n.appendChild(item);
    }
  }

  /**
   * Collects every descendant named item, so n must not contain item elements of other nested
   * arrays; unparsable entries become 0, and no items gives a zero-length array.
   */
  public static double[] getDoubleArray(Element n) {
    NodeList el = n.getElementsByTagName("item");
    if (el.getLength() == 0) {
      return new double[0];
    }
    ArrayList<Double> list = new ArrayList<>();
    for (int i = 0; i < el.getLength(); i++) {
      Element item = (Element) el.item(i);
      double val;
      try {
        val = Double.parseDouble(item.getTextContent());
      } catch (NumberFormatException ex) {
        val = 0;
      }
      list.add(val);
    }
    double[] array = new double[list.size()];
    for (int i = 0; i < array.length; i++) {
      array[i] = list.get(i);
    }
    return array;
  }

  /**
   * Float counterpart of getDoubleArray: values are parsed as double and then narrowed to float.
   */
  public static float[] getFloatArray(Element n) {
    NodeList el = n.getElementsByTagName("item");
    if (el.getLength() == 0) {
      return new float[0];
    }
    ArrayList<Float> list = new ArrayList<>();
    for (int i = 0; i < el.getLength(); i++) {
      Element item = (Element) el.item(i);
      float val;
      try {
        val = (float) Double.parseDouble(item.getTextContent());
      } catch (NumberFormatException ex) {
        val = 0;
      }
      list.add(val);
    }
    float[] array = new float[list.size()];
    for (int i = 0; i < array.length; i++) {
      array[i] = list.get(i);
    }
    return array;
  }

  /**
   * Maps a winding type id to a display name and returns "unknown" for any unlisted id. These ids
   * overlap with the core shape ids, e.g. 29 is "Solid Round" here but "EI 3 air gaps" in
   * translateFromCoreTypeIdToName, so the caller must pick the matching table.
   */
  public static String translateFromWindingTypeIdToName(int wType) {
    switch (wType) {
    case 29:
      return "Solid Round";
    case 30:
      return "Litz Round";
    case 42:
      return "Foil";
    case 43:
      return "Solid Rectangular";
    }
    return "unknown";
  }

  /**
   * Maps a core shape id to a display name; unlisted ids give "unknown".
   */
  public static String translateFromCoreTypeIdToName(int shape) {
    switch (shape) {
    case 20:
      return "EE 1 air gap";
    case 23:
      return "EE 3 air gaps";
    case 24:
      return "UU 2 air gaps";
    case 25:
      return "UU 6 air gaps";
    case 26:
      return "UI";
    case 27:
      return "ETD 3 air gaps";
    case 28:
      return "ETD 1 air gap";
    case 29:
      return "EI 3 air gaps";
    case 30:
      return "EP 3 air gaps";
    case 31:
      return "EP 1 air gap";
    case 32:
      return "RM 3 air gaps";
    case 33:
      return "RM 1 air gap";
    case 34:
      return "PM 3 air gaps";
    case 35:
      return "PM 1 air gap";
    case 36:
      return "P 3 air gaps";
    case 37:
      return "P 1 air gap";
    case 38:
      return "Toroid";
    case 50:
      return "EE multiple air gaps";
    case 51:
      return "UU multiple air gaps";
    case 52:
      return "Cylinder + Round Block";
    }

    return "unknown";
  }

  /**
   * Maps a wire id to its display name; ids not in the table give "unknown".
   */
  public static String translateFromWindingIdToName(int wid) {
    switch (wid) {
    case 14:
      return "AWG10";
    case 15:
      return "AWG11";
    case 16:
      return "AWG12";
    case 18:
      return "AWG13";
    case 19:
      return "AWG14";
    case 20:
      return "AWG15";
    case 21:
      return "AWG16";
    case 22:
      return "AWG17";
    case 23:
      return "AWG18";
    case 24:
      return "AWG19";
    case 25:
      return "AWG20";
    case 26:
      return "AWG21";
    case 27:
      return "AWG22";
    case 28:
      return "AWG23";
    case 29:
      return "AWG24";
    case 30:
      return "AWG25";
    case 31:
      return "AWG26";
    case 32:
      return "AWG27";
    case 33:
      return "AWG28";
    case 34:
      return "AWG29";
    case 35:
      return "AWG30";
    case 36:
      return "AWG31";
    case 37:
      return "AWG32";
    case 38:
      return "AWG33";
    case 39:
      return "AWG34";
    case 40:
      return "AWG35";
    case 41:
      return "AWG36";
    case 42:
      return "AWG37";
    case 43:
      return "AWG38";
    case 44:
      return "AWG39";
    case 45:
      return "AWG40";
    case 46:
      return "AWG41";
    case 47:
      return "AWG42";
    case 48:
      return "AWG43";
    case 49:
      return "AWG44";
    case 50:
      return "PF AWG46 10";
    case 51:
      return "PF AWG46 12";
    case 52:
      return "PF AWG46 15";
    case 53:
      return "PF AWG46 20";
    case 54:
      return "PF AWG46 25";
    case 55:
      return "PF AWG46 30";
    case 56:
      return "PF AWG46 35";
    case 57:
      return "PF AWG46 45";
    case 58:
      return "PF AWG46 60";
    case 59:
      return "PF AWG46 75";
    case 60:
      return "PF AWG46 90";
    case 61:
      return "PF AWG46 105";
    case 62:
      return "PF AWG46 120";
    case 63:
      return "PF AWG46 135";
    case 64:
      return "PF AWG46 180";
    case 65:
      return "PF AWG46 225";
    case 66:
      return "PF AWG46 270";
    case 67:
      return "PF AWG44 6";
    case 68:
      return "PF AWG44 8";
    case 69:
      return "PF AWG44 10";
    case 70:
      return "PF AWG44 12";
    case 71:
      return "PF AWG44 15";
    case 72:
      return "PF AWG44 20";
    case 73:
      return "PF AWG44 25";
    case 74:
      return "PF AWG44 30";
    case 75:
      return "PF AWG44 35";
    case 76:
      return "PF AWG44 45";
    case 77:
      return "PF AWG44 60";
    case 78:
      return "PF AWG44 75";
    case 79:
      return "PF AWG44 90";
    case 80:
      return "PF AWG44 120";
    case 81:
      return "PF AWG44 135";
    case 82:
      return "PF AWG44 180";
    case 83:
      return "PF AWG44 225";
    case 84:
      return "PF AWG44 270";
    case 85:
      return "PF AWG41 3";

    case 87:
      return "PF AWG41 5";
    case 88:
      return "PF AWG41 6";
    case 89:
      return "PF AWG41 8";
    case 90:
      return "PF AWG41 10";
    case 91:
      return "PF AWG41 12";
    case 92:
      return "PF AWG41 15";
    case 93:
      return "PF AWG41 20";
    case 94:
      return "PF AWG41 25";
    case 95:
      return "PF AWG41 30";
    case 96:
      return "PF AWG41 35";
    case 97:
      return "PF AWG41 45";
    case 98:
      return "PF AWG41 60";
    case 99:
      return "PF AWG41 75";
    case 100:
      return "PF AWG41 90";
    case 101:
      return "PF AWG41 105";
    case 102:
      return "PF AWG41 120";
    case 103:
      return "PF AWG41 135";
    case 104:
      return "PF AWG41 180";
    case 105:
      return "PF AWG41 225";
    case 106:
      return "PF AWG41 270";
    case 107:
      return "PF AWG41 315";
    case 108:
      return "PF AWG41 405";
    case 109:
      return "PF AWG38 10";
    case 110:
      return "PF AWG38 12";
    case 111:
      return "PF AWG38 15";
    case 112:
      return "PF AWG38 20";
    case 113:
      return "PF AWG38 25";
    case 114:
      return "PF AWG38 30";
    case 115:
      return "PF AWG38 35";
    case 116:
      return "PF AWG38 45";
    case 117:
      return "PF AWG38 60";
    case 118:
      return "PF AWG38 75";
    case 119:
      return "PF AWG38 90";
    case 120:
      return "PF AWG38 105";
    case 121:
      return "PF AWG38 120";
    case 122:
      return "PF AWG38 135";
    }
    return "unknown";
  }
}
