/*
 * A Robolectric shadow of PdfProcessor, the engine under PdfRenderer, so tests can open and render
 * PDFs. create scans the file once. It fills two lists indexed by page number: the MediaBox size
 * and the raw content stream. The page-size and render methods only read those lists. Retain,
 * release and destroy have nothing to free.
 */
package com.elverex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test-only stand-in for the device's PDF engine (pdfium, native, which Robolectric does not
 * have) behind android.graphics.pdf.PdfRenderer, registered in robolectric.properties. It reads
 * the pages of a plain, uncompressed PDF (each "/Type /Page" object with its MediaBox) and draws
 * the text of their "x y Td (text) Tj" operators in black, scaled to the bitmap.
 */
@Implements(PdfProcessor.class)
public class ShadowPdfProcessor {

    /**
     * Groups 1 and 2 are the MediaBox upper-right x and y, taken as width and height. The
     * lower-left pair is skipped, which assumes it is 0 0. Group 3 is the object number named by
     * /Contents.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b.*?/MediaBox\\s*\\[\\s*[\\d.]+\\s+[\\d.]+\\s+([\\d.]+)\\s+([\\d.]+)\\s*\\].*?/Contents\\s+(\\d+)\\s+0\\s+R", Pattern.DOTALL);
    /**
     * Groups are font size, x, y and the literal text. The operators must come in the order Tf,
     * Td, Tj to match.
     */
    private static final Pattern TEXT = Pattern.compile("([\\d.]+)\\s+Tf\\s+([\\d.]+)\\s+([\\d.]+)\\s+Td\\s*\\((.*?)\\)\\s*Tj");

    private final List<int[]> sizes = new ArrayList<>();
    private final List<String> contents = new ArrayList<>();

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // ISO-8859-1 maps each byte to one char, so binary stream bytes survive the conversion to
        // text unchanged.
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        Matcher page = PAGE.matcher(pdf);
        while (page.find()) {
            sizes.add(new int[] {(int) Double.parseDouble(page.group(1)), (int) Double.parseDouble(page.group(2))});
            // Finds "N 0 obj" for contents object N and takes what lies between stream and
            // endstream. The leading \b keeps object 12 from matching inside 112.
            Matcher stream = Pattern.compile("\\b" + page.group(3) + "\\s+0\\s+obj.*?stream(.*?)endstream", Pattern.DOTALL).matcher(pdf);
            contents.add(stream.find() ? stream.group(1) : "");
        }
        if (sizes.isEmpty()) {
            // An input with no matching page object is refused, so the page lists are never empty
            // after create.
            throw new IOException("not a PDF file");
        }
    }

    @Implementation
    protected int getNumPages() {
        return sizes.size();
    }

    @Implementation
    protected int getPageWidth(int page) {
        return sizes.get(page)[0];
    }

    @Implementation
    protected int getPageHeight(int page) {
        return sizes.get(page)[1];
    }

    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
    }

    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean compat) {
        // Converts from PDF units to pixels using the width alone: a 595-wide page in a 1190-pixel
        // bitmap gives 2. The clip and transform are not applied.
        float scale = (float) bitmap.getWidth() / sizes.get(page)[0];
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        Matcher text = TEXT.matcher(contents.get(page));
        while (text.find()) {
            paint.setTextSize(Float.parseFloat(text.group(1)) * scale);
            // PDF y grows up from the bottom, so y is flipped against the page height: y=800 on an
            // 842-high page at scale 2 draws at (842-800)*2 = 84.
            canvas.drawText(text.group(4), Float.parseFloat(text.group(2)) * scale,
                    (sizes.get(page)[1] - Float.parseFloat(text.group(3))) * scale, paint);
        }
    }
}
