/*
 * Builds a copy of a Gson tree with object members sorted by key, recursing into arrays and
 * objects, while array elements keep their order. compareJson gives an order for single values:
 * JSON null first, then primitives ordered by their serialized text, then arrays and objects,
 * which all compare equal to each other.
 */
package com.daltato.util;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class JsonSorter {

  public static int compareJson(JsonElement o1, JsonElement o2) {
    int result;
    if (o1.isJsonNull() && o2.isJsonNull()) {
      // return EQ
      result = 0;
    } else if (o1.isJsonNull()) {
      result = -1;
    } else if (o2.isJsonNull()) {
      result = 1;
    } else if (o1.isJsonPrimitive() && o2.isJsonPrimitive()) {
      // Compare string versions
      String s1 = o1.toString();
      String s2 = o2.toString();

      result = s1.compareTo(s2);
    } else if (o1.isJsonPrimitive()) {
      result = -1;
    } else if (o2.isJsonPrimitive()) {
      result = 1;
    } else {
      result = 0;
    }

    return result;
  }

  /**
   * A pretty bad implementation of sorting arbitrary JsonElements by going through and sorting
   * everything individually.
   * @see JsonSorter#compareJson
   */
  public static JsonElement sortJson(JsonElement json) {
    // A Java null, unlike a JsonNull, gives back null.
    if (json == null) {
      return null;
    } else if (json.isJsonNull() || json.isJsonPrimitive()) {
      // These are the easy cases, nothing to do but return them.
      return json;
    } else if (json.isJsonArray()) {
      JsonArray unsorted = json.getAsJsonArray();
      // Each element is sorted inside, but the array keeps its original element order.
      List<JsonElement> sortedObjs = Lists.newArrayList();
      for (JsonElement element : unsorted) {
        JsonElement sortedItem = sortJson(element);
        sortedObjs.add(sortedItem);
      }

      JsonArray sorted = new JsonArray();
      for (JsonElement element : sortedObjs) {
        sorted.add(element);
      }
      return sorted;
    } else if (json.isJsonObject()) {
      JsonObject unsortedObj = json.getAsJsonObject();
      Set<Map.Entry<String, JsonElement>> unsortedSet = unsortedObj.entrySet();
      List<Map.Entry<String, JsonElement>> sortedList = Lists.newArrayList(unsortedSet);
      // Keys in an object's entry set are unique, so the value comparison for equal keys only acts
      // as a tie-break.
      Collections.sort(sortedList, new Comparator<Map.Entry<String, JsonElement>>() {
        @Override
        public int compare(Map.Entry<String, JsonElement> o1, Map.Entry<String, JsonElement> o2) {
          // Sort by key then by value if keys are the same
          if (o1.getKey().equals(o2.getKey())) {
            int valueSort = compareJson(o1.getValue(), o2.getValue());
            return valueSort;
          } else {
            return (o1.getKey().compareTo(o2.getKey()));
          }
        }
      });

      JsonObject sortedObj = new JsonObject();
      for (Map.Entry<String, JsonElement> e : sortedList) {
        // Values are sorted recursively once the key order is fixed; adding them to a fresh
        // JsonObject keeps that insertion order.
        JsonElement sortedElement = sortJson(e.getValue());
        sortedObj.add(e.getKey(), sortedElement);
      }
      return sortedObj;
    } else {
      // Shouldn't get here?
      return null;
    }
  }
}
