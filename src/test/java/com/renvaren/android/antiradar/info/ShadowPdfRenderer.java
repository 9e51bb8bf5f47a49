/*
 * Replaces PdfRenderer and its Page class for Robolectric by reading the PDF text directly. The
 * renderer's constructor reads the whole file and records where each page dictionary begins;
 * getPageCount and openPage work from that list. A page's constructor gets its renderer's shadow
 * through Shadow.extract and asks it for the page size. pageSize therefore relies on the
 * constructor having already filled pdf and pageStarts.
 */
package com.renvaren.android.antiradar.info;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform's native PDF renderer, which the Robolectric host lacks: it reads the
 * PDF through the descriptor (left open), counts its page objects, takes each page's size from its
 * /MediaBox and renders every page as a plain white bitmap.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * Captures the four numbers of a MediaBox array; width is the third minus the first and height
     * the fourth minus the second, so [0 0 612 792] gives 612 by 792.
     */
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s*\\]");
    @RealObject private PdfRenderer realRenderer;
    private String pdf;
    private final List<Integer> pageStarts = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets and binary
        // stream data cannot fail to decode.
        pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        // The negative lookahead skips /Type /Pages tree nodes, so only leaf page objects are
        // counted.
        Matcher page = Pattern.compile("/Type\\s*/Page(?!s)").matcher(pdf);
        while (page.find()) {
            pageStarts.add(page.start());
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageStarts.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Constructs a real Page with the renderer and index, which runs ShadowPage's constructor.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {}

    /** The page object's own /MediaBox, else the document's first one: {width, height}. */
    private int[] pageSize(int index) {
        // Searches back from the page's /Type match for the nearest " obj" as the start of its
        // object; the search region ends at the next endobj after it.
        int start = pdf.lastIndexOf(" obj", pageStarts.get(index));
        Matcher box = MEDIA_BOX.matcher(pdf).region(start, pdf.indexOf("endobj", start));
        // reset() clears the region, so the fallback find searches the whole file from the start.
        if (!box.find()) {
            box.reset().find();
        }
        // Math.round turns fractional box coordinates into whole pixel sizes.
        return new int[] {
                Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))};
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int index;
        private int[] size;
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
            // The size is computed once here and reused by getWidth and getHeight.
            size = ((ShadowPdfRenderer) Shadow.extract(renderer)).pageSize(index);
        }

        @Implementation
        protected int getIndex() { return index; }

        @Implementation
        protected int getWidth() { return size[0]; }

        @Implementation
        protected int getHeight() { return size[1]; }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // Fills the whole destination white; the clip, transform and render mode are not used.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {}
    }
}
