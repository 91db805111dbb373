/*
 * Lets the user send a push notification, with a title and a message, to one plan chosen from a
 * spinner. onViewCreated starts an asynchronous fetch of the plans, and the result fills both the
 * spinner's adapter and the plans list. onItemSelected stores the chosen entry, and the send
 * button's onClick builds and starts the push request from it. Results and errors are shown as
 * toasts only while the fragment is still attached.
 */
package com.elverex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import obtalor.com.blowfish.Blowfish;
import obtalor.com.blowfish.OnErrorListener;
import obtalor.com.blowfish.OnFinishListener;
import obtalor.com.blowfish.exception.BlowFishError;

import com.elverex.R;
import com.elverex.adapter.PlanInfoPushAdapter;
import com.elverex.api.FetchPlansInfoPushRequest;
import com.elverex.api.PushRequest;
import com.elverex.model.PlanInfoPush;
import com.elverex.ui.MainActivity;

import it.app3.android.log.Log;

import java.util.ArrayList;
import java.util.List;

public class PushFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    protected static final String TAG = PushFragment.class.getSimpleName();

    private Spinner spinner;
    /**
     * Replaced as a whole by the fetch result, or by an empty list on error. Its indexes must line
     * up with the spinner's adapter.
     */
    List<PlanInfoPush> plans = new ArrayList<>();
    /**
     * Null until the spinner reports a selection inside the list, and sending is blocked until
     * then.
     */
    private PlanInfoPush planInfoPushSelected;

    public static PushFragment newInstance() {
        return new PushFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setupToolbar(getString(R.string.menu_push));
        }

        return inflater.inflate(R.layout.fragment_push, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        spinner = view.findViewById(R.id.plant_spinner);
        final PlanInfoPushAdapter adapter = new PlanInfoPushAdapter(getContext(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setOnItemSelectedListener(this);
        spinner.setAdapter(adapter);
        FetchPlansInfoPushRequest request = new FetchPlansInfoPushRequest();


        request.setOnFinishListener(new OnFinishListener<List<PlanInfoPush>>() {
            @Override
            public void onFinish(List<PlanInfoPush> plansInfoPush, boolean fromCache) {
                plans = plansInfoPush;
                // The same list goes into the adapter, so spinner position n corresponds to
                // plans.get(n).
                adapter.addAll(plans);
                adapter.notifyDataSetChanged();
            }
        });


        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError blowFishError) {
                Log.e(TAG, "fetch plants error");
                // The list and the adapter are both emptied so that they stay the same length.
                plans = new ArrayList<>();
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        });


        Blowfish.start(request);


        view.findViewById(R.id.send_button).setOnClickListener(this);

    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The bounds check stops a position outside the list from throwing; in that case the
        // previous choice is kept.
        if (position >= 0 && position < plans.size()) {
            planInfoPushSelected = plans.get(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View view) {
        // Both fields are read from this fragment's own layout through getView(). The text is not
        // trimmed, so a title made only of spaces passes the empty check.
        String title = ((EditText) getView().findViewById(R.id.title_edittext)).getText().toString();
        String message = ((EditText) getView().findViewById(R.id.message_edittext)).getText().toString();

        // If the plan, the message or the title is missing, the tap does nothing and shows no
        // message.
        if (planInfoPushSelected != null && !message.isEmpty() && !title.isEmpty()) {
            PushRequest pushRequest = new PushRequest(title, message, planInfoPushSelected.getPlan());
            pushRequest.setOnFinishListener(new OnFinishListener<Boolean>() {
                @Override
                public void onFinish(Boolean sent, boolean fromCache) {
                    // A screen left meanwhile shows nothing.
                    if (!isAdded()) {
                        return;
                    }
                    Toast.makeText(getContext(), getString(sent ? R.string.push_success_message : R.string.push_failure_message), Toast.LENGTH_LONG).show();
                    // The returned boolean picks the toast, and is logged: the success toast shows
                    // only when the server reports the push sent.
                    Log.e(TAG, "Send push finish with result = " + sent);
                }
            });

            pushRequest.setOnErrorListener(new OnErrorListener() {
                @Override
                public void onError(BlowFishError blowFishError) {
                    // getString needs an attached fragment, which is why the error path makes the
                    // same check.
                    if (!isAdded()) {
                        return;
                    }
                    Toast.makeText(getContext(), getString(R.string.push_failure_message), Toast.LENGTH_LONG).show();

                    Log.e(TAG, "Send push error");
                }
            });


            Blowfish.start(pushRequest);
        }
    }

}
