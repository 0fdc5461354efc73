/*
 * Static file helpers: whole-file reads into one string or a list of lines, whole-file writes, a
 * writer factory, an option dialog and a numbered-name bumper. The read helpers and getWriter
 * signal failure by returning null, while writeEntireFile shows a dialog and returns false.
 * testTTY and ttyConsumer form a loopback test: testTTY starts ttyConsumer on its own thread, then
 * writes numbered lines to the same device path that the consumer reads back and checks.
 */
package utilities;

import jalnobex.GBL;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class FileUtilities {

    static final String ttyName = "/dev/cu.usbmodem0241";
    static final String characters = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Each test line is its sequence number followed by five copies of the 53-character characters
     * string, 265 characters in all.
     */
    static final String TTYTestString = characters+characters+characters+characters+characters;

    public static void ttyConsumer(){
        BufferedReader bufReader = null;
        int expect = 0;

        try {
            bufReader = new BufferedReader(new FileReader(ttyName));

            // Runs until the terminator line arrives; a mismatch is printed but expect still
            // advances, so one lost or extra line makes every later line mismatch.
            while (true) {
                if (expect % 5000 == 0)
                    System.out.println("Consumer:"+expect);
                String received = bufReader.readLine();
                if (received.equals("<EOFString>"))
                    break;
                String expected = expect+TTYTestString;
                if (!expected.equals(received)) {
                    System.out.println("ERROR:\n\t"+received+"\n\t"+expected);
                }

                expect++;
            }
            if (bufReader != null) 
                bufReader.close();
            return;

        } catch (FileNotFoundException e) {
            System.out.println("TTYConsumer: can't open:"+ttyName);
        } catch (IOException e) {
            System.out.println("TTYConsumer: IO Exception:"+e);
        }
    }
    public static void testTTY() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                ttyConsumer();
            }
        });
        t.start();
        Calendar lCDateTime = Calendar.getInstance();
        long startTime = lCDateTime.getTimeInMillis();
        // count tallies only the TTYTestString part of each line, not the number prefix or
        // newline: after 1,000,000 lines it is 265,000,000, and the printed rate is count divided
        // by elapsed milliseconds times 1000.
        double count = 0;
        try{
            Writer writer = new FileWriter(ttyName);
            for (int i=0; i<1000000; i++) {
                if (i % 5000 == 0)
                    System.out.println("Producer:"+i);
                writer.write(i+TTYTestString+"\n");
                count += TTYTestString.length();

            }
            // Written after all numbered lines, so the consumer's check for this exact line ends
            // its loop.
            writer.write("<EOFString>");
            writer.close();
        } catch (FileNotFoundException e) {
        }             catch (IOException e) {
        }
        lCDateTime = Calendar.getInstance();
        long endTime = lCDateTime.getTimeInMillis();
        System.out.println("chars:"+count+" mseconds:"+(endTime-startTime));
        System.out.println("chars/second:"+count/(endTime-startTime)*1000);
        return;

    }
    /**
     * Reads in 1024-character chunks appended to one buffer; any IOException returns null rather
     * than partial text, so callers must test for null.
     */
    public static String readEntireFileToString(File file) {
        String filePath = file.getAbsolutePath();
        StringBuffer fileData = new StringBuffer(1000);

        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
                buf = new char[1024];
            }
            reader.close();
        } catch (IOException e) {
            return null;
        }
        return (fileData.toString());
    }
    public static boolean writeEntireFile (String name, String content) {
        File file = new File(name);
        return writeEntireFile(file,content);
    }
    /**
     * FileWriter creates or truncates the file, so content replaces whatever was there; on an
     * IOException a dialog names the absolute path and false is returned.
     */
    public static boolean writeEntireFile (File file, String content) {
        Writer output = null;
        try {
            output = new BufferedWriter(new FileWriter(file));
            output.write(content);
            output.close();
            return true;
        }

        catch (IOException e) {
            GBL.doDialog("Can't write file:"+file.getAbsolutePath());
            return false;

        }
    }

    /**
     * Returns the lines with their terminators stripped, an empty list for an empty file, or null
     * after an IOException, closing the reader on both paths.
     */
    public static ArrayList<String> readEntireFileToStringArrayList(File file) {
        String filePath = file.getAbsolutePath();
        ArrayList<String> lines = new ArrayList<String>();
        String thisLine;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(filePath));
            while ((thisLine = reader.readLine()) != null) {
                lines.add(thisLine);
            }
            if (reader != null)
                reader.close();
            return (lines);

        } catch (IOException e) {
            if (reader != null)
                try {reader.close();}
                catch (IOException ioe) { };
            return null;
        }

    }
    /**
     * Shows a modal dialog over GBL.theFrame and returns the chosen option's index, or
     * JOptionPane.CLOSED_OPTION (-1) if the dialog is closed; options needs at least one entry
     * since options[0] is the default.
     */
    public static int makeChoice(int messageType,String title,String message,String ...options) {
        return JOptionPane.showOptionDialog(
                GBL.theFrame,
                message,
                title,
                JOptionPane.YES_NO_OPTION,
                messageType,
                null,
                options,
                options[0]);
    }
    /**
     * The caller owns the returned writer and must close it to flush; the file is truncated on
     * open, and null comes back without any dialog if it can't be opened.
     */
    public static Writer getWriter (String name) {
        Writer writer = null;
        File file = new File(name);

        try {
            writer = new BufferedWriter(new FileWriter(file));
        }
        catch (IOException e) {
            return null;

        }
        return writer;
    }
    /**
     * Because .*? is reluctant, group 2 holds the whole number before the extension: "file19.txt"
     * becomes "file20.txt". Names that don't match come back unchanged.
     */
    final static Pattern nameParser = Pattern.compile("(.*?)(\\d+)\\.(\\w+)");
    static String incrementFileName(String name) {
        Matcher matcher = nameParser.matcher(name);
        if (!matcher.matches()) return name;
        // Prefixing "0" keeps the value, but leading zeros are lost, so "file007.txt" becomes
        // "file8.txt"; digits beyond int range make Integer.valueOf throw NumberFormatException.
        return matcher.group(1)+(Integer.valueOf("0"+matcher.group(2))+1)+"."+matcher.group(3);
    }

}
