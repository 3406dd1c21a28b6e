/*
 * Checks that ReplacementTokenParser.parseTokenString fills {{name}} tokens from a Collection's
 * fields. collection() builds one from a descriptor holding only a name, version and title.
 */
package com.prirerex.Android.browseview.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.prirerex.Android.model.Collection;
import com.prirerex.Android.model.vo.CollectionDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReplacementTokenParserTest {
    private final Context _context = RuntimeEnvironment.getApplication();

    private static Collection collection(String title, String version) {
        CollectionDescriptor desc = new CollectionDescriptor();
        desc.selfHref = "/collection/sample;version=" + version;
        desc.entityId = "sample";
        desc.name = "sample";
        desc.version = version;
        desc.title = title;
        return new Collection(desc);
    }

    @Test
    public void fillsTitleAndVersionTokens() {
        assertEquals("Spring issue (v3)",
                ReplacementTokenParser.parseTokenString("{{title}} (v{{version}})", collection("Spring issue", "3"), _context));
    }

    @Test
    public void missingOrUnknownTokensBecomeEmpty() {
        Collection collection = collection(null, "7");
        // The null title and the unknown tokens author and nosuchtoken each yield nothing, so only
        // the literal text "By " and " - " remains.
        assertEquals("By  - ", ReplacementTokenParser.parseTokenString("By {{author}} - {{title}}{{nosuchtoken}}", collection, _context));
        // A null template gives an empty string, not null.
        assertEquals("", ReplacementTokenParser.parseTokenString(null, collection, _context));
    }

    @Test
    public void valuesAreInsertedLiterally() {
        // The dollar sign and backslash, which have special meaning in a Java regex replacement
        // string, reach the result unchanged.
        assertEquals("Save $1 \\ now", ReplacementTokenParser.parseTokenString("{{title}}", collection("Save $1 \\ now", "1"), _context));
    }
}
