/*
 * Runs TestApp.main with System.out redirected into a byte buffer and compares the whole printout
 * with one fixed text. The finally block puts the real stream back even when main throws, and CRLF
 * is folded to LF so line endings don't matter.
 */
package com.nornenix.mobileoffice;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class TestAppTest {

    @Test
    public void mainPrintsThePathSplitsAndTheParsedSample() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            TestApp.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertEquals("d1-------------------dist   \n"
                + "d2-------------------dist   index.html   index.html\n"
                + "d3-------------------dist   static   static/\n"
                + "-------------------\n"
                + "httpJPZ4100202105002  C00000002862  \n", out.toString().replace("\r\n", "\n"));
    }
}
