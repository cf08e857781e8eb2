/*
 * Static helpers that read fixed-size binary values from a FileInputStream: little-endian ints,
 * floats and doubles, single bytes, and strings with one char per byte. Each call moves the stream
 * forward, so callers must call them in the same order as the fields in the file.
 */
package com.lorvilor.fileutilities.cfiles;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class C_FilesLittleEndian
{
	public static final int readInt(FileInputStream inputf) throws IOException
	{
		byte[] buffer = new byte[4];
		inputf.read(buffer);
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        // Without this, ByteBuffer's default big-endian order would read the bytes 01 00 00 00 as
        // 16777216 instead of 1.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();
	}
	
	public static final String readString(FileInputStream inputf, int nameLength) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		byte[] buffer = new byte[nameLength];
		inputf.read(buffer);
		for (int i=0;i<nameLength;i++)
		{
			sb.append((char) buffer[i]);
		}
		return sb.toString();
	}
	
	public static final float readFloat(FileInputStream inputf) throws IOException
	{
		byte[] buffer = new byte[4];
		inputf.read(buffer);
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getFloat();
	}
	
	public static final double readDouble(FileInputStream inputf) throws IOException
	{
		byte[] buffer = new byte[8];
		inputf.read(buffer);
        ByteBuffer bb = ByteBuffer.wrap(buffer);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getDouble();
	}
	
	   public static final byte readByte(FileInputStream inputf) throws IOException
	   {
          byte[] buffer = new byte[1];
           inputf.read(buffer);
           return buffer[0];
	}
}
