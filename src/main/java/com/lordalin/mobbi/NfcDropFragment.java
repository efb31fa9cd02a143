/*
 * Shows a form for one drop of a CTO: a read-only CTO label, a drop spinner, a meters spinner and
 * three text fields for line number, street and house number. The form is filled from one
 * pipe-separated argument string that textToView splits into fields. Field 0 gives the label,
 * field 8 gives an inclusive drop range such as "1-6", and fields 9 to 13 give saved answers. The
 * host reads the answers back with viewToText, or only validates with checkIfOk, and must
 * implement OnFragmentInteractionListener. The option lists are created once and refilled in
 * place, so the adapters built over them stay valid.
 */
package com.lordalin.mobbi;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.mobbiar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment must implement
 * the {@link NfcDropFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link NfcDropFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NfcDropFragment extends Fragment {

    /**
     * Argument key for the pipe-separated record passed to newInstance.
     */
    private static final String ARG_NOMBRE_CTO = "ARG_NOMBRE_CTO";
    /**
     * Saved-state keys for the selected drop position and the inclusive drop range; onCreate reads
     * them back.
     */
    private static final String STATE_DROP = "STATE_DROP";
    private static final String STATE_DESDE = "STATE_DESDE";
    private static final String STATE_HASTA = "STATE_HASTA";

    /**
     * Inclusive bounds of the drop numbers offered: 1 to 6 unless saved state or field 8 of the
     * argument gives another range.
     */
    private int startDrop;
    private int endDrop;
    /**
     * Spinner position of the chosen drop, not the drop number. Position 0 is the placeholder, so
     * with range 3-5, choosing "Drop 4" stores 2.
     */
    private int selectedDrop;
    /**
     * Text of the chosen meters option, set by the spinner listener or cleared to empty by
     * textToView.
     */
    private String selectedMeters;
    /**
     * Backing lists shared with the two adapters; loadOptions clears and refills these same
     * objects, so notifyDataSetChanged is enough to refresh the spinners.
     */
    private List<String> dropOptions;
    private List<String> metersOptions;
    /**
     * Raw argument string, kept after splitting.
     */
    private String ctoName = "";
    private Spinner dropSpinner;
    private Spinner metersSpinner;
    private TextView ctoView;
    private EditText aniEdit;
    private EditText calleEdit;
    private EditText alturaEdit;
    private ArrayAdapter<String> dropAdapter;
    private ArrayAdapter<String> metersAdapter;

    private OnFragmentInteractionListener listener;

    /**
     * These defaults apply when neither saved state nor the argument supplies a range: drops 1 to
     * 6, with position 1 preselected.
     */
    public NfcDropFragment() {
        // Required empty public constructor
        this.startDrop = 1;
        this.endDrop = 6;
        this.selectedDrop = 1;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param nombreCto Parameter 1.
     * @return A new instance of fragment NfcDropFragment.
     */
    public static NfcDropFragment newInstance(String nombreCto) {
        // The record goes into the arguments bundle, which the fragment keeps across recreation;
        // onCreateView reads it back.
        NfcDropFragment fragment = new NfcDropFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NOMBRE_CTO, nombreCto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists must exist before onCreateView, where loadOptions fills them and setupSpinners
        // wraps them.
        this.dropOptions = new ArrayList<>();
        this.metersOptions = new ArrayList<>();
        // Restores the values written by onSaveInstanceState. When arguments are present,
        // textToView later overrides selectedDrop and, with nine or more fields, the range as
        // well.
        if (savedInstanceState != null){
            this.selectedDrop = savedInstanceState.getInt(STATE_DROP);
            this.startDrop = savedInstanceState.getInt(STATE_DESDE);
            this.endDrop = savedInstanceState.getInt(STATE_HASTA);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_DROP, this.selectedDrop);

        outState.putInt(STATE_DESDE, this.startDrop);
        outState.putInt(STATE_HASTA, this.endDrop);

    }
    /**
     * Parses a range such as "2-5" into startDrop 2 and endDrop 5. Null input, or text without
     * exactly one dash ("5", "1-2-3"), leaves the range unchanged. A non-numeric part is logged;
     * if only the second part fails, startDrop has already taken its new value.
     */
    private void parseDropRange(String currentDrop){
        if (currentDrop != null) {
            // Pattern.quote makes the dash a literal, since split takes a regular expression.
            String[] dropValues = currentDrop.split(Pattern.quote("-"));
            if (dropValues.length == 2){
                try {
                    this.startDrop = Integer.parseInt(dropValues[0]);
                    this.endDrop = Integer.parseInt(dropValues[1]);
                } catch (NumberFormatException e){
                    Log.i("NfcDropFragment", e.getMessage() );
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_nfc_drop, container, false);

        dropSpinner = (Spinner) rootView.findViewById(R.id.spDrop);
        metersSpinner = (Spinner) rootView.findViewById(R.id.spnMetros);
        ctoView = (TextView) rootView.findViewById(R.id.txtCto);
        aniEdit = (EditText) rootView.findViewById(R.id.etAni);
        calleEdit = (EditText) rootView.findViewById(R.id.etCalle);
        alturaEdit = (EditText) rootView.findViewById(R.id.etNumero);

        // loadOptions must run before setupSpinners, whose adapters wrap the filled lists, and
        // both must run before textToView, which needs the views and dropAdapter.
        loadOptions();
        setupSpinners();

        Bundle args = getArguments();
        if (args != null){
            this.ctoName = args.getString(ARG_NOMBRE_CTO);
            // The pipe is quoted because split takes a regular expression, where an unquoted |
            // means alternation.
            String[] ctos = this.ctoName.split(Pattern.quote("|"));
            textToView(ctos);

        }

        return rootView;
    }
    private void setupSpinners(){
        this.dropAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_item_material,
                this.dropOptions);
        this.dropAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        this.dropSpinner.setAdapter(this.dropAdapter);
        this.dropSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Stores the position, so the placeholder gives 0, which checkOK and viewToText
                // treat as no choice.
                selectedDrop = position;
                Log.i("NfcDropFragment", "onItemSelected: " + selectedDrop);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        this.metersAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_item_material,
                this.metersOptions);
        this.metersAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        this.metersSpinner.setAdapter(this.metersAdapter);
        this.metersSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes the same list the adapter shows, so the stored text is
                // exactly the option label, such as "200" or the placeholder "Metros".
                selectedMeters = metersOptions.get(position);
                Log.i("NfcDropFragment", "onItemSelected: " + selectedMeters);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
    /**
     * True once a real drop is chosen; only the spinner position is checked, not the text fields.
     */
    public boolean checkOK(){
        boolean dropValid = selectedDrop != 0;

        return  dropValid;
    }
    /**
     * Rebuilds both lists with a placeholder first, so spinner position k maps to drop number
     * startDrop + k - 1; range 1-6 yields seven entries. If endDrop is below startDrop, only the
     * placeholder remains.
     */
    private void loadOptions(){
        this.dropOptions.clear();
        this.dropOptions.add(" Seleccione ");
        for (int i = this.startDrop ; i <= this.endDrop ; i++){
            this.dropOptions.add( "   Drop "+ i + "   ");
        }

        this.metersOptions.clear();
        this.metersOptions.add("Metros");
        this.metersOptions.add("100");
        this.metersOptions.add("200");
        this.metersOptions.add("300");

    }
    /**
     * Forwards to the host activity only while attached; between onDetach and the next onAttach
     * the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback interface; any other context fails at attach time
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * With at least 9 fields, shows field 0 and rebuilds the drop list from the range in field 8.
     * With at least 13, fills the text fields from fields 9 to 11, selects spinner position field
     * 12, and selects meters from field 13 when present. With fewer than 13 fields, the form is
     * cleared and both spinners return to their placeholders. Field 12 must be an integer, or
     * parseInt throws out of this method.
     */
    public void textToView(String[] ctos){
        if (ctos.length > 8) {
            this.ctoView.setText(ctos[0]);

            this.parseDropRange(ctos[8]);
            this.loadOptions();
            // The adapter already wraps dropOptions, so notifying it is enough after loadOptions
            // has refilled the list.
            this.dropAdapter.notifyDataSetChanged();
            }
        if (ctos.length > 12) {
            this.aniEdit.setText(ctos[9]);
            this.calleEdit.setText(ctos[10]);
            this.alturaEdit.setText(ctos[11]);


            // Field 12 is a spinner position, in the same form viewToText writes it, not a drop
            // number.
            this.selectedDrop = Integer.parseInt(ctos[12]);
            this.dropSpinner.setSelection(this.selectedDrop);

            if (ctos.length > 13)
                this.selectMeters(ctos[13]);

        } else {
            this.aniEdit.setText("");
            this.calleEdit.setText("");
            this.alturaEdit.setText("");
            this.selectedDrop = 0;
            this.selectedMeters = "";
            this.dropSpinner.setSelection(this.selectedDrop);
            this.metersSpinner.setSelection(0);
        }
    }

    /**
     * Selects the first option whose text equals meters exactly; with no match, the spinner stays
     * where it was.
     */
    private void selectMeters(String meters){
        int position = 0;
        for (String item : this.metersOptions){
            if (item.contentEquals(meters)) {
                this.metersSpinner.setSelection(position);
                break;
            }
            position ++;
        }
    }
    /**
     * Validates line number, meters, street, house number and drop, in that order, and flags only
     * the first failure: error text on a field, or a toast and shake on a spinner. On failure it
     * returns "". On success it returns the values with a leading pipe, in the order textToView
     * reads fields 9 to 13. For example, line "12345678", street "Calle 5", number "100", drop
     * position 2 and meters "200" give "|12345678|Calle 5|100|2|200".
     */
    public String viewToText() {
        Log.i("NfcDropFragment", "viewToText: " + selectedMeters);
        boolean valid = true;
        String ani = aniEdit.getText().toString().trim();
        String metros = selectedMeters;
        String calle = calleEdit.getText().toString().trim();
        String altura = alturaEdit.getText().toString().trim();




        if (ani.isEmpty()) {
            aniEdit.setError("Debe agregar un número de línea");
            valid = false;
        } else if (metros.isEmpty() || metros.contentEquals("Metros")) {
            Animation temblor = AnimationUtils.loadAnimation(getActivity(), R.anim.temblor);
            Toast.makeText(getActivity(), "Debe seleccionar los metros de drop", Toast.LENGTH_SHORT).show();
            metersSpinner.requestFocus();
            metersSpinner.startAnimation(temblor);
            valid = false;
        } else if (calle.isEmpty()) {
            calleEdit.setError("Ingrese la calle del abonado");
            valid = false;
        } else if (altura.isEmpty()) {
            alturaEdit.setError("Ingrese la altura de la calle");
            valid = false;
        } else if (this.selectedDrop == 0) {
            Animation temblor = AnimationUtils.loadAnimation(getActivity(), R.anim.temblor);
            Toast.makeText(getActivity(), "Debe seleccionar el número de drop primero", Toast.LENGTH_SHORT).show();
            dropSpinner.requestFocus();
            dropSpinner.startAnimation(temblor);

            valid = false;
        }

        if (valid)
            return String.format("|%s|%s|%s|%s|%s", this.aniEdit.getText().toString().trim(),
                    this.calleEdit.getText().toString().trim(), this.alturaEdit.getText().toString().trim(),
                    String.valueOf(this.selectedDrop), this.selectedMeters);
        return "";
    }

    /**
     * Runs the same checks and shows the same feedback as viewToText, but only reports whether
     * they passed.
     */
    public boolean checkIfOk(){
        boolean valid = true;
        String ani = aniEdit.getText().toString().trim();
        String metros = selectedMeters;
        String calle = calleEdit.getText().toString().trim();
        String altura = alturaEdit.getText().toString().trim();




        if (ani.isEmpty()) {
            aniEdit.setError("Debe agregar un número de línea");
            valid = false;
        } else if (metros.isEmpty() || metros.contentEquals("Metros")) {
            Animation temblor = AnimationUtils.loadAnimation(getActivity(), R.anim.temblor);
            Toast.makeText(getActivity(), "Debe seleccionar los metros de drop", Toast.LENGTH_SHORT).show();
            metersSpinner.requestFocus();
            metersSpinner.startAnimation(temblor);
            valid = false;
        } else if (calle.isEmpty()) {
            calleEdit.setError("Ingrese la calle del abonado");
            valid = false;
        } else if (altura.isEmpty()) {
            alturaEdit.setError("Ingrese la altura de la calle");
            valid = false;
        } else if (this.selectedDrop == 0) {
            Animation temblor = AnimationUtils.loadAnimation(getActivity(), R.anim.temblor);
            Toast.makeText(getActivity(), "Debe seleccionar el número de drop primero", Toast.LENGTH_SHORT).show();
            dropSpinner.requestFocus();
            dropSpinner.startAnimation(temblor);

            valid = false;
        }
        return valid;
    }

    /**
     * Only logs; it reads no state.
     */
    public void onDropSelected(View view){
        Log.i("NfcDropFragment", "onDropSelected" );
    }
}
