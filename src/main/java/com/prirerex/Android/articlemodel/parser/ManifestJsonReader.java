/*
 * Wraps ManifestJsonParser so that a manifest.json stream becomes a ManifestJsonDescriptor.
 * Failures are reported as a single exception type, and the stream is closed afterwards.
 */
package com.prirerex.Android.articlemodel.parser;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.vo.ManifestJsonDescriptor;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads a manifest json file and transforms it to a ManifestJsonDescriptor
 */
@Singleton
public class ManifestJsonReader {
    /*
     * Dependencies
     */
    @Inject
    ManifestJsonParser _manifestJsonParser;
    
    /*
     * Constructor
     */
    @Inject
    public ManifestJsonReader() {
    }
    
    /*
     * API
     */
    /**
     * NOTE: This will close the manifest stream.
     */
    public ManifestJsonDescriptor readManifestJson(final InputStream inManifestJson) throws ArticleReaderException {
        ManifestJsonDescriptor manifestJson;
        
        try {
            // Any exception from parsing, checked or unchecked, is logged as an error and rethrown
            // as ArticleReaderException, so callers handle one failure type.
            manifestJson = _manifestJsonParser.parse(inManifestJson);           
        }
        catch(Exception e) {
            DpsLog.e(DpsLogCategory.PARSING, e, "Failed to read article manifest json");
            throw new ArticleReaderException(e);
        }
        finally {
            // The stream is closed on both success and failure. A null stream is skipped, and
            // errors from close are swallowed so they cannot replace the parse result or the
            // original exception.
            if (inManifestJson != null) {
                try {
                    inManifestJson.close();
                }
                catch (Exception e) {                    
                }
            }
        }
        
        return manifestJson;
    }
}
