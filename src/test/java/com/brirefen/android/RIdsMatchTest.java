package com.brirefen.android;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeMap;
import org.junit.Test;

/**
 * aapt's R.txt (what aapt assigned) against the first commit's R.java, for every name R.java has
 * (the SDK's own resources, reached through com.daltato.resources.R, are not in it).
 */
public class RIdsMatchTest {
    @Test
    public void everyAaptIdIsTheOneInRJava() throws Exception {
        TreeMap<String, String> fromAapt = new TreeMap<>();
        TreeMap<String, String> fromR = new TreeMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("aapt.rtxt", "target/aapt/R.txt")))) {
            String[] p = line.trim().split("\\s+"); // int <type> <name> 0x7f......
            if (p.length != 4 || !p[0].equals("int")) continue;
            java.lang.reflect.Field field;
            try {
                field = Class.forName("com.brirefen.android.R$" + p[1]).getField(p[2]);
            } catch (ClassNotFoundException | NoSuchFieldException sdkOnly) {
                continue;
            }
            fromAapt.put(p[1] + "/" + p[2], p[3]);
            fromR.put(p[1] + "/" + p[2], String.format("0x%08x", field.getInt(null)));
        }
        assertEquals(fromR, fromAapt);
    }
}
