/*
 * Reads a manifest XML stream with a SAX parser into a DynamicContentManifestDescriptor.
 * parseManifestToInternalModel builds a namespace-aware parser with the external entity features
 * turned off, hands the stream to a fresh ManifestHandler, and returns the descriptor that handler
 * filled in. The handler is a small state machine. Start events descend from the root manifest
 * element into index, overlays or resources and then resource, reading attributes at each step,
 * and end events climb back one level. Configuration, SAX and I/O failures are rethrown as
 * ArticleReaderException, and the stream is passed to the inherited close whatever the outcome.
 */
package com.prirerex.Android.articlemodel.parser;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.vo.DynamicContentManifestDescriptor;
import com.prirerex.Android.model.vo.Resource;
import com.prirerex.Android.utils.BaseXmlParser;
import com.prirerex.Android.utils.Version;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a manifest xml file
 */
final class DynamicContentManifestXmlSaxParser extends AbstractXmlSaxParser {
    /**
     * Instantiate a SAX parser instance.
     */
    private static SAXParser instantiateParser()
        throws ParserConfigurationException, SAXException {
        // A new factory is made on each call, so feature settings are set afresh for every parse.
        // Each setFeature has its own try block, so an implementation that rejects one feature
        // still gets the others and the parser is still built.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            factory.setFeature("http://xml.org/sax/features/namespaces", true);
        }
        catch (SAXException e) {
            // Ignore
        }
        // Do not resolve external entities; unsupported features are ignored.
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        }
        catch (Exception e) {
            // Ignore
        }
        try {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception e) {
            // Ignore
        }
        
        return factory.newSAXParser();
    }

    /**
     * Parse a 'manifest' xml file from the given stream.
     * NOTE: The stream is closed when parsing ends.
     * @return A open file stream, parsed into a file model instance.
     */
    static DynamicContentManifestDescriptor parseManifestToInternalModel(
        final InputStream inManifestXml)
        throws ArticleReaderException
    {
        // Each call uses its own handler, so no parse state carries over between manifests. The
        // descriptor returned is whatever the handler built by the end of the document.
        try {
            SAXParser parser = instantiateParser();
            ManifestHandler handler = new ManifestHandler();
            parser.parse(inManifestXml, handler);
            DynamicContentManifestDescriptor manifestDescriptor = 
                handler._manifestDescriptor;
            return manifestDescriptor;
        }
        catch (ParserConfigurationException e) {
            throw new ArticleReaderException(e);
        }
        catch (SAXException e) {
            throw new ArticleReaderException(e);
        }
        catch (IOException e) {
            throw new ArticleReaderException(e);
        }
        finally {
            // This runs on success and on every exception path, so callers must not reuse the
            // stream after this call.
            close(inManifestXml);
        }
    }

    /**
     * Tracks the current element nesting in _state and writes attribute values straight into
     * _manifestDescriptor as each start tag arrives.
     */
    private final static class ManifestHandler extends BaseHandler {
        private enum State { 
            WANT_MANIFEST_TAG, 
            INSIDE_MANIFEST_TAG, 
            INSIDE_INDEX_TAG, 
            INSIDE_OVERLAYS_TAG, 
            INSIDE_RESOURCES_TAG,
            INSIDE_RESOURCE_TAG
        }
        
        /**
         * Parsing starts here, waiting for the root, and only a manifest element is accepted in
         * this state.
         */
        private State _state = State.WANT_MANIFEST_TAG;
        private DynamicContentManifestDescriptor _manifestDescriptor = 
            new DynamicContentManifestDescriptor();

        protected void onEndElement(String tagName, CharSequence characters)
            throws SAXException
        {
            // Any end tag, whatever its name, moves the state one level up. WANT_MANIFEST_TAG has
            // no case, so an end event there changes nothing. For example, after </resource> the
            // state returns to INSIDE_RESOURCES_TAG, so the next sibling resource is recognised.
            switch(_state) {
            case INSIDE_MANIFEST_TAG:
                _state = State.WANT_MANIFEST_TAG;
                break;
            case INSIDE_INDEX_TAG:
                _state = State.INSIDE_MANIFEST_TAG;
                break;
            case INSIDE_OVERLAYS_TAG:
                _state = State.INSIDE_MANIFEST_TAG;
                break;
            case INSIDE_RESOURCES_TAG:
                _state = State.INSIDE_MANIFEST_TAG;
                break;
            case INSIDE_RESOURCE_TAG:
                _state = State.INSIDE_RESOURCES_TAG;
                break;
            }
        }
        
        protected void onBeginElement(String tagName, Attributes attributes)
            throws SAXException
        {
            // Only WANT_MANIFEST_TAG, INSIDE_MANIFEST_TAG and INSIDE_RESOURCES_TAG react to a
            // start tag. Start tags met in the index, overlays or resource states fall through
            // with no action.
            switch(_state) {
            case WANT_MANIFEST_TAG:
                // A document whose first element is not manifest is rejected at once, and the
                // caller sees this as an ArticleReaderException.
                if(!tagName.equals("manifest"))
                    throw new SAXException("Expected either folio or overlays tag"); // TODO: Good enough?
                parseManifestAttributes(attributes, _manifestDescriptor);
                _state = State.INSIDE_MANIFEST_TAG;
                break;
                
            case INSIDE_MANIFEST_TAG:
                if(tagName.equals("index")) {
                    _state = State.INSIDE_INDEX_TAG;
                    parseIndexAttributes(attributes, _manifestDescriptor);
                }
                else if(tagName.equals("overlays")) {
                    _state = State.INSIDE_OVERLAYS_TAG;
                    parseOverlaysAttributes(attributes, _manifestDescriptor);
                }
                else if(tagName.equals("resources")) {
                    // The resources element carries no attributes of its own; its resource
                    // children are read in the next state.
                    _state = State.INSIDE_RESOURCES_TAG;
                }
                else {
                    // Unknown children of manifest are handed to skipTag, and the state stays at
                    // INSIDE_MANIFEST_TAG.
                    skipTag(tagName);
                }
                break;
                
            case INSIDE_RESOURCES_TAG:
                if(tagName.equals("resource")) {
                    _state = State.INSIDE_RESOURCE_TAG;
                    parseResourceAttributes(attributes, _manifestDescriptor);
                }
                else {
                    skipTag(tagName);
                }
                break;
            }
        }
    
        /**
         * Parse attributes for the 'manifest' element.
         */
        private static void parseManifestAttributes(final Attributes a,
            final DynamicContentManifestDescriptor amd)
            throws SAXException 
        {
            // The version must not be older than MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION.
            // An older manifest aborts the whole parse with a SAXException before any other
            // attribute is read.
            amd.formatVersion = Version.fromString(a.getValue("version"));
            if(amd.formatVersion.compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0)
                throw new SAXException("Manifest version is no longer supported.");
            
            // targetViewer is optional here, and DEFAULT_TARGET_VIEWER_VERSION is passed as the
            // fallback for safeParseVersion.
            amd.targetViewerVersion = safeParseVersion(
                a.getValue("targetViewer"), ArticleXmlParserConstants.DEFAULT_TARGET_VIEWER_VERSION);
            
            String dateModified = a.getValue("dateModified");
            // A missing dateModified leaves the field at the descriptor's default value. A
            // malformed one is only logged as a warning, so a bad date never fails the manifest.
            if(dateModified != null) {
                try {
                    amd.dateModified = BaseXmlParser.parseDateString(dateModified);
                } catch (ParseException e) {
                    DpsLog.w(DpsLogCategory.CONTENT_PROCESSING, e);
                }
            }
        }

        /**
         * Parse attributes for the 'index' tag.
         */
        private static void parseIndexAttributes(final Attributes a,
            final DynamicContentManifestDescriptor amd)
        {
            amd.indexType = a.getValue("type");
            amd.indexHRef = a.getValue("href");
        }

        /**
         * Parse attributes for the 'overlays' tag.
         */
        private static void parseOverlaysAttributes(final Attributes a,
            final DynamicContentManifestDescriptor amd)
        {
            amd.overlaysHRef = a.getValue("href");
        }

        /**
         * Parse attributes for the 'resource' tag.
         */
        private void parseResourceAttributes(final Attributes a,
            final DynamicContentManifestDescriptor amd) 
            throws SAXException 
        {
            String href = a.getValue("href");
            // A missing length attribute becomes 0. A non-numeric one makes Integer.parseInt throw
            // NumberFormatException, which is not one of the exception types that
            // parseManifestToInternalModel wraps.
            Resource resource = new Resource(
                href,
                a.getValue("type"),
                (a.getValue("length") == null)?0:Integer.parseInt(a.getValue("length")),
                a.getValue("md5")
            );            
            // Resources are keyed by their href attribute.
            amd.resources.put(href, resource);
        }
    }
}
