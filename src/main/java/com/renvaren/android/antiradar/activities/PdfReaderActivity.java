/*
 * Shows a bundled PDF asset one page at a time as a zoomable image, picking the document from the
 * intent's pdf extra: 1 for privacy policy, 2 for terms of use. Each onStart opens the renderer
 * and shows page 0, so coming back to the screen starts again at the first page. The previous and
 * next buttons move by one page from the open page. onDestroy closes the page, the renderer and
 * the file descriptor.
 */
package com.renvaren.android.antiradar.activities;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.renvaren.android.antiradar.R;
import com.renvaren.android.antiradar.utils.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PdfReaderActivity extends BaseActivity {

    private TouchImageView imageViewPdf;
    private PdfRenderer pdfRenderer;
    private PdfRenderer.Page currentPage;
    private ParcelFileDescriptor parcelFileDescriptor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        imageViewPdf = findViewById(R.id.imageViewPdf);

        // These buttons read currentPage, which is set only after onStart has opened the document.
        findViewById(R.id.previous).setOnClickListener(view -> showPage(currentPage.getIndex() - 1));
        findViewById(R.id.next).setOnClickListener(view -> showPage(currentPage.getIndex() + 1));
        findViewById(R.id.pdfBack).setOnClickListener(view -> finish());
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onStart() {
        super.onStart();

        TextView pdfTitle = findViewById(R.id.pdfTitle);

        try {
            String fileName = null;
            switch (getIntent().getIntExtra("pdf", 0)) {

                case 1:
                    pdfTitle.setText(R.string.privacy_policy);
                    fileName = "privacyPolicy.pdf";
                    break;
                case 2:
                    // Terms of use is shown with this layout section hidden; the privacy policy
                    // keeps it.
                    findViewById(R.id.pdfRelativeLayout).setVisibility(View.GONE);
                    pdfTitle.setText(R.string.term_of_use);
                    fileName = "termOfuse.pdf";
                    break;
            }

            openRenderer(fileName);
            showPage(0);
        } catch (IOException e) {
            e.printStackTrace();
            // Without the document there is no page to show or turn.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            closeRenderer();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * PdfRenderer needs a seekable file descriptor, so the asset is first copied into the cache
     * directory. An existing copy is reused as it is; a copy that fails part way is deleted. A
     * renderer left open by an earlier start is closed first.
     */
    private void openRenderer(String fileName) throws IOException {
        closeRenderer();
        File file = new File(this.getCacheDir(), fileName);
        if (!file.exists()) {
            try (InputStream asset = this.getAssets().open(fileName);
                 FileOutputStream output = new FileOutputStream(file)) {
                final byte[] buffer = new byte[1024];
                int size;
                while ((size = asset.read(buffer)) != -1) {
                    output.write(buffer, 0, size);
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            }
        }
        // Opened read-only; the page, renderer and descriptor fields are then released together by
        // closeRenderer.
        parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        if (parcelFileDescriptor != null) {
            pdfRenderer = new PdfRenderer(parcelFileDescriptor);
        }
    }

    /**
     * Closes in order: page, then renderer, then descriptor. Each one that is open is closed
     * once.
     */
    private void closeRenderer() throws IOException {
        if (null != currentPage) {
            currentPage.close();
            currentPage = null;
        }
        if (null != pdfRenderer) {
            pdfRenderer.close();
            pdfRenderer = null;
        }
        if (null != parcelFileDescriptor) {
            parcelFileDescriptor.close();
            parcelFileDescriptor = null;
        }
    }

    /**
     * An index outside 0 to pageCount-1 is ignored, so Previous on page 0 (index -1) or Next on
     * the last page leaves the view as it is.
     */
    private void showPage(int index) {
        if (index < 0) {
            return;
        }
        if (pdfRenderer.getPageCount() <= index) {
            return;
        }
        // Only one page of a PdfRenderer may be open at a time, so the current page is closed
        // before the next one is opened.
        if (null != currentPage) {
            currentPage.close();
        }

        currentPage = pdfRenderer.openPage(index);

        // The bitmap matches the page's own width and height, and the TouchImageView handles
        // zooming.
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        imageViewPdf.setImageBitmap(bitmap);
    }
}
