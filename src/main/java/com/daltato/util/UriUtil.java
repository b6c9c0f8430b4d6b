/*
 * Joins path parts with slashes and parses the result as a URI.
 */
package com.daltato.util;

import com.google.common.base.Joiner;

import java.net.URI;

/**
 * Provide some helpers for constructing URIs.
 */
public final class UriUtil {
  private UriUtil() {}

  public static URI buildUri(String... pathComponents) {
    URI uri;
    // No parts gives an empty relative URI; parts are not escaped, so illegal characters make
    // URI.create throw.
    if (pathComponents.length == 0) {
      uri = URI.create("");
    } else {
      final String path = Joiner.on("/").join(pathComponents);
      uri = URI.create(path);
    }
    return uri;
  }
}
