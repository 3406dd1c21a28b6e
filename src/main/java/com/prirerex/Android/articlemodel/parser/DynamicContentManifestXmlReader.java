/*
 * Reads a dynamic-content manifest stream into a DynamicContentManifestDescriptor by delegating to
 * DynamicContentManifestXmlSaxParser. Every failure reaches the caller as an
 * ArticleReaderException after being logged, and the stream is closed in every case.
 */
package com.prirerex.Android.articlemodel.parser;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.vo.DynamicContentManifestDescriptor;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DynamicContentManifestXmlReader {
    @Inject public DynamicContentManifestXmlReader() {
        super();
    }

    public DynamicContentManifestDescriptor readManifestXml( InputStream inManifestXml )
            throws ArticleReaderException
    {
        DynamicContentManifestDescriptor manifest;

        try
        {
            manifest = DynamicContentManifestXmlSaxParser.parseManifestToInternalModel(inManifestXml);
        }
        catch ( ArticleReaderException e )
        {
            // An ArticleReaderException is logged with context and rethrown as the same object
            // rather than wrapped again.
            DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, e, "Failed to read manifest!");
            throw e;
        }
        catch ( Exception e )
        {
            DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, e, "Failed to read manifest");
            // Any other exception, runtime ones included, is wrapped so that callers handle only
            // ArticleReaderException; the wrapper's constructor logs the cause too.
            throw new ArticleReaderException( e );
        }
        finally
        {
            // The caller's stream is closed whatever the outcome, and close errors are swallowed
            // so they cannot replace the result or the original exception.
            if (inManifestXml != null)
            {
                try
                {
                    inManifestXml.close();
                }
                catch ( Exception e ) {
                    // Nothing to do
                }

            }
        }

        return manifest;
    }
}
