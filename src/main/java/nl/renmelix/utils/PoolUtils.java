/*
 * Helpers that strip a four-character type prefix from ids, read a last-modified timestamp from a
 * map and parse a URI query into an ordered multimap.
 */
package nl.renmelix.utils;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PoolUtils {

  /**
   * Removes one leading "cid_", so "cid_12" gives "12"; other ids come back unchanged. id must not
   * be null.
   */
  public static String removePrefixCid(String id) {
    if (id.startsWith("cid_")) id = id.substring(4);
    return id;
  }

  public static String removePrefixSid(String id) {
    if (id.startsWith("sid_")) id = id.substring(4);
    return id;
  }

  public static String removePrefixMid(String id) {
    if (id.startsWith("mid_")) id = id.substring(4);
    return id;
  }

  /**
   * last_modified may be a String or a map holding it under "$timestamp"; any other shape, or no
   * entry, gives null.
   */
  public static String getLastModified(Map tourMap) {
    if (tourMap == null) return null;
    Object obj = tourMap.get("last_modified");
    if (obj instanceof Map) obj = ((Map) obj).get("$timestamp");
    return obj instanceof String ? (String) obj : null;
  }

  /**
   * Keys keep first-seen order and repeats collect values: "a=1&a=2&b" gives {a=[1, 2], b=[null]}.
   * Missing '=' or an empty value yields null; a key without '=' stays undecoded.
   */
  public static Map<String, List<String>> splitQuery(Uri uri) throws UnsupportedEncodingException {
    final Map<String, List<String>> queryPairs = new LinkedHashMap<String, List<String>>();
    final String query = uri.getQuery();
    if (query == null) return queryPairs;
    final String[] pairs = query.split("&");
    for (String pair : pairs) {
      final int idx = pair.indexOf("=");
      final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
      if (!queryPairs.containsKey(key)) {
        queryPairs.put(key, new LinkedList<String>());
      }
      final String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
      queryPairs.get(key).add(value);
    }
    return queryPairs;
  }
}
