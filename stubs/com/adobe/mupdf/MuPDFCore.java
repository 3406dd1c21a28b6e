// Stand-in for the PDF renderer's core (com.adobe.mupdf), a native renderer that no registry serves
// here. It opens a PDF file and reads its page count from the page tree, draws each asked patch of
// a page as a plain placeholder (a white page with a grey edge) and finds no links.
package com.adobe.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class MuPDFCore {
    private static final Pattern TYPE_PAGES = Pattern.compile("/Type\\s*/Pages(?![A-Za-z0-9])");
    private static final Pattern TYPE_PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
    private static final Pattern STREAM = Pattern.compile(">>\\s*stream\\r?\\n");

    private final int _pageCount;

    public MuPDFCore(Context context, String filename) throws Exception {
        String pdf = new String(readFile(filename), StandardCharsets.ISO_8859_1);
        if (!pdf.substring(0, Math.min(pdf.length(), 1024)).contains("%PDF-")) {
            throw new Exception("Not a PDF file: " + filename);
        }
        _pageCount = countPages(pdf);
    }

    public int countPages() {
        return _pageCount;
    }

    public LinkInfo[] getPageLinks(int page) {
        return new LinkInfo[0];
    }

    /**
     * Fills the patch (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH; an
     * overlay layer stays transparent.
     */
    public void drawPage(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY,
                         int patchW, int patchH, boolean isOverlay) {
        // The page argument is never read, so every page gets the same white, grey-edged sheet,
        // whereas MuPDF renders that page's own content into the requested patch.
        bitmap.eraseColor(Color.TRANSPARENT);
        if (isOverlay) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, patchW, patchH);
        canvas.translate(-patchX, -patchY);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, pageW, pageH, paint);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(1, 1, pageW - 1, pageH - 1, paint);
    }

    public void onDestroy() {
    }

    private static byte[] readFile(String filename) throws IOException {
        try (InputStream in = new FileInputStream(new File(filename))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * The /Count of the page tree's root (the last one, as incremental updates append), else the
     * largest /Count of a /Pages node, else the number of /Page objects. Compressed object streams
     * are inflated and searched too.
     */
    static int countPages(String pdf) {
        List<String> texts = new ArrayList<>();
        texts.add(pdf);
        Matcher stream = STREAM.matcher(pdf);
        while (stream.find()) {
            String dict = enclosingDictionary(pdf, stream.start());
            int end = pdf.indexOf("endstream", stream.end());
            if (dict != null && end > 0 && dict.contains("/ObjStm") && dict.contains("/FlateDecode")) {
                String inflated = inflate(pdf.substring(stream.end(), end));
                if (inflated != null) {
                    texts.add(inflated);
                }
            }
        }
        int root = -1;
        int largest = -1;
        int pageObjects = 0;
        for (String text : texts) {
            Matcher pages = TYPE_PAGES.matcher(text);
            while (pages.find()) {
                String dict = enclosingDictionary(text, pages.start());
                Matcher count = dict != null ? COUNT.matcher(dict) : null;
                if (count != null && count.find()) {
                    int n = Integer.parseInt(count.group(1));
                    largest = Math.max(largest, n);
                    if (!dict.contains("/Parent")) {
                        root = n;
                    }
                }
            }
            Matcher page = TYPE_PAGE.matcher(text);
            while (page.find()) {
                pageObjects++;
            }
        }
        return root >= 0 ? root : largest >= 0 ? largest : pageObjects;
    }

    /** The dictionary "<< ... >>" around position pos, or null. */
    private static String enclosingDictionary(String text, int pos) {
        int depth = 0;
        int start = -1;
        for (int i = pos - 1; i > 0; i--) {
            if (text.startsWith(">>", i - 1)) {
                depth++;
                i--;
            } else if (text.startsWith("<<", i - 1)) {
                if (depth == 0) {
                    start = i - 1;
                    break;
                }
                depth--;
                i--;
            }
        }
        if (start < 0) {
            return null;
        }
        depth = 0;
        for (int i = start; i < text.length() - 1; i++) {
            if (text.startsWith("<<", i)) {
                depth++;
                i++;
            } else if (text.startsWith(">>", i)) {
                depth--;
                i++;
                if (depth == 0) {
                    return text.substring(start, i + 1);
                }
            }
        }
        return null;
    }

    private static String inflate(String data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data.getBytes(StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
