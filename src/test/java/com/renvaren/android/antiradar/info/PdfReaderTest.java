package com.renvaren.android.antiradar.info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.activities.PdfReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** PdfReaderActivity opened as the info page's PDF rows open it (JOB 15). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class PdfReaderTest {
    /** Starts the reader with the Intent the info row sends. */
    private static ActivityController<PdfReaderActivity> open(int pdf) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfReaderActivity.class);
        return Robolectric.buildActivity(PdfReaderActivity.class, intent.putExtra("pdf", pdf)).setup();
    }

    /** Checks that the reader's current page is {@code index} and returns the bitmap shown. */
    private static Bitmap shownPage(PdfReaderActivity reader, int index) {
        PdfRenderer.Page page = ReflectionHelpers.getField(reader, "currentPage");
        assertEquals(index, page.getIndex());
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) reader.findViewById(R.id.imageViewPdf)).getDrawable()).getBitmap();
        assertEquals(page.getWidth(), bitmap.getWidth());
        assertEquals(page.getHeight(), bitmap.getHeight());
        return bitmap;
    }

    private static Bitmap click(PdfReaderActivity reader, int id, int expectedPage) {
        reader.findViewById(id).performClick();
        return shownPage(reader, expectedPage);
    }

    // JOB 15: the privacy policy's first page shows; next and previous stop at the ends; back
    // closes the reader, and its renderer and file with it.
    @Test
    public void privacyPolicyPagesTurnAndBackCloses() {
        ActivityController<PdfReaderActivity> controller = open(1);
        PdfReaderActivity reader = controller.get();
        assertEquals(reader.getString(R.string.privacy_policy),
                ((TextView) reader.findViewById(R.id.pdfTitle)).getText().toString());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.pdfRelativeLayout).getVisibility());
        Bitmap first = shownPage(reader, 0);
        assertNotSame(first, click(reader, R.id.next, 1));
        Bitmap last = click(reader, R.id.next, 2);
        assertSame(last, click(reader, R.id.next, 2));
        click(reader, R.id.previous, 1);
        Bitmap again = click(reader, R.id.previous, 0);
        assertSame(again, click(reader, R.id.previous, 0));
        // Leaving and coming back opens the document again and closes the earlier file.
        ParcelFileDescriptor before = ReflectionHelpers.getField(reader, "parcelFileDescriptor");
        controller.pause().stop().restart().start().resume();
        assertFalse(before.getFileDescriptor().valid());
        shownPage(reader, 0);
        reader.findViewById(R.id.pdfBack).performClick();
        assertTrue(reader.isFinishing());
        controller.pause().stop().destroy();
    }

    // JOB 15: the terms of use show their only page without the previous/next bar.
    @Test
    public void termsOfUseShowTheirOnlyPage() {
        PdfReaderActivity reader = open(2).get();
        assertEquals(reader.getString(R.string.term_of_use),
                ((TextView) reader.findViewById(R.id.pdfTitle)).getText().toString());
        assertEquals(View.GONE, reader.findViewById(R.id.pdfRelativeLayout).getVisibility());
        shownPage(reader, 0);
        assertEquals(1, ReflectionHelpers.<PdfRenderer>getField(reader, "pdfRenderer").getPageCount());
    }
}
