/*
 * Shows the answers to one quiz question as a list and records the user's choice. The list
 * position and read flag arrive as arguments; onActivityCreated opens the database, loads the
 * trivia and survey flags and binds the answers cursor, whose icon column a ViewBinder draws as a
 * right, wrong or check mark. A tap updates the answer in the database, reloads cursor and flags
 * through the static actualizarLista and opens a dialog whose OK button, once the trivia is done
 * or the survey read, may start an upload and then calls onDone on the host. State lives in static
 * fields shared by every instance; cursor and database are closed in onPause and onStop and
 * reloaded in onResume.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalin.conexion.EstadoConexion;
import com.lordalin.conexion.TasaWap;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;

public class QuizDetalleFragment extends ListFragment {

	/**
	 * Static so the static actualizarLista can swap its cursor; it is created in displayListView,
	 * which must run before actualizarLista or onResume use it.
	 */
	private static SimpleCursorAdapter adapter;
	public static DaoSqliteSt datasource;
	public static final String POSICION = "posicion"; // Pregunta
	/**
	 * List position of the question, set from the arguments in onCreate and used to look up the
	 * question id in every reload.
	 */
	private static long listPosition;
	private static boolean triviaDone = false;
	private static boolean surveyRead = false;
	private static boolean isTrivia = true;
	/**
	 * A value of 1 stops the OK button in mostrarDialogo from starting the upload.
	 */
	private static int readFlag=0;

	public static Cursor cursor;

	public interface Callbacks {
		public void onDone(boolean done);
	}

	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onDone(boolean done) {
		}
	};

	private Callbacks callbacks = sDummyCallbacks;

	public static QuizDetalleFragment newInstance() {
		return new QuizDetalleFragment();
	}

	/**
	 * Reopens the database if closed, maps the list position to a question id, reloads both flags
	 * and the answers, then hands the new cursor to the adapter; changeCursor closes the old
	 * cursor, so any caller holding a position in it must move the new one.
	 */
	public static void actualizarLista(Context ctxt) {
		if (!datasource.isDbOpen()) {
			datasource = new DaoSqliteSt(ctxt);
			datasource.openw();
		}

		// The trivia flag is looked up by question id here, while the survey flag is looked up by
		// list position.
		int idq = datasource.getIdPregunta(listPosition);
		triviaDone = datasource.isTriviaTerminado(idq);
		surveyRead = datasource.isEncuestaLeido(listPosition);

		Cursor respuestas = datasource.getRespuestasByIdQuiz(idq);
		
		cursor = respuestas;
		adapter.changeCursor(respuestas);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// getArguments must not be null: QuizActivity.onItemSelected always sets a Bundle with
		// both keys.
		listPosition = args.getLong(POSICION);
		readFlag = args.getInt("leido");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps ListFragment's default view, which supplies the ListView that setListAdapter
		// fills.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Opened here rather than in onCreate, after the host activity exists, since the helper
		// needs it as a context.
		datasource = new DaoSqliteSt(getActivity());
		datasource.openw();
		
    	triviaDone = datasource.isTriviaTerminado(listPosition);
    	surveyRead=datasource.isEncuestaLeido(listPosition);
    	// isTrivia decides both how icons are drawn and which tap branch runs: trivia marks right
    	// or wrong, survey just marks the choice.
    	isTrivia =  datasource.isTrivia(listPosition);
		Log.i("FragmenQuizDetalle", "id: "+listPosition+" triviaTerminada: " +triviaDone + " encuestaHecha: " +surveyRead+ " isTrivia: "+isTrivia);
		displayListView();		
	}

	public void displayListView() {
    	int idq = datasource.getIdPregunta(listPosition);

		cursor = datasource.getRespuestasByIdQuiz(idq);
		Log.i("FragmenQuizDetalle", "Nro de pregunta: "+ idq + " tiene "+ cursor.getCount()+" records, en posicion de lista:"+listPosition);
		String[] columns = new String[] { "tx_respuesta",
					"fl_contestada", };
		// tx_respuesta goes to the radio button's text by default binding; fl_contestada goes to
		// the icon, which the binder below draws itself.
		int[] to = new int[] { R.id.rbRespuesta, R.id.ivIcon };

		SharedPreferences prefs = getActivity().getSharedPreferences("Inicio", Context.MODE_PRIVATE);
		String valor= prefs.getString("tx_tema", "white");


		int layout = (valor.contentEquals("white")) ? R.layout.fragmen_quiz_detalle_white :  R.layout.fragmen_quiz_detalle;

		adapter = new SimpleCursorAdapter(getActivity(), layout,
				cursor, columns, to, 0);

		
		SimpleCursorAdapter.ViewBinder binder = new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
				// Returning false for any view other than the icon lets the adapter apply its
				// default text binding.
				boolean toRet = false;
				int estadoCol=aCursor.getColumnIndex("fl_contestada");
				int correctaCol=aCursor.getColumnIndex("fl_correcta");
				int respuestaCol=aCursor.getColumnIndex("tx_respuesta");
				
				
				if (aView.getId() == R.id.ivIcon) {
					if (isTrivia){
						// A NULL fl_contestada is read as 0, meaning not yet answered, so the icon
						// stays invisible.
						int estado = aCursor.isNull(estadoCol) ? 0 :aCursor.getInt(estadoCol);
						if (estado == 1) {
							// fl_correcta is stored as text and compared with "true"; an answered
							// row with any other value shows the wrong-answer icon.
							if(aCursor.getString(correctaCol).contentEquals("true")) {
								((ImageView) aView).setVisibility(View.VISIBLE);
								((ImageView) aView)
										.setImageResource(R.drawable.ic_bien);
							} else {
								Log.i("FragmenQuizDetalle", "Contestada mal: "+aCursor.getString(respuestaCol));
								((ImageView) aView).setVisibility(View.VISIBLE);
								((ImageView) aView)
										.setImageResource(R.drawable.ic_mal);
							}
						} else
							((ImageView) aView).setVisibility(View.INVISIBLE);
					}else{
						// In a survey any answered row gets the check icon, since there is no
						// wrong answer.
						int estado = aCursor.isNull(estadoCol) ? 0 :aCursor.getInt(estadoCol);
						if (estado == 1) {
							((ImageView) aView).setVisibility(View.VISIBLE);
							((ImageView) aView)
									.setImageResource(R.drawable.ic_bien);
						} else
							((ImageView) aView).setVisibility(View.INVISIBLE);
					}
					// Returning true tells the adapter the icon is bound and it must not bind it
					// again.
					toRet = true;
				} 
				return toRet;
			}
		};

		adapter.setViewBinder(binder);

		// Assign adapter to ListView
		setListAdapter(adapter);

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem mi = menu.findItem(R.id.action_back);
		mi.setVisible(true);
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rt = true;
		switch (item.getItemId()) {
		// The action bar home item returns to the list through the host's onDone.
		case android.R.id.home:
			callbacks.onDone(true);
			break;
		default:
			rt = false;
			break;
		}
		return rt;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			// Fails fast when the host activity doesn't implement Callbacks, rather than failing
			// later on a cast.
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		callbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);
		Log.i("FragmenQuizDetalle", "Posicion: "+position);
		ImageView iv = ((ImageView) view.findViewById(R.id.ivIcon));
		Log.i("FragmenQuizDetalle", "Visible?: "+iv.getVisibility());
		// The list shows this same cursor, so the clicked list position is also the row position
		// in it.
		if (cursor.moveToPosition(position)) {
			int correctaCol = cursor.getColumnIndex("fl_correcta");
	    	int estadoCol = cursor.getColumnIndex("fl_contestada");
	    	int respuestaCol = cursor.getColumnIndex("tx_respuesta");
	    	int leyendaCol = cursor.getColumnIndex("tx_leyenda");
	    	int idPregunta = cursor.getColumnIndex("id_pregunta");
	    	int idRespuesta = cursor.getColumnIndex("id_respuesta");

			Log.i("FragmenQuizDetalle", "cursor: "+cursor.getString(correctaCol)+" Respuesta:"+cursor.getString(respuestaCol));
			if (isTrivia){
				int estado = cursor.isNull(estadoCol) ? 0 :cursor.getInt(estadoCol);
				
				if (estado == 0) {
					// Once the trivia is done no further answer is written, though the list is
					// still reloaded. The id passed is the adapter row id of the clicked item.
					if (!triviaDone) datasource.uEstadoRespuesta(""+ id, cursor.getInt(idPregunta),cursor.getInt(idRespuesta)); // estado
					actualizarLista(getActivity());
					// actualizarLista replaced the cursor, so the new one must be moved back to
					// the clicked row before reading its columns.
					cursor.moveToPosition(position);
					// A correct answer always shows the check and the dialog; a wrong one shows
					// its mark and dialog only while the trivia is unfinished.
					if(cursor.getString(correctaCol).contentEquals("true")){
						iv.setVisibility(View.VISIBLE);
						iv.setImageResource(R.drawable.ic_bien);
						if (triviaDone)	datasource.uPreguntaContestadaOK(""+cursor.getInt(idPregunta));
						mostrarDialogo(cursor.getString(leyendaCol),"\u00a1Correcto!");
					}else if (!triviaDone){
						iv.setVisibility(View.VISIBLE);
						iv.setImageResource(R.drawable.ic_mal);
						mostrarDialogo(cursor.getString(leyendaCol),"\u00a1Equivocado!");
					}
				}else{
					// For an answer already given, only a correct one reopens its explanation
					// dialog; a wrong one does nothing.
					Log.i("FragmenQuizDetalle", "Ya contestada");
					if(cursor.getString(correctaCol).contentEquals("true")){
						mostrarDialogo(cursor.getString(leyendaCol),"Correcto!");
					}
				}
			}else{
				int estado = cursor.isNull(estadoCol) ? 0 :cursor.getInt(estadoCol);
				// Only the first survey answer counts: once surveyRead is true, later taps neither
				// write nor show anything.
				if(estado==0 && surveyRead==false){					
					datasource.uEstadoRespuesta(""+ id, cursor.getInt(idPregunta),cursor.getInt(idRespuesta)); // estado
					datasource.uPreguntaContestadaOK(""+cursor.getInt(idPregunta));
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.ic_bien);
					actualizarLista(getActivity());
					cursor.moveToPosition(position);
					mostrarDialogo(cursor.getString(leyendaCol),"Gracias por participar");
				}
			}
		} else Log.d("FragmenQuizDetalle", "No se movio el cursor");
	}

	private void mostrarDialogo(String texto,final String titulo){
		// Dialogo
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(texto).setTitle(titulo)
				.setCancelable(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								// Reads the static flags at click time, after actualizarLista
								// refreshed them: when finished it may upload and returns to the
								// list, otherwise it shows a toast and just closes the dialog.
								if (triviaDone || surveyRead){
									if(readFlag!=1)
										sendTasaIfOnline();
									callbacks.onDone(true);
								}
								else{
									toastNow("Quedan una o m\u00e1s respuestas correctas por marcar", getActivity());
									dialog.dismiss();
								}
							}
						});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Closed in both onPause and onStop; onResume reopens the database and reloads the cursor.
		cursor.close();
		datasource.close();
	}

	@Override
	public void onPause() {
		super.onPause();
		cursor.close();
		datasource.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("FragmenQuizDetalle", "Resuming...");
		// onPause closed the database, so it is reopened before the answers are queried again.
		if (!datasource.isDbOpen()) {
			datasource = new DaoSqliteSt(getActivity());
			datasource.openw();
		}
    	int id = datasource.getIdPregunta(listPosition);
		// changeCursor swaps the reloaded answers in and closes the previous cursor.
		cursor = datasource.getRespuestasByIdQuiz(id);
		adapter.changeCursor(cursor);
		triviaDone = datasource.isTriviaTerminado(id);
		surveyRead=datasource.isEncuestaLeido(listPosition);
	}	
	
	/**
	 * Chequeo de conexion e invocacion de AsyncTask para enviar estado de la
	 * encuesta
	 * */
	private void sendTasaIfOnline(){
		
		EstadoConexion estadoConexion=new EstadoConexion(getActivity());
		boolean onLine=estadoConexion.isInternet();
		// When offline nothing is sent and no retry is queued; the caller still calls onDone.
		if(onLine){
			TasaWap tw=new TasaWap(getActivity(), "envioquiz");
			tw.execute();
			
		}
	}
	
	public static void toastNow(String mensaje, Context ctxt) {
		Toast toast = Toast.makeText(ctxt, mensaje, Toast.LENGTH_SHORT);
		// Centered, with the default offsets halved.
		toast.setGravity(Gravity.CENTER,toast.getXOffset() / 2, toast.getYOffset() / 2);
    	
		SharedPreferences prefs = ctxt.getSharedPreferences("Inicio", Context.MODE_PRIVATE);
		
		TextView tv=new TextView(ctxt); 
		// The toast colors are the reverse of the theme: the "white" theme gets black text
		// background with white text, and the dark theme gets the opposite.
		if(prefs.getString("tx_tema", "white").contentEquals("white")){
			tv.setBackgroundColor(Color.BLACK);
			tv.setTextColor(Color.WHITE);
		} else{
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextColor(Color.BLACK);
		}
		tv.setTextSize(18);
		tv.setPadding(10, 10, 10, 10);
		
		tv.setText(mensaje); 
		toast.setView(tv);
		toast.show();
	}
}
