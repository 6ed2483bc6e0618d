/*
 * Gzip compression and decompression of whole byte arrays in memory. decompress checks the
 * two-byte gzip magic number first and returns input without it unchanged, so it accepts data
 * whether or not it went through compress.
 */
package com.fensavio.newslocker.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

	/**
	 * Returns the gzip bytes, or null if the stream throws; the GZIPOutputStream must be closed
	 * before toByteArray because closing writes the remaining deflated data and the gzip trailer.
	 */
	public static byte[] compress(byte[] data){
		ByteArrayOutputStream os=new ByteArrayOutputStream();
		byte[] compress_data=null;
		try {
			GZIPOutputStream gZIPOutputStream=new GZIPOutputStream(os);
			gZIPOutputStream.write(data);
			gZIPOutputStream.close();
			compress_data=os.toByteArray();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		return compress_data;
	}
	
	/**
	 * Returns null for null or empty input and on any decoding error, the input array itself when
	 * it lacks the gzip magic, and the inflated bytes otherwise.
	 */
	public static byte[] decompress(byte[] data)  
    {  
        byte[] output = new byte[0];  
  
        if (data == null || data.length == 0)
        {  
            return null;  
        }  
  
        try {  
  
            ByteArrayOutputStream o = new ByteArrayOutputStream();  
  
            ByteArrayInputStream bis = new ByteArrayInputStream(data);  
  
            byte[] buf = new byte[256];  
  
            int len;              
  
            // Gzip data starts with the bytes 0x1f and 0x8b; combining them little-endian gives
            // 0x8b1f, the value of GZIP_MAGIC. A one-byte input makes data[1] throw, which the
            // catch turns into null.
            int magic = (data[0] & 0xff) | ((data[1] & 0xff) << 8);
            if (magic == GZIPInputStream.GZIP_MAGIC)
            {  
                GZIPInputStream gis = new GZIPInputStream(bis);  
                // The loop ends when read returns -1 at the end of the inflated stream.
                while((len = gis.read(buf, 0, buf.length)) > 0){  
                   o.write(buf, 0, len);  
                }  
                   output = o.toByteArray();  
            }
            else
            {  
                 output = data ;  
            }
        } catch (Exception e) {  
            e.printStackTrace();  
           output = null;  
        }  
  
        return output;  
    }  
	
}
