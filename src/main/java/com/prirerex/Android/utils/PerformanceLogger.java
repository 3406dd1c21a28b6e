/*
 * Records named timing entries in memory and writes them out as an XML report, next to a separate
 * list of network log strings written to a binary file. Entries live in a static two-level table
 * keyed first by description and then by action. startTimeStamp creates an entry, endTimeStamp
 * finds it by the same pair and stamps its end, and timeStamp does both at once.
 * writePerformanceMetricToFile serializes the table through writeXml into the app's external files
 * folder and then empties it. init must be called with a Context before any file method, since all
 * three read that static context.
 */
package com.prirerex.Android.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public class PerformanceLogger {
	
	private static PerformanceLogger instance = null;
	
	/**
	 * Set only by init; if it is still null, each file method hits a NullPointerException that its
	 * own catch logs.
	 */
	private static Context context;
	
	/**
	 * Gates only the timestamp methods; addNetworkLog and the file methods ignore it.
	 */
	public static boolean isPerformanceLogEnabled = true;
	
	/**
	 * Markers that writeXml looks for in a description to split it into a description element and
	 * a url or entity_id element.
	 */
	public static String URL = "url=";
	public static String ENTITY_ID = "entityID=";
	
	private PerformanceLogger(){}
	
	public static void init(Context context) {
		PerformanceLogger.context = context;
	}


	/**
	 * One timed entry. _endTime starts as the literal "Empty", which getTotalTime and writeXml
	 * read as "end never called"; the duration comes from the millisecond fields, not the
	 * formatted strings.
	 */
	static class PerformanceLogMessage {
		
		String _action;
		String _description;
		String _startTime;
		String _endTime; 
		String _xCache;
		int _responseCode;
		long _startMillis;
		long _endMillis;
		
		PerformanceLogMessage(String action, String description) {
			
			_action = action;
			_description = description;
			_endTime = "Empty";
		}
		
		void start() {
			Date now = new Date();
			_startMillis = now.getTime();
			_startTime = new SimpleDateFormat("yyyy-MM-dd h:mm:ss.SSS")
					.format(now);
		}

		void end() {
			Date now = new Date();
			_endMillis = now.getTime();
			_endTime = new SimpleDateFormat("yyyy-MM-dd h:mm:ss.SSS")
					.format(now);
		}
		
		/**
		 * Besides stamping the end, stores xCache and responseCode; writeXml emits both only when
		 * xCache is non-empty, so a response code given with a null or empty xCache never reaches
		 * the report.
		 */
		void end(String xCache, int responseCode) {
			Date now = new Date();
			_endMillis = now.getTime();
			_endTime = new SimpleDateFormat("yyyy-MM-dd h:mm:ss.SSS")
					.format(now);
			_xCache = xCache;
			_responseCode = responseCode;
		}

		String getAction() {
			return _action;
		}
		
		String getStartTime() {
			return _startTime;
		}
		
		String getEndTime() {
			return _endTime;
		}

		/**
		 * Returns "0" (no unit) while the end is unset; otherwise it returns the absolute
		 * millisecond gap with " ms", so a start of 1000 and an end of 1250 give "250 ms".
		 * _startTime is parsed first, so a ParseException yields the empty string.
		 */
		String getTotalTime() {
			String strTime = "";
			// Custom date format
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd h:mm:ss.SSS");
			try {
				// Use SimpleDateFormat.parse() method to convert the
				// date in string form to Date object
				Date d1 = formatter.parse(_startTime);
				if (_endTime.equals("Empty")) {
					strTime = "0";
				} else {
					Date d2 = formatter.parse(_endTime);

					// Calculate the time difference in milliseconds
					long diff = Math.abs(_startMillis - _endMillis);
					strTime = String.valueOf(diff + " ms");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return strTime;
		}

		String getDescription() {
			return _description;
		}
		
		String getXCache() {
			return _xCache;
		}
		
		int getResponseCode() {
			return _responseCode;
		}
	}

	/**
	 * The outer key is the description and the inner key is the action. Each recording call puts a
	 * fresh one-entry inner table, so a later entry with the same description replaces the earlier
	 * one even if its action differs.
	 */
	private static Hashtable<String, Hashtable<String, PerformanceLogMessage>> _hashTable = new Hashtable<>();

	private static List<String> networkLog = new ArrayList<String>();

	public static void timeStamp(String action, String desc) {
		if (isPerformanceLogEnabled) {
			PerformanceLogMessage plm = new PerformanceLogMessage(action, desc);
			// start and end run back to back, so the total is the gap between two consecutive
			// clock reads, normally 0 ms.
			plm.start();
			plm.end();
			Hashtable<String, PerformanceLogMessage> hashTable = new Hashtable<String, PerformanceLogMessage>();
			hashTable.put(action, plm);
			_hashTable.put(desc, hashTable);
			
			DpsLog.d(DpsLogCategory.PERFORMANCE, "%s %s timestamp %s", action, desc, plm.getEndTime());
		}
	}

	/**
	 * Calling this again with the same desc before endTimeStamp discards the running entry and
	 * restarts timing.
	 */
	public static void startTimeStamp(String action, String desc) {
		if (isPerformanceLogEnabled) {
			PerformanceLogMessage plm = new PerformanceLogMessage(action, desc);
			Hashtable<String, PerformanceLogMessage> hashTable = new Hashtable<String, PerformanceLogMessage>();
			hashTable.put(action, plm);
			_hashTable.put(desc, hashTable);

			plm.start();
			DpsLog.d(DpsLogCategory.PERFORMANCE, "%s %s start %s", action, desc, plm.getStartTime());
		}
	}

	/**
	 * Does nothing when no entry matches both desc and action, for example after a file write or
	 * delete has cleared the table. Calling it twice stamps the end again, so the total grows.
	 */
	public static void endTimeStamp(String action, String desc) {
		if (isPerformanceLogEnabled) {
			if(_hashTable.containsKey(desc)) {
				Hashtable<String, PerformanceLogMessage> hashTable = _hashTable
						.get(desc);
				if (hashTable.containsKey(action)) {
					PerformanceLogMessage plm = hashTable
							.get(action);
					plm.end();
					
					DpsLog.d(DpsLogCategory.PERFORMANCE, "%s %s end %s", action, desc, plm.getEndTime());
					DpsLog.d(DpsLogCategory.PERFORMANCE, "%s %s total %s", action, desc, plm.getTotalTime());
				}
				
			}
		}
	}
	
	public static void endTimeStamp(String action, String desc, String xCache, int responseCode) {
		if (isPerformanceLogEnabled) {
			if (_hashTable.containsKey(desc)) {
				Hashtable<String, PerformanceLogMessage> hashTable = _hashTable
						.get(desc);
				if (hashTable.containsKey(action)) {
					PerformanceLogMessage plm = hashTable
							.get(action);
					plm.end(xCache, responseCode);

					DpsLog.d(DpsLogCategory.PERFORMANCE, "%s %s end %s", action,
							desc, plm.getEndTime());
					DpsLog.d(DpsLogCategory.PERFORMANCE, "%s %s total %s", action,
							desc, plm.getTotalTime());
				}
			}
		}
	}

	public static void addNetworkLog(String data) {
		// Copies the string into the list whether or not performance logging is enabled; a null
		// argument throws.
		networkLog.add(new String(data));
	}

	public static void deletePerformanceMetricFile() {
		try {
			// getExternalFilesDir(null) may also return null; either failure skips the clear
			// below.
			File f = new File(context.getExternalFilesDir(null).getAbsolutePath(), "performance_log.xml");
			if (f.exists()) {
				f.delete();
			}
			_hashTable.clear();
		} catch (Exception ex) {
			Log.e("PerformanceLogger", "Exception:", ex);
		}
	}

	public static void writePerformanceMetricToFile() {
		try { // write performance_log.xml to the external files folder
			File file = new File(context.getExternalFilesDir(null).getAbsolutePath(), "performance_log.xml");
			// createNewFile only adds an empty file if none exists; the FileOutputStream below
			// truncates an existing one either way.
			file.createNewFile();

			// writeXml declares UTF-8, and getBytes uses the platform default charset, which is
			// UTF-8 on Android.
			byte[] data = new String(writeXml(_hashTable)).getBytes();

			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(data);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			Log.e("PerformanceLogger", "Exception:", e);
		} catch (IOException e) {
			Log.e("PerformanceLogger", "Exception:", e);
		} catch (Exception e) {
			Log.e("PerformanceLogger", "Exception:", e);
		}
		// Runs on success and after any caught failure, so entries are dropped even when the
		// report could not be written.
		_hashTable.clear();
	}

	public static void writeNetworkLog() {
		try { // write network_log.txt to the external files folder
			File file = new File(context.getExternalFilesDir(null).getAbsolutePath(), "network_log.txt");
			file.createNewFile();
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    DataOutputStream out = new DataOutputStream(baos);
		 
		    for (String element : networkLog) {
		        // writeUTF writes a two-byte length and then modified UTF-8, so the file is a run
		        // of length-prefixed records with no separators. A string over 65535 encoded bytes
		        // throws UTFDataFormatException, an IOException caught below, and nothing is
		        // written.
		        out.writeUTF(element);
		    }
		    byte[] data = baos.toByteArray();

			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(data);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			Log.e("PerformanceLogger", "Exception:", e);
		} catch (IOException e) {
			Log.e("PerformanceLogger", "Exception:", e);
		} catch (Exception e) {
			Log.e("PerformanceLogger", "Exception:", e);
		}
		// Cleared whether or not the write succeeded.
		networkLog.clear();
	}

	/**
	 * Serializes each entry as one logs element inside a single performance element, in Hashtable
	 * iteration order. It changes unfinished entries in place and wraps any serializer failure in
	 * a RuntimeException.
	 */
	private static String writeXml(
			Hashtable<String, Hashtable<String, PerformanceLogMessage>> _hashTable) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			// start DOCUMENT
			serializer.startDocument("UTF-8", true);
			// open tag: <performance>
			serializer.startTag("", "performance");

			Set<Map.Entry<String, Hashtable<String, PerformanceLogMessage>>> entries = _hashTable
					.entrySet();

			for (Map.Entry<String, Hashtable<String, PerformanceLogMessage>> entry : entries) {
				// get actual data table
				Hashtable<String, PerformanceLogMessage> hashTable = entry.getValue();
				// get all hashtable entries
				Set<Map.Entry<String, PerformanceLogMessage>> subEntries = hashTable.entrySet();
				// loop through
				for(Map.Entry<String, PerformanceLogMessage> subEntry : subEntries) {
					PerformanceLogMessage plm = subEntry.getValue();
					
					if(plm.getEndTime().equals("Empty")) {
						//if end time is not captured, make end time as start time, therefore total time will be 0
						plm._endTime = plm._startTime;
						// The millis copy matters because getTotalTime measures from these fields;
						// with _endTime now set, the entry reports "0 ms" rather than "0".
						plm._endMillis = plm._startMillis;
					}
					
					serializer.startTag("", "logs");

					serializer.startTag("", "action");
					serializer.text(plm.getAction());
					serializer.endTag("", "action");	
					
					String description = plm.getDescription();
					
					// The entityID= marker wins over url= when both appear. For example, "load
					// entityID=42" gives description "load " and entity_id "42". A description
					// ending in the marker gives an empty entity_id or url.
					if(description.contains(ENTITY_ID)) { 
						serializer.startTag("", "description");
						serializer.text(description.split(ENTITY_ID)[0]);
						serializer.endTag("", "description");
						
						serializer.startTag("", "entity_id");
						serializer.text(description.split(ENTITY_ID, -1)[1]);
						serializer.endTag("", "entity_id");
					}
					else if(description.contains(URL)) {
						serializer.startTag("", "description");
						serializer.text(description.split(URL)[0]);
						serializer.endTag("", "description");
						
						serializer.startTag("", "url");
						serializer.text(description.split(URL, -1)[1]);
						serializer.endTag("", "url");
					} else {
						serializer.startTag("", "description");
						serializer.text(description);
						serializer.endTag("", "description");
					}
					
					String xCache = plm.getXCache();
					if(xCache != null && !xCache.isEmpty()) {
						serializer.startTag("", "x_cache");
						serializer.text(xCache);
						serializer.endTag("", "x_cache");
					}
					
					// This uses the same xCache test as above, so the int default 0 never appears
					// for entries ended without xCache.
					String responseCode = Integer.toString(plm.getResponseCode());
					if(xCache != null && !xCache.isEmpty()) {
						serializer.startTag("", "response_code");
						serializer.text(responseCode);
						serializer.endTag("", "response_code");
					}

					serializer.startTag("", "time_stamp_start");
					serializer.text(plm.getStartTime());
					serializer.endTag("", "time_stamp_start");

					serializer.startTag("", "time_stamp_end");
					serializer.text(plm.getEndTime());
					serializer.endTag("", "time_stamp_end");

					serializer.startTag("", "total_time");
					serializer.text(plm.getTotalTime());
					serializer.endTag("", "total_time");
					serializer.endTag("", "logs");
				}
			}

			// end tag: <perfomance>
			serializer.endTag("", "performance");
			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			Log.e("PerformanceLogger", "Exception:", e);
			// writePerformanceMetricToFile catches this and still clears the table.
			throw new RuntimeException(e);
		}
	}

}
