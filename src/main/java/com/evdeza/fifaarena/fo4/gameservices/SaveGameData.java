/*
 * Holds a string-to-integer map and a string-to-string map and converts them to and from a JSON
 * document with the keys version, integer and strings. As bytes, the document uses the platform
 * default charset. Loading replaces the whole contents, so values put before a load do not survive
 * it.
 */
package com.evdeza.fifaarena.fo4.gameservices;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved game data.
 *
 * This class uses JSON to marshal data to and from byte[].
 */
public class SaveGameData {

  /**
   * Package-private, so code in the same package can read and change these maps directly.
   */
  Map<String, Integer> integers;
  Map<String, String> strings;

  public SaveGameData() {
    integers = new HashMap<>();
    strings = new HashMap<>();
  }

  public SaveGameData(byte[] data) {
    integers = new HashMap<>();
    strings = new HashMap<>();

    // A null array leaves both maps empty instead of throwing.
    if (data == null) {
      return;
    }
    String json = new String(data);
    loadFromJson(json);
  }

  public void loadFromJson(final String json) {
    // Clearing first means blank or malformed input leaves the object empty, never a mix of old
    // and new entries.
    clear();
    if (json == null || json.trim().equals("")) {
      return;
    }
    try {
      JSONObject object = new JSONObject(json);

      String version = object.getString("version");
      // Any version other than "1" throws an unchecked exception that the catches below do not
      // handle, so it reaches the caller.
      if (!version.equals("1")) {
        throw new RuntimeException("Unexpected loot format " + version);
      }

      JSONObject itemsJson = object.getJSONObject("integer");
      Iterator<String> itemIt = itemsJson.keys();
      while (itemIt.hasNext()) {
        String key = itemIt.next();
        integers.put(key, itemsJson.getInt(key));
      }
      JSONObject currenciesJson = object.getJSONObject("strings");
      Iterator<String> currencyIt = currenciesJson.keys();
      while (currencyIt.hasNext()) {
        String key = currencyIt.next();
        strings.put(key, currenciesJson.getString(key));
      }
    } catch (final JSONException ex) {
      ex.printStackTrace();
      // A syntax or type error is logged, and any entries already read are discarded, so partial
      // data is never kept.
      Log.e("SaveGameData", "Save data has a syntax error: " + json, ex);
      integers.clear();
      strings.clear();
    } catch (final NumberFormatException ex) {
      ex.printStackTrace();
      throw new RuntimeException("Save data has an invalid number in it: " + json, ex);
    }
  }

  public byte[] toBytes() {
    // Uses the default charset, matching the byte-array constructor.
    return toString().getBytes();
  }

  /**
   * Converts the save data into a JSON string.
   */
  @Override
  public String toString() {
    try {
      JSONObject itemsJson = new JSONObject();
      for (String key : integers.keySet()) {
        itemsJson.put(key, integers.get(key));
      }

      JSONObject strsJson = new JSONObject();
      for (String key : strings.keySet()) {
        strsJson.put(key, strings.get(key));
      }

      JSONObject object = new JSONObject();
      // The version is written as the number 1, while loadFromJson reads it with getString and
      // compares it against "1".
      object.put("version", 1);
      object.put("integer", itemsJson);
      object.put("strings", strsJson);
      return object.toString();
    } catch (JSONException e) {
      e.printStackTrace();
      throw new RuntimeException("Error converting save data to JSON.", e);
    }
  }

  public void clear() {
    strings.clear();
    integers.clear();
  }

  public String getString(String key) {
    String item = strings.get(key);
    return item == null ? "" : item;
  }

  public void putString(String key, String value) {
    // A null or empty value deletes the key, so getString returns "" both for a key that was never
    // set and for one that was cleared.
    if (value == null || value.isEmpty()) {
      if (strings.containsKey(key)) {
        strings.remove(key);
      }
    } else {
      strings.put(key, value);
    }
  }


}
