/*
 * Parses hexadecimal strings into a set of longs, so duplicate values collapse into one entry; one
 * malformed or out-of-range string throws NumberFormatException and ends the parse.
 */
package com.daltato.hex;

import com.google.common.collect.Sets;

import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HexUtil {
    private static final Logger logger = LoggerFactory.getLogger(HexUtil.class); 
    
    private HexUtil() { }
    
    public static HashSet<Long> parseHexLongs(Iterable<String> hexstrings) {
        final HashSet<Long> result = Sets.newHashSet();
        for (String s : hexstrings) {
            result.add(Long.valueOf(s, 16));
        }
        return result;
    }
    
}
