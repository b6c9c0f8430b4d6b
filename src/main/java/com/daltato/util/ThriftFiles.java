package com.daltato.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TSimpleJSONProtocol;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Helpers for one Thrift struct at a time in the binary protocol, plus a JSON dump meant for
 * reading by eye.
 */
public final class ThriftFiles {
    private ThriftFiles() {}

    /**
     * Like readStream, but directly reads from a bytearray instead of a stream.
     */
    public static <U extends TBase<U, ?>> U fromBytes(byte[] bytes, U obj) throws TException {
        // Fills obj in place. The returned reference is the same object that was passed in.
        new TDeserializer(new TBinaryProtocol.Factory()).deserialize(obj, bytes);
        return obj;
    }

    /**
     * Reads a single binary thrift struct from a file.
     */
    public static <U extends TBase<U, ?>> U readFile(
            File file, U obj) throws TException, IOException {
        FileInputStream inputStream = new FileInputStream(file);
        try {
            return readStream(inputStream, obj);
        } finally {
            // Closed even when reading fails. readStream itself never closes the stream.
            inputStream.close();
        }
    }

    /**
     * Reads exactly one struct from the current position and leaves the stream open. The caller
     * owns the stream and can read several structs back to back.
     */
    public static <U extends TBase<U, ?>> U readStream(
            InputStream inputStream, U obj) throws TException {
        // The output side is null because this transport is used only for reading.
        TIOStreamTransport transport = new TIOStreamTransport(inputStream, null);
        TBinaryProtocol protocol = new TBinaryProtocol(transport);
        obj.read(protocol);
        return obj;
    }

    /**
     * Writes a single struct to a file.
     */
    public static <U extends TBase<U, ?>> void writeFile(U obj, File file)
            throws TException, IOException {
        // Truncates any existing file before writing.
        FileOutputStream out = new FileOutputStream(file);
        try {
            writeStream(obj, out);
        } finally {
            out.close();
        }
    }

    /**
     * Like writeFile, but writes to a stream instead.
     */
    public static <U extends TBase<U, ?>> void writeStream(U obj, OutputStream out)
            throws TException, IOException {
        // The struct is serialized in full first, so a serialization failure writes nothing to
        // out.
        byte[] bytes = toBytes(obj);
        out.write(bytes);
    }

    /**
     * Serializes a struct to a byte[].
     */
    public static <U extends TBase<U, ?>> byte[] toBytes(U obj) throws TException {
        return new TSerializer(new TBinaryProtocol.Factory()).serialize(obj);
    }

    /**
     * Write an object to a pretty-printed .json file.
     * You cannot read it back into a thrift object.
     */
    public static <U extends TBase<U, ?>> void writeJsonFile(U obj, File file)
            throws TException, IOException {
        TSerializer serializer = new TSerializer(new TSimpleJSONProtocol.Factory());
        String jsonStr = serializer.toString(obj);
        JsonParser parser = new JsonParser();
        JsonElement jsonObj = JsonSorter.sortJson(parser.parse(jsonStr));
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String prettyStr = gson.toJson(jsonObj);
        FileWriter out = new FileWriter(file);
        try {
            out.write(prettyStr);
        } finally {
            out.close();
        }
    }

    /**
     * This writes out a file, with the appropriate filetypes appended, in BOTH formats (binary and JSON).
     */
    public static <U extends TBase<U, ?>> void writeBinaryAndJson(
            U obj, String filenameWithoutExtension) throws TException, IOException {
        // For "out/map" this writes out/map.bin and out/map.json.
        String jsonFilename = filenameWithoutExtension + ".json";
        String binFilename = filenameWithoutExtension + ".bin";

        writeBoth(obj, new File(binFilename), new File(jsonFilename));
    }

    private static <U extends TBase<U, ?>> void writeBoth(U obj, File binFile, File jsonFile)
            throws TException, IOException {
        // JSON is written first, then binary. If the binary write throws, the timestamps are never
        // aligned.
        writeJsonFile(obj, jsonFile);
        writeFile(obj, binFile);
        // Gives the JSON file the binary file's modification time, so both report the same one.
        jsonFile.setLastModified(binFile.lastModified());
    }

}
