/*
 * Backs the CTO page: it shows the first nine '|'-separated fields of a tag record and turns them
 * back into the same format for writing. Data arrives through the ARG_DATOS_CTO argument when the
 * view is created, or later from the host's textToView, and leaves through viewToText. The host
 * must implement OnFragmentInteractionListener, which the fragment's button calls.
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
import android.widget.EditText;
import android.widget.TextView;

import com.lordalin.mobbiar.R;

import java.util.regex.Pattern;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link NfcCtoFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link NfcCtoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NfcCtoFragment extends Fragment {
    private OnFragmentInteractionListener listener;
    /**
     * Only carried through instance-state saves under "STATE_PAR"; nothing in this fragment
     * changes it.
     */
    private String savedState = "";
    private TextView txtCto, txtDrops;
    private TextView txtCentral, txtManzana, txtCaja, txtFibra, txtPelo;
    private EditText etCalle, etNumero;

    public NfcCtoFragment() {
        // Required empty public constructor
    }

    /**
     * Passing the data as arguments rather than through a constructor lets the system recreate the
     * fragment with the same data.
     */
    public static NfcCtoFragment newInstance(String scanData) {
        NfcCtoFragment instance = new NfcCtoFragment();
        Bundle args = new Bundle();
        args.putString("ARG_DATOS_CTO", scanData);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            savedState = savedInstanceState.getString("STATE_PAR");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nfc_cto, container, false);
        txtCentral = (TextView) view.findViewById(R.id.txtCentral);
        txtManzana = (TextView) view.findViewById(R.id.txtManzana);
        txtCaja = (TextView) view.findViewById(R.id.txtCaja);
        txtFibra = (TextView) view.findViewById(R.id.txtFibra);
        txtPelo = (TextView) view.findViewById(R.id.txtPelo);
        txtCto = (TextView) view.findViewById(R.id.txtCto);
        txtDrops = (TextView) view.findViewById(R.id.txtDrops);
        etCalle = (EditText) view.findViewById(R.id.etCalle);
        etNumero = (EditText) view.findViewById(R.id.etNumero);

        View btnSet = view.findViewById(R.id.btnDrop);
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onFragmentInteraction("440303501|44|303|501|BVST7|124,5|FRANCIA|534");
            }
        });

        // Arguments are applied each time the view is created, so a recreated view shows the
        // original scan data again, not later updates.
        if (getArguments() != null) {
            String textTmp = getArguments().getString("ARG_DATOS_CTO");
            // An empty array leaves the views unchanged when the argument is null.
            String[] campos = new String[0];
            if (textTmp != null) {
                campos = textTmp.trim().split(Pattern.quote("|"));
            }

            textToView(campos);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("STATE_PAR", savedState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requires onCreateView to have run, since the view fields are assigned there. At least nine
     * fields are needed: index 0 goes to the CTO, 1 central, 2 manzana, 3 caja, 4 fibra, 5 pelo, 6
     * calle and 7 numero (both trimmed), and 8 drops. Extra fields are ignored, and fewer than
     * nine leaves every view as it was.
     */
    public void textToView(String[] campos) {
        if (campos.length > 8) {
            txtCto.setText(campos[0]);
            txtCentral.setText(campos[1]);
            txtManzana.setText(campos[2]);
            txtCaja.setText(campos[3]);
            txtFibra.setText(campos[4]);
            txtPelo.setText(campos[5]);
            etCalle.setText(campos[6].trim());
            etNumero.setText(campos[7].trim());
            txtDrops.setText(campos[8]);
        }
    }

    public String viewToText() {
        Log.i("NfcCtoFragment", "viewToText");
        // Inverse of textToView: nine fields in the same order joined by '|', with no trailing
        // separator. Field values must not contain '|', or they split into extra fields when read
        // back.
        String stringData = String.format("%s|%s|%s|%s|%s|%s|%s|%s|%s",
                txtCto.getText().toString(),
                txtCentral.getText().toString(),
                txtManzana.getText().toString(),
                txtCaja.getText().toString(),
                txtFibra.getText().toString(),
                txtPelo.getText().toString(),
                etCalle.getText().toString(),
                etNumero.getText().toString(),
                txtDrops.getText().toString());
        return stringData;
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here ensures the button has a listener while the fragment is attached; onDetach
        // clears it so the host is not kept referenced.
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
        void onFragmentInteraction(String text);
    }

    /**
     * Accepts any input; NfcActivity uses this result to decide whether a write may be armed on
     * the CTO tab.
     */
    public boolean checkIfOk() {
        return true;
    }
}
