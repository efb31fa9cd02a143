/*
 * Plots a piecewise S-shaped incentive curve read from the "IncentivoI" preferences and marks one
 * point on it with a vertical and a horizontal line, and a seek bar moves that point along the
 * curve. onCreateView picks the layout and label color from the "Inicio" theme. onActivityCreated
 * reads the curve and the stored result, builds the graph and wires the seek bar, and onResume
 * reloads the values and redraws. Every redraw goes through drawSeries, which reads the curve
 * fields, so they must be loaded before it runs.
 */
package com.lordalin.mobbi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.LineGraphView;
import com.lordalin.mobbiar.R;

public class IncentivoFragmentGrafico extends Fragment
{

	private SeekBar seekBar = null;
	private float netas;
	private float resultadoIndividual;
	/**
	 * Curve breakpoints: the value stays at curveY0 up to curveX0 and at curveY1 from curveX1 on.
	 * They are stored as float in preferences and widened to double here.
	 */
	private double curveX0;
	private double curveX1;
	private double curveY0;
	private double curveY1;
	private LinearLayout graphContainer;
	private GraphView graph;
	private SharedPreferences incentivoi;
	/**
	 * Set in onCreateView and read later in onActivityCreated for the axis label color: black on
	 * the white theme, white otherwise.
	 */
	int labelColor;
	
