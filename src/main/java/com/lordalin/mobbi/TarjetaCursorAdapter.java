/*
 * Builds a SimpleCursorAdapter that binds four cursor columns to four TextViews of a card list
 * row, and a ViewBinder that fills those views with custom text, color and transparency.
 * createAdapter must run before refreshAdapter, which swaps the cursor of the adapter it built.
 * The binder is returned separately, and the caller attaches it with setViewBinder.
 */
package com.lordalin.mobbi;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lordalin.mobbiar.R;

public class TarjetaCursorAdapter {
	
  /**
   * Pairs by index with viewIds: cd_ani goes to txtListElemento, tx_titular to txtListTipo, and so
   * on. Both arrays must keep the same length and order.
   */
  String[] columns = new String[] { "cd_ani", "tx_titular", "tx_categoria",
		  "tx_domicilio" };
  int[] viewIds = new int[] { R.id.txtListElemento, R.id.txtListTipo, R.id.txtListActuacion,
          R.id.txtListDomicilio };

  private Activity activity;

  private int layout;
  private Cursor cursor;
  private SimpleCursorAdapter cursorAdapter;

  // Constructor
  public TarjetaCursorAdapter(Activity activity, int layout, Cursor cursor)
  {    
    this.activity = activity;
    this.layout = layout;
    this.cursor = cursor;
  }
  
  // Adapter
  SimpleCursorAdapter createAdapter() {
	  
      // Flags 2 is FLAG_REGISTER_CONTENT_OBSERVER, so the adapter observes the cursor for content
      // changes.
      cursorAdapter = new SimpleCursorAdapter(activity, layout, cursor,
              columns, viewIds, 2);
    
    return cursorAdapter;
  }
  
  public SimpleCursorAdapter.ViewBinder getBinder()  {
      return new SimpleCursorAdapter.ViewBinder()
      {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
          // Stays false for any view id not handled below, letting SimpleCursorAdapter bind that
          // view itself.
          boolean valorDevuelto = false;
          
          int cdTipoActuacionIdx, 
          	  txDomicilioArmarioIdx,
          	  txDomicilioCajaIdx,
          	  txDomicilioElementoIdx,
          	  flPrioridadIdx,
          	  txCodigoActuacionIdx,
          	  flCerradoIdx,
          	  cdSubActuacion;
      	    
          // Obtengo los indices de los campos de la base local
          cdTipoActuacionIdx = cursor.getColumnIndex("cd_tipo_actuacion");
          txDomicilioArmarioIdx = cursor.getColumnIndex("tx_domicilio_armario");
          txDomicilioCajaIdx = cursor.getColumnIndex("tx_domicilio_caja");
          txDomicilioElementoIdx = cursor.getColumnIndex("tx_domicilio_elemento");
          flPrioridadIdx = cursor.getColumnIndex("fl_prioridad");
          txCodigoActuacionIdx = cursor.getColumnIndex("tx_codigo_actuacion");
          flCerradoIdx = cursor.getColumnIndex("fl_cerrado");
          // Column indexes are looked up by name for every bound view, because the cursor can
          // change through refreshAdapter.
          cdSubActuacion = cursor.getColumnIndex("cd_id_ot");

          switch(view.getId())  {  	          
        	  case R.id.txtListElemento:          		  
				// Boolean.parseBoolean is true only for the text "true" (any case); "1" or null
				// give false and white text. Priority rows turn orange.
				if (Boolean.parseBoolean(cursor.getString(flPrioridadIdx)))
					((TextView) view).setTextColor(activity.getResources()
							.getColor(R.color.holo_orange_light));
				else
					((TextView) view).setTextColor(activity.getResources()
							.getColor(R.color.white));

				//Chequeo fl_cerrado para las tarjetas de supervision que vengan inhabilitadas
				if (cursor.getInt(flCerradoIdx) > 0){
					((TextView) view).setAlpha((float) 0.5);
				} else {				
					((TextView) view).setAlpha(1);
				}
          		
          		((TextView) view).setText(cursor.getString(3));
          		// This case shows the value at column position 3 of the row, by position and not
          		// by name, instead of the mapped cd_ani.
          		valorDevuelto = true;
          		break;
          	  // The next four cases share the same rules: a fl_cerrado value above 0 dims the view
          	  // to half opacity, and priority sets the color.
          	  case R.id.txtListDomicilio:          		  
				if (Boolean.parseBoolean(cursor.getString(flPrioridadIdx)))
					((TextView) view).setTextColor(activity.getResources()
							.getColor(R.color.holo_orange_light));
				else
					((TextView) view).setTextColor(activity.getResources()
							.getColor(R.color.white));
          		
          		//Chequeo fl_cerrado para las tarjetas de supervision
				if (cursor.getInt(flCerradoIdx) > 0){
					((TextView) view).setAlpha((float) 0.5);
				} else {				
					((TextView) view).setAlpha(1);
				}          		
          				
          		// When cd_tipo_actuacion is above 0, the box address is shown if it is non-empty,
          		// otherwise the cabinet address. For example, type 2 with an empty box address
          		// shows tx_domicilio_armario, and type 0 shows tx_domicilio_elemento.
          		if (cursor.getInt(cdTipoActuacionIdx) > 0) {
          		  	if (!cursor.getString(txDomicilioCajaIdx).isEmpty()) 
          		  	  ((TextView) view).setText(cursor.getString(txDomicilioCajaIdx).toString());
          		  	else
          		  	  ((TextView) view).setText(cursor.getString(txDomicilioArmarioIdx).toString());
          		}
          		else {
          			((TextView) view).setText(cursor.getString(txDomicilioElementoIdx).toString());
          		}
          		valorDevuelto = true;
	              
          		break;
          	  // Shows tx_codigo_actuacion.
          	  case R.id.txtListTipo:
				//Chequeo fl_cerrado para las tarjetas de supervision
				if (cursor.getInt(flCerradoIdx) > 0){
					((TextView) view).setAlpha((float) 0.5);
				} else {				
					((TextView) view).setAlpha(1);
				}
          		
	        	((TextView) view).setText(cursor.getString(txCodigoActuacionIdx).toString());
				if (Boolean.parseBoolean(cursor.getString(flPrioridadIdx)))
					((TextView) view).setTextColor(activity.getResources()
							.getColor(R.color.holo_orange_light));
				else
					((TextView) view).setTextColor(activity.getResources()
							.getColor(R.color.white));
          		valorDevuelto = true;
	            break;
          	  // Shows the cd_id_ot column.
          	  case R.id.txtListActuacion:
				//Chequeo fl_cerrado para las tarjetas de supervision
				if (cursor.getInt(flCerradoIdx) > 0){
					((TextView) view).setAlpha((float) 0.5);
				} else {				
					((TextView) view).setAlpha(1);
				}
          		
          		((TextView) view).setText(cursor.getString(cdSubActuacion).toString());
				if (Boolean.parseBoolean(cursor.getString(flPrioridadIdx)))
					((TextView) view).setTextColor(activity.getResources()
							.getColor(R.color.holo_orange_light));
				else
					((TextView) view).setTextColor(activity.getResources()
							.getColor(R.color.white));
          		valorDevuelto = true;
     			break;          	  
          }         


          return valorDevuelto;
        }

      };
    }    
      
  // Recargar cursor
  public void refreshAdapter(Cursor cursor) {
      // changeCursor replaces the cursor and closes the old one. Assumes createAdapter has already
      // built cursorAdapter.
      cursorAdapter.changeCursor(cursor);
      cursorAdapter.notifyDataSetChanged();
  }

}
