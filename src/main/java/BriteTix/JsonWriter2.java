package BriteTix;

/**
 * JsonWriter2 implements the required special logic for writing consecutive objects using the same writer object and clear.
 *
 * <p>Important! clear must be called to reuse the writer. Otherwise a syntax error will be produced
 *
 * Notes:
 *  1. object mutator functions return a reference to the same object to allow chaining
 */
public class JsonWriter2 {
  private boolean needsComma = false;
  private StringBuffer buffer = new StringBuffer();

    /**
     * needsComma records whether the next element needs a "," before it. Openers clear it and
     * completed values set it.
     */
    public JsonWriter2 startObject() {
    separate();
    buffer.append('{');
    needsComma = false;
    return this;
  }

    public JsonWriter2 endObject() {
    buffer.append('}');
    needsComma = true;

    return this;
  }

    public JsonWriter2 startArray() {
    separate();
    buffer.append('[');
    needsComma = false;

    return this;
  }

    public JsonWriter2 endArray() {
    buffer.append(']');
    needsComma = true;

    return this;
  }

    public JsonWriter2 addString(String str) {
      return addValue(str, true);
    }

    /**
     * Writes the value as an array element, preceded by a comma if one is needed.
     */
    public JsonWriter2 addValue(String value, boolean shouldQuote) {
    separate();

    return appendValue(value, shouldQuote);
  }

  public JsonWriter2 addPair(String name, String value) {
    return addPairEncoded(name, value, true);
  }

    public JsonWriter2 addPairEncoded(String name, String value, boolean shouldQuote) {
    // There is no separate call between key and value, because addKey already cleared needsComma.
    return addKey(name).appendValue(value, shouldQuote);
  }

    public JsonWriter2 addKey(String name) {
    separate();
    buffer.append(StringUtil.quote(name));
    buffer.append(':');

    return this;
  }

    /**
     * A null value is written as the bare literal null, whatever shouldQuote says.
     */
    public JsonWriter2 appendValue(String value, boolean shouldQuote) {
    if (value == null) {
      buffer.append("null");
    } else {
        buffer.append(shouldQuote ? quoteIfNeeded(value) : value);
      }

    needsComma = true;

    return this;
  }

    public JsonWriter2 appendRaw(String text) {
    separate();

    buffer.append(text);
    needsComma = true;

    return this;
  }

    public JsonWriter2 separate() {
    if (needsComma) {
        buffer.append(',');
      }
    needsComma = false;
    return this;
  }

    /**
     * Call clear before reusing the writer. Otherwise the leftover needsComma and text would join
     * the next document onto the previous one.
     */
    public JsonWriter2 clear() {
    needsComma = false;
    buffer.setLength(0);
    return this;
  }

    @Override
	public String toString() {
    return buffer.toString();
  }

  private static String quoteIfNeeded(String str) {
    if (str == null) {
      return "null";
    }

    if (str.length() <= 0) {
      return "\"\"";
    }

    return StringUtil.quote(str);
  }
}
