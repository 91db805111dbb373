/*
 * Shows the legend as a list of risk type names from the risk_types string array. Tapping one of
 * the first four rows opens its PDF asset in PdfActivity.
 */
package com.elverex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.elverex.ElverexActivity;
import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.adapter.AlertDisambiguationAdapter;
import com.elverex.helper.ToolBarHelper;
import com.elverex.ui.widget.ToolBar;

public class PlanAlertDisambiguationActivity extends ElverexActivity {

    private AlertDisambiguationAdapter mAdapter;

    /**
     * Maps a row to a PDF asset by position alone, so the order of risk_types must match these
     * cases. Positions past 3 do nothing.
     */
    private AlertDisambiguationAdapter.OnRiskClickListener mListener = new AlertDisambiguationAdapter.OnRiskClickListener() {
        @Override
        public void onRiskClick(int position) {
            switch (position) {
                case 0:
                    showPDFRisk(ElverexApp.getAssetPath("legenda_idraulico.pdf"));
                    break;
                case 1:
                    showPDFRisk(ElverexApp.getAssetPath("legenda_idrogeologico.pdf"));
                    break;
                case 2:
                    showPDFRisk(ElverexApp.getAssetPath("legenda_temporali_forti.pdf"));
                    break;
                case 3:
                    showPDFRisk(ElverexApp.getAssetPath("rischio_temporali.pdf"));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.plan_alert_disambiguation_activity);

        ToolBar toolBar = findViewById(R.id.toolbar);
        toolBar.setPrimaryColorTitle(getString(R.string.legend));
        ToolBarHelper.setToolBarActivity(this, toolBar);

        ListView listView = findViewById(R.id.alert_type_listview);
        mAdapter = new AlertDisambiguationAdapter(this, mListener);
        listView.setAdapter(mAdapter);
        fillAdapter();
    }

    /**
     * Rebuilds the list from the resources, and clearing first keeps a second call from
     * duplicating the rows.
     */
    private void fillAdapter() {
        mAdapter.clear();
        String[] riskTypes = getResources().getStringArray(R.array.risk_types);

        for (int i = 0; i < riskTypes.length; i++) {
            mAdapter.add(riskTypes[i]);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the asset path to PdfActivity under EXTRA_PDF_FILE.
     */
    private void showPDFRisk(String namePDF) {
        Intent intent = new Intent(PlanAlertDisambiguationActivity.this, PdfActivity.class);
        intent.putExtra("EXTRA_PDF_FILE", namePDF);
        startActivity(intent);
    }
}
