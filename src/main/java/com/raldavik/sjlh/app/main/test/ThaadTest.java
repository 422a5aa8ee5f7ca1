/*
 * Prints the length of a fixed word when the given value is exactly 0.1, joins the attribute
 * strings in list order, then reads all of abc.txt into memory through copy and prints the stack
 * trace of any I/O error.
 */
package com.raldavik.sjlh.app.main.test;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ThaadTest {

    public void testMethod(double value, List<String> attributes) {
        // subject is non-null only when value equals the double 0.1 exactly, so the printed result
        // is either 5 or null.
        String subject = value == 0.1 ? "thaad" : null;
        System.out.println(subject != null ? subject.length() : null);
        String valueString = "";
        // An empty list leaves valueString as the empty string; a null list throws
        // NullPointerException here.
        for (String string : attributes) {
            valueString = valueString + string;
        }
        // The relative path is resolved against the process working directory.
        File f=new File("./abc.txt");
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        try {

            inputStream = new BufferedInputStream(new FileInputStream(f));
            baos = new ByteArrayOutputStream();
            copy(inputStream, baos);
            inputStream.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads up to 1024 bytes at a time and writes exactly the count read, until read returns a
     * negative count at end of stream. It returns true on every normal exit, lets failures
     * propagate as IOException and closes neither stream.
     */
    public  boolean copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] content = new byte[1024];
        while (true) {
            int count = inputStream.read(content);
            if (count < 0) {
                break;
            }
            outputStream.write(content, 0, count);
        }
        return true;
    }
}
