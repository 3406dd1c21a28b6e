/*
 * Streams a manifest.json document through a Jackson JsonParser into a ManifestJsonDescriptor.
 * parse walks the top-level object field by field and reads version and targetViewer with
 * Version.fromString. It descends into _links.resources and builds one Resource per array entry,
 * keyed by href. Resources whose type is the symbolic-link JSON media type are also collected in
 * sharedResources. The JsonFactory comes from injection, so an instance must be injected before
 * parse is called.
 */
package com.prirerex.Android.articlemodel.parser;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.vo.ManifestJsonDescriptor;
import com.prirerex.Android.model.vo.Resource;
import com.prirerex.Android.utils.Version;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A class for parsing manifest.json files.
 */
@Singleton
public class ManifestJsonParser {
    /*
     * Dependencies
     */
    @Inject
    JsonFactory _jsonFactory;
    
    /*
     * Constructor
     */
    @Inject
    public ManifestJsonParser() {      
    }
    
    /*
     * API
     */
    /**
     * Parses a manifest.json file
     */
    public ManifestJsonDescriptor parse(InputStream in) throws IOException {
        ManifestJsonDescriptor manifestJsonDescriptor = new ManifestJsonDescriptor();
        
        JsonParser jp = _jsonFactory.createParser(in);
        
        // The first token must be the opening brace of the root. An empty stream yields null here
        // and is reported as an IOException rather than returned as an empty descriptor.
        if (jp.nextToken() == null) {  // skip the outer '{'
            throw new IOException("Manifest is empty.");
        }
        // Each pass lands on a field name of the root object, so getCurrentName gives the key and
        // the next nextToken moves onto its value.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();            
            jp.nextToken();  // move to value, or '{', '['
            
            if ("version".equals(fieldName)) {
                manifestJsonDescriptor.formatVersion = Version.fromString(jp.getText());
            }
            else if ("targetViewer".equals(fieldName)) {
                manifestJsonDescriptor.targetViewerVersion = Version.fromString(jp.getText());                
            }
            else if ("dateModified".equals(fieldName)) {
                // Ignored.
            }
            else if ("_links".equals(fieldName)) {
                // Inside _links the parser starts on its opening brace, and each nextToken here
                // lands on one of its field names until the closing brace.
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    fieldName = jp.getCurrentName(); 
                    
                    if ("resources".equals(fieldName)) {
                        // array of resources
                        jp.nextToken();  // skip the '['

                        // Each pass starts on the opening brace of one resource object, and the
                        // inner loop then reads that object's fields up to its closing brace.
                        while (jp.nextToken() != JsonToken.END_ARRAY) {
                            // process the resource
                            String href = null;
                            // Fields absent from an entry keep these defaults. For example,
                            // {"href":"a.png","length":10} becomes a Resource with type null,
                            // length 10 and md5 null.
                            String type = null;
                            int length = 0;
                            String md5 = null;
                            
                            while (jp.nextToken() != JsonToken.END_OBJECT) {
                                fieldName = jp.getCurrentName();
                                jp.nextToken();  // move to value
                                
                                if ("href".equals(fieldName)) {
                                    href = jp.getText();
                                }
                                else if ("type".equals(fieldName)) {
                                    type = jp.getText();
                                }
                                else if ("length".equals(fieldName)) {
                                    length = jp.getIntValue();
                                }
                                else if ("md5".equals(fieldName)) {
                                    md5 = jp.getText();
                                }
                                else {
                                    // The value of any other field, including nested objects or
                                    // arrays, is skipped, so the loop resumes on the next field
                                    // name.
                                    jp.skipChildren();
                                }
                            }
                            
                            Resource resource = new Resource(href, type, length, md5);
                            manifestJsonDescriptor.resources.put(href, resource);
                            // A resource of the symbolic-link JSON type is recorded both in
                            // resources and in sharedResources.
                            if ("application/vnd.adobe.symboliclink+json".equals(resource.type))
                                manifestJsonDescriptor.sharedResources.add(resource);
                        }
                    }
                    else {
                        jp.skipChildren();  // skip unsupported and misspelled fields
                    }
                }
            }
            else {
                // Unknown top-level fields are logged and their whole value is skipped, so extra
                // fields do not stop the parse.
                DpsLog.w(DpsLogCategory.PARSING, "Unrecognized entitlement response field '%s'.", fieldName);
                jp.skipChildren();
            }
        }
        
        return manifestJsonDescriptor;
    }
}
