/*
 * Lists a fixed set of nine risk categories, each with a title, an icon and the name of a PDF
 * asset. Tapping a row opens PdfActivity with the asset's path in the "EXTRA_PDF_FILE" extra. The
 * adapter is created and attached to the list first, and createAdapter fills it afterwards, so it
 * must exist before any row can be tapped.
 */
package com.elverex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.adapter.SimpletDtoAdapter;
import com.elverex.dto.RiskDto;
import com.elverex.model.Risk;
import com.elverex.ui.MainActivity;
import com.elverex.ui.PdfActivity;

public class AreYouReadyFragment extends Fragment {

    protected static final String TAG = AreYouReadyFragment.class.getSimpleName();
    /**
     * Created in onViewCreated; the click listener reads it at tap time, after it has been
     * assigned.
     */
    private SimpletDtoAdapter<Risk, RiskDto> riskAdapter;

    public static AreYouReadyFragment newInstance() {
        return new AreYouReadyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.setupToolbar(getString(R.string.are_you_ready_title));
        }
        return inflater.inflate(R.layout.fragment_are_you_ready, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ListView list = view.findViewById(R.id.listview);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds RiskDto wrappers, so getItem(position) is unwrapped to reach
                // the Risk and its PDF name.
                Risk risk = riskAdapter.getItem(position).getItem();
                Intent intent = new Intent(getActivity(), PdfActivity.class);
                // ElverexApp.getAssetPath converts the bare file name, such as
                // "rischio_sismico.pdf", into the path PdfActivity receives.
                intent.putExtra("EXTRA_PDF_FILE", ElverexApp.getAssetPath(risk.getPdf()));
                startActivity(intent);

            }
        });
        // Attached while still empty; the rows appear once createAdapter adds them and notifies
        // the adapter.
        list.setAdapter(riskAdapter = new SimpletDtoAdapter<>(getActivity()));
        createAdapter();
    }

    /**
     * The order of these adds is the order shown on screen. Each title comes from a string
     * resource, so it follows the device language, while the PDF names stay fixed.
     */
    private void createAdapter() {
        riskAdapter.add(new RiskDto(new Risk(getString(R.string.rischio_idraulico), R.drawable.rischio_idraulico, "rischio_idraulico.pdf")));
        riskAdapter.add(new RiskDto(new Risk(getString(R.string.rischio_idrogeologico), R.drawable.rischio_idrogeologico, "rischio_idrogeologico.pdf")));
        riskAdapter.add(new RiskDto(new Risk(getString(R.string.rischio_valanga), R.drawable.rischio_valanga, "rischio_valanga.pdf")));
        riskAdapter.add(new RiskDto(new Risk(getString(R.string.rischio_meteo), R.drawable.rischio_meteo, "rischio_meteo.pdf")));
        // The fire risk entry pairs the rischio_incendio_boschivo icon with the
        // rischio_incendio.pdf file.
        riskAdapter.add(new RiskDto(new Risk(getString(R.string.rischio_incendio), R.drawable.rischio_incendio_boschivo, "rischio_incendio.pdf")));
        riskAdapter.add(new RiskDto(new Risk(getString(R.string.rischio_industriale), R.drawable.rischio_industriale, "rischio_industriale.pdf")));
        riskAdapter.add(new RiskDto(new Risk(getString(R.string.rischio_nucleare), R.drawable.rischio_nucleare, "rischio_nucleare.pdf")));
        riskAdapter.add(new RiskDto(new Risk(getString(R.string.rischio_sismico), R.drawable.rischio_sismico, "rischio_sismico.pdf")));
        riskAdapter.add(new RiskDto(new Risk(getString(R.string.rischio_vulcanico), R.drawable.rischio_vulcanico, "rischio_vulcanico.pdf")));
        // A single notification after all nine adds refreshes the list once.
        riskAdapter.notifyDataSetChanged();
    }
}
