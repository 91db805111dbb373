package com.elverex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.elverex.ElverexActivity;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.helper.ToolBarHelper;
import com.elverex.ui.widget.ToolBar;

/**
 * Legend of the hydrogeological alert levels: each colour opens the PDF of its code.
 */
public class LegendLevelActivity extends ElverexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legend_level);

        ToolBar toolBar = findViewById(R.id.toolbar);
        toolBar.setPrimaryColorTitle(getString(R.string.legend_level_title));
        ToolBarHelper.setToolBarActivity(this, toolBar);

        setPdfOnClick(R.id.green_textview, "codice_verde.pdf");
        setPdfOnClick(R.id.yellow_textview, "codice_giallo.pdf");
        setPdfOnClick(R.id.orange_textview, "codice_arancio.pdf");
        setPdfOnClick(R.id.red_textview, "codice_red.pdf");
    }

    private void setPdfOnClick(int viewId, final String pdf) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LegendLevelActivity.this, PdfActivity.class);
                intent.putExtra(PdfActivity.EXTRA_PDF_FILE, ElverexApp.getAssetPath(pdf));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
