/*
 * Opens a hand-written three-page PDF and a plain text file through MuPdfLibrary under
 * Robolectric. It checks that the PDF opens with links readable for exactly three pages and that
 * the text file gives a document that is not opened.
 */
package com.prirerex.Android.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MuPdfLibraryTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    // A page tree whose inner node (2 pages) comes before its root (3 pages).
    private static final String THREE_PAGES = "%PDF-1.4\n"
            + "1 0 obj << /Type /Catalog /Pages 3 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Parent 3 0 R /Kids [4 0 R 5 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Pages /Kids [2 0 R 6 0 R] /Count 3 /Resources << /ProcSet [/PDF] >> >> endobj\n"
            + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] >> endobj\n"
            + "5 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] >> endobj\n"
            + "6 0 obj << /Type /Page /Parent 3 0 R /MediaBox [0 0 300 400] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    @Test
    public void opensAPdfWithItsPageCountAndRefusesOtherFiles() throws Exception {
        MuPdfLibrary library = new MuPdfLibrary(RuntimeEnvironment.getApplication());

        MuPdfDocument document = library.newPdfDocument(write("article.pdf", THREE_PAGES));
        assertTrue(document.isOpened());
        // Links are read for each page at open: pages 0..2 exist, page 3 does not.
        assertEquals(0, document.getPageLinks(2).length);
        try {
            // Index 3 is one past the three pages counted by the root node, so the array of links
            // per page throws.
            document.getPageLinks(3);
            fail("a three-page document has no fourth page");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }

        // A file that is not a PDF gives a document whose isOpened is false rather than an
        // exception.
        assertFalse(library.newPdfDocument(write("notes.pdf", "not a pdf")).isOpened());
    }

    private String write(String name, String content) throws Exception {
        File file = _folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ISO_8859_1 maps each char of the content to one byte, so the file holds the text
            // byte for byte.
            out.write(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return file.getPath();
    }
}
