package com.elverex.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elverex.ElverexActivity;
import com.elverex.R;
import com.elverex.helper.ToolBarHelper;
import com.elverex.ui.widget.ToolBar;

import it.app3.android.log.Log;

import java.io.File;
import java.io.IOException;

/**
 * Shows the pages of the PDF file whose path is in EXTRA_PDF_FILE; the menu opens it in another
 * app.
 */
public class PdfActivity extends ElverexActivity {
    private static final String TAG = PdfActivity.class.getSimpleName();

    public static final String EXTRA_PDF_FILE = "EXTRA_PDF_FILE";

    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        ToolBar toolBar = findViewById(R.id.toolbar);
        toolBar.setPrimaryColorTitle(getString(R.string.app_name));
        ToolBarHelper.setToolBarActivity(this, toolBar);

        file = new File(getIntent().getStringExtra(EXTRA_PDF_FILE));
        showPages(findViewById(R.id.pdf_view));
    }

    /**
     * Each page becomes an image as wide as the screen.
     */
    private void showPages(LinearLayout pdfView) {
        int width = getResources().getDisplayMetrics().widthPixels;
        try {
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                pdfView.addView(imageView);
            }
            renderer.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + file);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pdf_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_ext_link) {
            openExternally();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openExternally() {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, getString(R.string.about_pdf_no_client), Toast.LENGTH_LONG).show();
            return;
        }
        startActivity(Intent.createChooser(intent, getString(R.string.about_choose_pdf_view_client)));
    }
}
