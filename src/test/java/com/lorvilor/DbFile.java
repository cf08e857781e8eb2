package com.lorvilor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Writes project database files as the engine does: little-endian, each member as name length,
 * name, type, dim, sizes and data (first index fastest), the list ended by a 0.
 */
public final class DbFile
{
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public DbFile member(String name, int type, int[] sizes, Number... values)
    {
        write(intBytes(name.length()));
        write(name.getBytes());
        write(array(type, sizes, values));
        return this;
    }

    public DbFile end()
    {
        write(intBytes(0));
        return this;
    }

    public File writeTo(File file) throws IOException
    {
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    /** Type, dim, sizes and data: the layout of a single-array file. */
    public static byte[] array(int type, int[] sizes, Number... values)
    {
        boolean doubles = type == 8 || type == 16;
        boolean floats = type == 7 || type == 15;
        ByteBuffer buffer = ByteBuffer.allocate(8 + 4 * sizes.length + 8 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(type).putInt(sizes.length);
        for (int size : sizes)
            buffer.putInt(size);
        for (Number value : values)
        {
            if (doubles)
                buffer.putDouble(value.doubleValue());
            else if (floats)
                buffer.putFloat(value.floatValue());
            else if (type == 1)
                buffer.put(value.byteValue());
            else
                buffer.putInt(value.intValue());
        }
        byte[] bytes = new byte[buffer.position()];
        buffer.flip().get(bytes);
        return bytes;
    }

    private static byte[] intBytes(int value)
    {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private void write(byte[] bytes)
    {
        out.write(bytes, 0, bytes.length);
    }
}
