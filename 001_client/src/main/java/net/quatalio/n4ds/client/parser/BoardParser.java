/*
 * Maps key/value lines to ThreadInfo records: id and res are stored as read, title is unescaped
 * first, and any other key is ignored.
 */
package net.quatalio.n4ds.client.parser;

import net.quatalio.n4ds.client.ThreadInfo;
import net.quatalio.n4ds.client.Util;

public class BoardParser extends ItemListParser<ThreadInfo> {

  @Override
  protected void applyValue(ThreadInfo item, String key, String val) {
    if(key.equals("id")) item.setId(val);
    else if(key.equals("title")) item.setTitle(Util.unescape(val));
    else if(key.equals("res")) item.setResponse(val);
  }

  @Override
  protected ThreadInfo createItem() {
    return new ThreadInfo();
  }
}
