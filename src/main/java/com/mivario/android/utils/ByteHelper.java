/*
 * Converts between an int and four big-endian bytes starting at offset, e.g. 0x01020304 is stored
 * as 01 02 03 04; the array needs four bytes from offset.
 */
package com.mivario.android.utils;

public final class ByteHelper {
	//高字节序
    public static int byteArrayToInt(byte[] b, int offset) {
        return   b[3+offset] & 0xFF |
                (b[2+offset] & 0xFF) << 8 |
                (b[1+offset] & 0xFF) << 16 |
                (b[0+offset] & 0xFF) << 24;
    }
    public static void intToByteArray(int a, byte[] b, int offset)  
    {  
            b[offset+0] = (byte) ((a >> 24) & 0xFF);  
            b[offset+1] = (byte) ((a >> 16) & 0xFF);  
            b[offset+2] = (byte) ((a >> 8) & 0xFF);     
            b[offset+3] = (byte) (a & 0xFF);  
    }  
}
