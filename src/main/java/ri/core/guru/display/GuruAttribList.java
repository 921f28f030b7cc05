/*
 * Parses a byte array into a KeyValMap and keeps one abbreviated key/value string per entry,
 * sorted for display, while toString builds a short label for the whole object.
 */
package ri.core.guru.display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import ri.core.container.KeyValMap;

public class GuruAttribList extends ArrayList
{
  private KeyValMap _guruKeys = null;

  public GuruAttribList(byte[] gatFile)
  {
    _guruKeys = new KeyValMap(gatFile);
    Iterator iter = _guruKeys.keySet().iterator();
    while(iter.hasNext())
    {
      String key = (String)iter.next();
      String val = _guruKeys.getValFor(key);
      // Only strings are added, so the sort below uses natural String order.
      add(KeyValMap.getAbbrevKeyValString(key, val, true));
    }
    Collections.sort(this);
  }
  public KeyValMap guruKeys() { return _guruKeys; }

  /**
   * Label is "ObjClass: name [Cid]", each part left out when missing; name is Name when it equals
   * Title, "Name / Title" when they differ, else whichever exists. Name=a, Title=b, Cid=7 and no
   * ObjClass give "a / b [7]".
   */
  public String toString()
  {
    String objClass = _guruKeys.getValFor("ri.sys.ObjClass");
    String name = _guruKeys.getValFor("ri.sys.Name");
    String title = _guruKeys.getValFor("ri.sys.Title");
    String cid = _guruKeys.getValFor("ri.sys.Cid");
    if (cid != null)
      cid = cid.trim();

    String useName = null;
    if ((name != null) && (title != null))
    {
      if (name.equals(title))
        useName = name;
      else
        useName = name + " / " + title;
    }
    else
    if (name != null)
      useName = name;
    else
    if (title != null)
      useName = title;

    StringBuffer sb = new StringBuffer();
    if (objClass != null)
      sb.append(objClass).append(": ");
    if (useName != null)
      sb.append(useName);
    if (cid != null)
      sb.append(" [").append(cid).append(']');
    return sb.toString();
  }
}
