/*
 * Shows the individual incentive figures. onCreateView picks a white or dark layout from the
 * "tx_tema" preference in "Inicio". onStart reads five stored floats from the "IncentivoI"
 * preferences and multiplies the individual result by the total incentive from the database. It
 * then writes all six values, formatted to two decimals, into text views, opening and closing the
 * database connection within onStart.
 */
package com.lordalin.mobbi;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

public class IncentivoFragmentIndividual extends Fragment {
	/**
	 * These are looked up through the host activity in onStart, not from the fragment's own view,
	 * so the ids must already be in the activity's view hierarchy by then.
	 */
	TextView psinValueView,pconValueView,reiteratedValueView,netasValueView,resIndividualValueView,totalValueView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		SharedPreferences preferences=getActivity().getSharedPreferences("Inicio", 0);
		// A missing key defaults to "white"; any other stored value selects the dark layout.
		if (preferences.getString("tx_tema", "white").contentEquals("white")) 
			return inflater.inflate(R.layout.activity_incentivo_individual_white, container, false); 
		else 
			return inflater.inflate(R.layout.activity_incentivo_individual, container, false); 
		
	}
	@Override
	public void onStart(){
		super.onStart();
		DaoSqliteSt datasource = new DaoSqliteSt(getActivity());
		datasource.openr();
		
		psinValueView=((TextView) getActivity().findViewById(R.id.txtListValorPsinR));		
		pconValueView=((TextView) getActivity().findViewById(R.id.txtListValorPconR));
		reiteratedValueView=((TextView) getActivity().findViewById(R.id.txtListValorReit));
		netasValueView=((TextView) getActivity().findViewById(R.id.txtListValorNetas));
		resIndividualValueView=((TextView) getActivity().findViewById(R.id.txtListValorResIndiv));
		totalValueView=((TextView) getActivity().findViewById(R.id.txtListValorTotal));
		
		SharedPreferences iSettings=getActivity().getSharedPreferences("IncentivoI", 0);
		// Each key defaults to 0 when absent, so an empty store shows 0.00 for these five values.
		float psin=iSettings.getFloat("nu_equivalente_sin_reiterado", 0);
		float pcon=iSettings.getFloat("nu_equivalente_para_reiterado", 0);
		float reit=iSettings.getFloat("nu_porcentaje_reiterado", 0);
		float netas=iSettings.getFloat("nu_netas", 0);
		float resultado=iSettings.getFloat("nu_resultado_individual", 0);
		// Worked example: a stored result of 0.8 and a database total of 1000 give 800, shown as
		// "$800.00".
		float total=resultado*datasource.getTotalIncentivo();
		
		if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
			psinValueView.setText(String.format("%.2f",psin));		
	    	pconValueView.setText(String.format("%.2f",pcon));
	    	// "%%" prints a literal percent sign before the number, and the ratio is scaled by
	    	// 100, so 0.125 shows as "%12.50".
	    	reiteratedValueView.setText(String.format("%%%.2f",reit*100));
	    	netasValueView.setText(String.format("%.2f",netas));
	    	resIndividualValueView.setText(String.format("%%%.2f",resultado*100));
	    	totalValueView.setText(String.format("$%.2f",total));
	    		    	
		}
		else
		{
			psinValueView.setText(String.format("%.2f",psin));		
	    	pconValueView.setText(String.format("%.2f",pcon));
	    	reiteratedValueView.setText(String.format("%%%.2f",reit*100));
	    	netasValueView.setText(String.format("%.2f",netas));
	    	resIndividualValueView.setText(String.format("%%%.2f",resultado*100));
	    	totalValueView.setText(String.format("$%.2f",total));	
		}
	    // Closed only after getTotalIncentivo has been read above.
	    datasource.close();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	   
	}
}