	public static IncentivoFragmentGrafico newInstance()
	{
		return new IncentivoFragmentGrafico();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		int resourceLayout=0;
		
		SharedPreferences inicio = getActivity().getSharedPreferences("Inicio",Context.MODE_PRIVATE);
		String tema= inicio.getString("tx_tema", "white");
		if(tema.contentEquals("white")){
			resourceLayout=R.layout.activity_chart_fragment_white;
			labelColor=Color.BLACK;}
		else{
			resourceLayout=R.layout.activity_chart_fragment;
			labelColor=Color.WHITE;}
		
		View view = inflater.inflate(resourceLayout, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		incentivoi = getActivity().getSharedPreferences("IncentivoI",Context.MODE_PRIVATE);
		netas = incentivoi.getFloat("nu_netas", (float) 0.0);
		resultadoIndividual = incentivoi.getFloat("nu_resultado_individual", (float) 0.0);
		curveX0 = incentivoi.getFloat("x0", (float) 2.0);
		curveX1 = incentivoi.getFloat("x1", (float) 7.0);
		curveY0 = incentivoi.getFloat("y0", (float) 0.1);
		curveY1 = incentivoi.getFloat("y1", (float) 1.2);
		// seekBar
		seekBar = (SeekBar) getActivity().findViewById(R.id.seekBar1);
		// Progress is the net value times 1000, so 9000 spans 0 to 9 in steps of 0.001, the same
		// range as the viewport; e.g. netas 3.5 gives progress 3500. The listener is attached
		// later, so this first setProgress does not redraw.
		seekBar.setMax(9000);
		seekBar.setProgress((int) (netas * 1000));

		// Crea la grafica
		graph = new LineGraphView(getActivity(), "Funcion Z");

		// Modifica el estilo
		graph.getGraphViewStyle().setGridColor(Color.GREEN);
		graph.getGraphViewStyle().setHorizontalLabelsColor(labelColor);		
		graph.getGraphViewStyle().setVerticalLabelsColor(labelColor);
		graph.getGraphViewStyle().setTextSize(getResources().getDimension(R.dimen.big));
		graph.getGraphViewStyle().setNumHorizontalLabels(10);
		graph.getGraphViewStyle().setNumVerticalLabels(8);
		graph.getGraphViewStyle().setVerticalLabelsWidth(60);

		// The first marker uses the stored individual result as its height, not a value computed
		// from the curve.
		drawSeries(netas, resultadoIndividual);

		// Define la ventana visible del eje X
		graph.setViewPort(0, 9);

		// Propiedades de grafica
		graph.setManualYAxisBounds(1.3, 0);
		// X labels show whole numbers bare and other values with one decimal; Y labels are rounded
		// percents, e.g. 0.65 becomes "65%".
		graph.setCustomLabelFormatter(new CustomLabelFormatter()
		{

			@SuppressLint("DefaultLocale")
			@Override
			public String formatLabel(double value, boolean isValueX)
			{
				if (isValueX)
				{
					// integer values without decimals
					if (Math.round(value) == value)
					{
						return String.valueOf((int) value);
					}
					else
					{
						return String.format("%.1f", value);
					}
				}
				else
				{
					// y-value
					long percent = Math.round(100 * value);
					return String.valueOf(percent) + "%"; // append percent sign
				}
			}
		});

		graph.setScrollable(false);

		graphContainer = (LinearLayout) getActivity().findViewById(R.id.graph1);
		// The graph is added once here, and each redraw removes it and adds it again so the
		// container shows the current series.
		graphContainer.addView(graph);

		// Asigna event listener seekBar
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			// Last net value and ratio from onProgressChanged, kept so onStopTrackingTouch can
			// report them.
			float	netValue	= (float) 0.0;
			float	ratio		= (float) 0.0;

			// The ratio is truncated to a whole percent, so 0.188 shows as 18%.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{	Toast.makeText(getActivity(),
					"Produccion neta de: " + String.valueOf(netValue) + "\nEquivale a un " + String.valueOf((int) (ratio * 100)) + "%",
					Toast.LENGTH_LONG).show();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{

				netValue = progress / (float) 1000.0;

				// drawSeries only adds series, so they are cleared first; otherwise each move
				// would stack another curve and marker.
				graph.removeAllSeries();

				// Asigna ratio
				if (netValue <= curveX0)
				{
					ratio = (float) curveY0;
				}
				else if (netValue <= (curveX0 + curveX1) / 2.0)
				{
					// Rising half. At the midpoint (x0+x1)/2 this branch and the next both give
					// (y0+y1)/2, so the curve joins without a step. With the defaults 2, 7, 0.1
					// and 1.2, net 3 gives 2*1.1*0.04+0.1 = 0.188, and net 4.5 gives 0.65.
					ratio = (float) (2 * (curveY1 - curveY0) * Math.pow((netValue - curveX0) / (curveX1 - curveX0), 2) + curveY0);
				}
				else if (netValue <= curveX1)
				{
					ratio = (float) ((curveY1 - curveY0) * (1 - 2 * Math.pow((netValue - curveX1) / (curveX1 - curveX0), 2)) + curveY0);
				}
				else
				{
					ratio = (float) curveY1;
				}

				drawSeries(netValue, ratio);

				// Redibuja grafica
				graphContainer.removeView(graph);
				// Removing and re-adding the graph view makes the container draw it again with the
				// new series.
				graphContainer.addView(graph);

			}
		});

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Values are read again here so that a return to this fragment plots the current
		// preference values.
		netas = incentivoi.getFloat("nu_netas", (float) 0.0);
		resultadoIndividual = incentivoi.getFloat("nu_resultado_individual", (float) 0.0);
		curveX0 = incentivoi.getFloat("x0", (float) 2.0);
		curveX1 = incentivoi.getFloat("x1", (float) 7.0);
		curveY0 = incentivoi.getFloat("y0", (float) 0.1);
		curveY1 = incentivoi.getFloat("y1", (float) 1.2);
		int previousProgress = seekBar.getProgress();
		seekBar.setProgress((int) (netas * 1000));
		// SeekBar notifies its listener only when the progress changes. If it stayed the same, the
		// graph is redrawn here with the stored result; otherwise the listener has already redrawn
		// it with the ratio taken from the curve.
		if (seekBar.getProgress() == previousProgress)
		{
			graph.removeAllSeries();
			drawSeries(netas, resultadoIndividual);
			graphContainer.removeView(graph);
			graphContainer.addView(graph);
		}

	}

	/**
	 * Samples the curve at 100 points, x = 0.1, 0.2 and so on up to about 10.0, with the same four
	 * branches as the seek bar listener. x is summed step by step, so it can drift slightly, and
	 * points past 9 fall outside the viewport.
	 */
	public GraphViewData[] getDataGraph(double x0, double x1, double y0, double y1)
	{

		GraphViewData[] data = new GraphViewData[100];
		double x = 0.0;
		for (int i = 0; i < data.length; i++)
		{
			x += 0.1;
			if (x <= x0)
			{
				data[i] = new GraphViewData(x, y0);
			}
			else if (x <= (x0 + x1) / 2.0)
			{
				data[i] = new GraphViewData(x, 2 * (y1 - y0) * Math.pow((x - x0) / (x1 - x0), 2) + y0);
			}
			else if (x <= x1)
			{
				data[i] = new GraphViewData(x, (y1 - y0) * (1 - 2 * Math.pow((x - x1) / (x1 - x0), 2)) + y0);
			}
			else
			{
				data[i] = new GraphViewData(x, y1);
			}
		}

		return data;

	}

	/**
	 * Vertical marker segment from the point (e, f) down to the x axis.
	 */
	public GraphViewData[] getDataGraphIncentivoX(float e, float f)
	{
		GraphViewData[] data = { new GraphViewData(e, f), new GraphViewData(e, 0) };

		return data;

	}
	/**
	 * Horizontal marker segment from the point (e, f) across to the y axis.
	 */
	public GraphViewData[] getDataGraphIncentivoY(float e, float f)
	{
		GraphViewData[] data = { new GraphViewData(e, f), new GraphViewData(0, f) };
		return data;

	}

	// draw series
	private void drawSeries(float net, float ratio)
	{
		// Both marker segments are red-orange with thickness 3. The curve series is added before
		// them.
		GraphViewSeries rangoX = new GraphViewSeries("", new GraphViewSeriesStyle(Color.rgb(200, 50, 00), 3), getDataGraphIncentivoX(net, ratio));
		GraphViewSeries rangoY = new GraphViewSeries("", new GraphViewSeriesStyle(Color.rgb(200, 50, 00), 3), getDataGraphIncentivoY(net, ratio));

		// curva1
		GraphViewSeries curva1 = new GraphViewSeries(getDataGraph(curveX0, curveX1, curveY0, curveY1));

		// add graph
		graph.addSeries(curva1);
		graph.addSeries(rangoX);
		graph.addSeries(rangoY);
	}
}
