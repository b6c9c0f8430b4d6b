package com.brirefen.android;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeMap;
import org.junit.Test;

/** aapt's R.txt (what aapt assigned) against the first commit's R.java. */
public class RIdsMatchTest {
    @Test
    public void everyAaptIdIsTheOneInRJava() throws Exception {
        TreeMap<String, String> fromAapt = new TreeMap<>();
        TreeMap<String, String> fromR = new TreeMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("aapt.rtxt", "target/aapt/R.txt")))) {
            String[] p = line.trim().split("\\s+"); // int <type> <name> 0x7f......
            if (p.length != 4 || !p[0].equals("int")) continue;
            fromAapt.put(p[1] + "/" + p[2], p[3]);
            Class<?> type = Class.forName("com.brirefen.android.R$" + p[1]);
            fromR.put(p[1] + "/" + p[2], String.format("0x%08x", type.getField(p[2]).getInt(null)));
        }
        assertEquals(fromR, fromAapt);
    }
}
