package com.zalvivan.corelibrary.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream utilities of the library.
 * 
 * @class StreamHelper
 */
public class StreamHelper
{
    /**
     * Reads the stream to its end, closes it and decodes the bytes.
     * 
     * @param is the stream to read
     * @param charsetName the charset of the bytes, e.g. "UTF-8"
     * @return the text the stream held
     * @throws IOException when reading fails or the charset is not supported
     */
    public static String streamToString(InputStream is, String charsetName) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int read;

        try {
            while ((read = is.read(buf)) != -1) {
                bytes.write(buf, 0, read);
            }
        }
        finally {
            is.close();
        }

        return bytes.toString(charsetName);
    }
}
