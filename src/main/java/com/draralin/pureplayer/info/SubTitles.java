/*
 * Parses a SAMI (.smi) or SubRip (.srt) subtitle file into SubTitlesData cues, each a start time
 * in milliseconds with its text. parser first detects the text encoding with UniversalDetector,
 * then rereads the file from the start in that charset and picks the format by file suffix.
 * timeSRT converts SubRip timestamps. Missing files and unknown suffixes give an empty list, and
 * I/O errors are printed with the cues parsed so far returned.
 */
package com.draralin.pureplayer.info;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.mozilla.universalchardet.UniversalDetector;

public class SubTitles {
    public ArrayList<SubTitlesData> parser(String path) {
        ArrayList<SubTitlesData> subTitlesArrayList = new ArrayList<>();
        File file = new File(path);
        // A missing path or a directory returns the empty list without opening anything.
        if(!file.isFile())
            return subTitlesArrayList;

        String charsetName;
        try {
            InputStream inputStream = new FileInputStream(file);
            byte[] buf = new byte[4096];
            UniversalDetector universalDetector = new UniversalDetector(null);
            int nread;
            // Detection stops at the end of the file or as soon as the detector is done, so a
            // large file is not read in full here.
            while((nread = inputStream.read(buf)) > 0 && !universalDetector.isDone()) {
                universalDetector.handleData(buf, 0, nread);
            }
            universalDetector.dataEnd();
            inputStream.close();
            charsetName = universalDetector.getDetectedCharset();
            // The stream used for detection has been consumed, so the file is opened again to
            // decode text from the first byte. Without a detected charset, MS949 is used.
            inputStream = new FileInputStream(file);
            BufferedReader bufReader;
            if(charsetName != null)
                bufReader = new BufferedReader(new InputStreamReader(inputStream, charsetName));
            else {
                inputStream.close();
                inputStream = new FileInputStream(file);
                bufReader = new BufferedReader(new InputStreamReader(inputStream, "MS949"));
            }

            // This first line is consumed before either format branch runs. For .smi it must
            // contain <sami> in any case, and for .srt it is taken to be the sequence number 1.
            String line = bufReader.readLine();
            long t1 = -1;
            if(path.endsWith(".smi")) {
                if(line != null && line.toLowerCase().contains("<sami>")) {
                    String s2 = "";
                    boolean bremark = false;
                    while((line = bufReader.readLine()) != null) {
                        // For example, "<SYNC Start=1000><P Class=KRCC>Hello" takes the time
                        // between the first '=' and the first '>', giving 1000, then the text
                        // after the second '>', giving "Hello". A time that is not an integer
                        // throws NumberFormatException, which none of the catch blocks below
                        // handle.
                        if(line.contains("<SYNC") || line.trim().contains("<sync")) {
                            // Text gathered from the lines after the previous SYNC replaces that
                            // cue, which was added with empty text.
                            if(!s2.equals(""))
                                subTitlesArrayList.set(subTitlesArrayList.size() - 1, new SubTitlesData(t1, s2));
                            String data = line;
                            String time = data.substring(data.indexOf("=") + 1, data.indexOf(">"));
                            t1 = Integer.valueOf(time);
                            String temp = data.substring(data.indexOf(">") + 1, data.length());
                            s2 = temp.substring(temp.indexOf(">") + 1, temp.length());
                            // Only a SYNC line with no inline text collects the lines that follow
                            // it. When it has inline text, the lines up to the next SYNC are
                            // dropped.
                            if(s2.equals("")) {
                                bremark = true;
                            } else
                                bremark = false;


                            subTitlesArrayList.add(new SubTitlesData(t1, s2));
                            s2 = "";
                        } else {
                            if(bremark) {
                                // make every color value start with exactly one '#'
                                if(line.contains("color")) {
                                    // For example, color="#FF0000" becomes color="FF0000" and then
                                    // color="#FF0000" again, and color="FF0000" gains its '#'.
                                    // Only double-quoted values are touched.
                                    line = line.replaceAll("color=\"#", "color=\"");
                                    line = line.replaceAll("color=\"", "color=\"#");
                                }
                                // Lines are joined with no separator, so the line breaks in the
                                // file are not kept.
                                s2 += line;
                            }
                        }
                    }
                    // The text after the last SYNC has no following SYNC to write it.
                    if(!s2.equals(""))
                        subTitlesArrayList.set(subTitlesArrayList.size() - 1, new SubTitlesData(t1, s2));
                }
            } else if(path.endsWith(".srt")) {
                // A block ends when the next sequence number appears alone on a line, or at the
                // end of the file. Counting starts at 2 because the line "1" was read above. Every
                // text line is kept, blank ones included, each followed by a newline.
                int n2 = 2;
                long t2 = -1;
                String s2 = "";
                while((line = bufReader.readLine()) != null) {
                    // For example, with n2 at 2 the line "2" closes cue 1, adding it with its
                    // start time and text, and n2 becomes 3.
                    if(String.valueOf(n2).equals(line.trim())) {
                        if(t2 != -1)
                            subTitlesArrayList.add(new SubTitlesData(t2, s2));
                        s2 = "";
                        t2 = -1;
                        n2++;
                    } else if(line.contains("-->")) {
                        String[] tmp = line.split("-->");
                        // Only the start time before "-->" is kept, and the end time is discarded.
                        t2 = timeSRT("hh:mm:ss,ms", tmp[0].trim());
                    } else
                        s2 += line + "\n";
                }
                if(t2 != -1)
                    subTitlesArrayList.add(new SubTitlesData(t2, s2));
            }
            bufReader.close();
            universalDetector.reset();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  subTitlesArrayList;
    }
    /**
     * Converts a timestamp to milliseconds using the named format. An unknown format returns -1.
     * "hh:mm:ss,ms" reads the fields between ':' and ',' (or '.'), e.g. "01:02:03,456" and
     * "1:02:03,456" give 3723456.
     */
    private long timeSRT(String timeFormat, String str) {
        long t = -1;

        if(timeFormat.equalsIgnoreCase("hh:mm:ss,ms")) {
            String[] tmp = str.split("[:,.]");
            int t2h = Integer.parseInt(tmp[0]);
            int t2m = Integer.parseInt(tmp[1]);
            int t2s = Integer.parseInt(tmp[2]);
            int t2ms = Integer.parseInt(tmp[3]);

            t = t2h * 60 * 60 *1000 + t2m * 60 * 1000 + t2s * 1000 + t2ms;
        } else if(timeFormat.equalsIgnoreCase("h:mm:ss.cs")) {
            String[] tmp = str.split(":");
            int t2h = Integer.parseInt(tmp[0]);
            int t2m = Integer.parseInt(tmp[1]);
            int t2s = Integer.parseInt(tmp[2].substring(0, 2));
            int t2ms = Integer.parseInt(tmp[2].substring(3, 5)) * 10;

            t = t2h * 60 * 60 *1000 + t2m * 60 * 1000 + t2s * 1000 + t2ms;
        } else if(timeFormat.equalsIgnoreCase("h:m:s:f/fps")) {
            String[] ms = str.split("/");
            float f1 = Float.parseFloat(ms[1]);
            String s[] = ms[0].split(":");
            int t2h = Integer.parseInt(s[0]);
            int t2m = Integer.parseInt(s[1]);
            int t2s = Integer.parseInt(s[2]);
            int t2f = Integer.parseInt(s[3]);
            t2f = (int)(t2f * 1000 / f1);
            t = t2h * 60 * 60 *1000 + t2m * 60 * 1000 + t2s * 1000 + t2f;
        }
        return t;
    }
}
