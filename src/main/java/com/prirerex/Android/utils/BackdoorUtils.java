package com.prirerex.Android.utils;

import android.os.Environment;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The BackdoorUtils class is used to read in and store settings
 * defined in the sd card backdoor settings file
 * (e.g. /mnt/sdcard/jupiterBackdoor.txt)
 */
@Singleton
public class BackdoorUtils {

    /**
     * Resolved once, when the class loads, from the external storage root. The file name is fixed.
     */
    private static final String BACKDOOR_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "jupiterBackdoor.txt";
    private Map<String, String> _settings;
    private AtomicBoolean _isLoaded;


    @Inject
    public BackdoorUtils() {
        _settings = new HashMap<String, String>();
        _isLoaded = new AtomicBoolean(false);
    }

    /**
     * Reads and stores settings defined in the sd card backdoor
     * file, if it exists.
     */
    public synchronized void loadBackdoorFile() {
        // don't bother if we've already loaded up the file
        if (_isLoaded.compareAndSet(false, true)) {
            // The flag was set before this read, so a missing file or a read error is not retried,
            // and the settings stay empty for this instance.
            try {
                // try and read in the lines of the backdoor file
                File backdoorFile = new File(BackdoorUtils.BACKDOOR_FILE_PATH);
                if (backdoorFile.exists()) {
                    FileReader         filereader = new FileReader(backdoorFile);
                    BufferedReader     br         = new BufferedReader(filereader);

                    try {
                        String line = br.readLine();
                        while (line != null) {
                            String key = getKeyFromLineEntry(line);
                            String value = getValueFromLineEntry(line);
                            if (key != null && value != null) {
                                // Keys are lower-cased and values keep their case. A repeated key
                                // keeps the last value. Example: " Host = a=b " gives key "host"
                                // and value "a=b".
                                _settings.put(key.toLowerCase(), value);
                                DpsLog.d(DpsLogCategory.BACKDOOR, key + " : " + value);
                            }
                            line = br.readLine();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Closing the BufferedReader also closes the wrapped FileReader.
                        br.close();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parse out key/value data from a line in the settings file
     * format: <key>=<value>
     * @param input line in settings file
     * @return key data
     */
    private String getKeyFromLineEntry(String input) {
        String result = null;
        // Splits at the first '=', so "a=b=c" gives key "a". A line without '=' gives null and is
        // not stored. "=x" gives the empty key.
        int delimeterIndex = input.indexOf("=");
        // make sure there's a delimeter
        if (delimeterIndex > -1) {
            result = input.substring(0, delimeterIndex).trim();
        }
        return result;
    }

    /**
     * Parse out key/value data from a line in the settings file
     * format: <key>=<value>
     * @param input line in settings file
     * @return value data
     */
    private String getValueFromLineEntry(String input) {
        String result = null;
        // The value is everything after the first '=', trimmed. "key=" gives an empty value, which
        // is still stored.
        int delimeterIndex = input.indexOf("=");
        // make sure there's a delimeter and value after it
        if (delimeterIndex > -1 && delimeterIndex < input.length()) {
            result = input.substring(delimeterIndex + 1).trim();
        }
        return result;
    }
}
