/*
 * Parses text made of "key:value" lines into a list of items. Each run of consecutive matching
 * lines fills one item, and any line that does not match, such as a blank one, closes it.
 * Subclasses supply createItem and applyValue. The raw current line is kept in a field so that
 * applyValue can read it.
 */
package net.quatalio.n4ds.client.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ItemListParser<T> {

  /**
   * The key is everything before the first colon, and the value is the rest, which must not be
   * empty. For example "title: a:b" gives key "title" and value " a:b", and both are trimmed
   * later.
   */
  private static final Pattern PATTERN = Pattern.compile("^([^:]+):(.+)$");

  protected List<T> list;
  protected T item;
  protected String line;

  public List<T> parse(File file, String encode) throws IOException {
    // The stream is closed in finally, so it is released even when parsing throws.
    FileInputStream in = new FileInputStream(file);
    try {
      return parse(in, encode);
    }
    finally {
      in.close();
    }
  }

  public List<T> parse(InputStream in, String encode) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, encode));
    return parse(reader);
  }

  /**
   * Synchronized because list, item and line are instance fields that every call resets and fills.
   */
  public synchronized List<T> parse(BufferedReader reader) throws IOException {
    list = new ArrayList<T>();
    item = null;
    line = null;
    while((line = reader.readLine()) != null) {
      Matcher m = PATTERN.matcher(line);
      if(m.find()) {
        if(item == null) {
          item = createItem();
          list.add(item);
        }
        // A key repeated within one item is simply applied again, so the subclass decides the
        // outcome.
        applyValue(item, m.group(1).trim(), m.group(2).trim());
      }
      else {
        // Ending the current item makes the next matching line start a new one. For example
        // "id:1", "", "id:2" yields two items.
        item = null;
      }
    }
    return list;
  }

  protected abstract void applyValue(T item, String key, String val);
  protected abstract T createItem();
}
