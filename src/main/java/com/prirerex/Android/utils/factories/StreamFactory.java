/*
 * Opens a file as a buffered input stream.
 */
package com.prirerex.Android.utils.factories;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StreamFactory {
	
	@Inject
	public  StreamFactory() {
		
	}
	
	public InputStream createFileInputStream(File file) throws FileNotFoundException {
		// Throws FileNotFoundException when the file can't be opened; the caller owns the returned
		// stream and must close it.
		return new BufferedInputStream(new FileInputStream(file));
	}
}
