/*
 * Builds Response records from key/value lines, each one linked to the ThreadInfo given at
 * construction. For every recognised key it sets the field and also keeps the raw source line in a
 * per-item list. createItem gives each response its own list, and applyValue appends to the most
 * recently created list, which belongs to the current item.
 */
package net.quatalio.n4ds.client.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quatalio.n4ds.client.Response;
import net.quatalio.n4ds.client.ThreadInfo;
import net.quatalio.n4ds.client.Util;

public class ResponseParser extends ItemListParser<Response> {

  /**
   * The img value is an id of digits and lowercase letters followed by four integers. For example
   * "ab12,10,20,300,200" gives offset 10,20 and size 300x200. There is no end anchor, so trailing
   * text is allowed.
   */
  private static final Pattern IMG_PATTERN = Pattern.compile("^([0-9a-z]+),(\\d+),(\\d+),(\\d+),(\\d+)");
  private ThreadInfo tinfo;

  private List<String> srclines;

  public ResponseParser(ThreadInfo tinfo) {
    super();
    this.tinfo = tinfo;
  }

  /**
   * Keys other than the six tested here are ignored and their lines are not recorded.
   */
  protected void applyValue(Response item, String key, String val) {
    if(key.equals("no")) {
      item.setNo(val);
      srclines.add(line);
    }
    if(key.equals("date")) {
      item.setDate(val);
      srclines.add(line);
    }
    if(key.equals("uid")) {
      item.setUid(val);
      srclines.add(line);
    }
    if(key.equals("name")) {
      val = Util.unescape(val);
      item.setName(val);
      srclines.add(line);
    }
    if(key.equals("body")) {
      val = Util.unescape(val);
      item.setText(val);
      srclines.add(line);
    }
    if(key.equals("img")) {
      Matcher im = IMG_PATTERN.matcher(val);
      // An img value that does not match leaves the image fields unset and its line unrecorded. A
      // number too large for int makes parseInt throw.
      if(im.find()) {
        item.setImgid(im.group(1));
        item.setOffsetX(Integer.parseInt(im.group(2)));
        item.setOffsetY(Integer.parseInt(im.group(3)));
        item.setImageWidth(Integer.parseInt(im.group(4)));
        item.setImageHeight(Integer.parseInt(im.group(5)));
        srclines.add(line);
      }
    }
  }

  protected Response createItem() {
    Response response = new Response();
    response.setThreadInfo(tinfo);
    srclines = new ArrayList<String>();
    response.setSrclines(srclines);
    return response;
  }
}
