package com.sx.sxmvapp.util.pic;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ImageJieQuUtils {
    // Drops the first 123 bytes when the data carries the PNG signature at offset 1; otherwise returns it unchanged
    public static byte[] subBytes(byte[] src){
             try {
                 if (src[1] == 80 && src[2] == 78 && src[3] == 71
                         && src[4] == 13 && src[5] == 10 && src[6] == 26
                         && src[7] == 10 && src[8] == 0 && src[9] == 0) {

                     int index = 123;
                     // A 1000-byte input gives 877 bytes. Between 10 and 122 bytes the length goes
                     // negative, the array allocation throws, and the input is returned.
                     int length = src.length - index;

                     byte[] subBytes = new byte[length];
                     // Copies an array from the specified source, beginning at the specified position, to the specified position of the destination array
                     System.arraycopy(src, index, subBytes, 0, length);

                     return subBytes;
                 }
             }catch (Exception e){
                 return src;
             }

        return src;

    }

    public static InputStream byte2InputStream(byte[] buf) {
        return new ByteArrayInputStream(buf);
    }
}
