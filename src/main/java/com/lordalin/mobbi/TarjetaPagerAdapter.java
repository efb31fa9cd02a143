/*
 * Feeds a view pager with card fragments built from rows of a database cursor. Each page position
 * maps to the cursor row of the same index. getItem and getFragmentItem move the cursor there,
 * copy the row into a fixed-order string array with cargarDatos, and create a TarjetaFragment with
 * that array and the card type. The cursor is static, so every instance and the static
 * reloadCursor share one cursor. getPosByAni searches that cursor to find the page of a given ANI.
 */
package com.lordalin.mobbi;

import android.database.Cursor;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.lordalin.common.FragmentAdvanceStatePagerAdapter;

/**
 * Clase Adapter que inyecta datos a la TarjetaFragment
 */
public class TarjetaPagerAdapter extends FragmentAdvanceStatePagerAdapter {

	/**
	 * Static: a reloadCursor call changes the data for every instance at once.
	 */
	private static Cursor cursor;
	private String cardType;

	public TarjetaPagerAdapter(FragmentManager mgr, Cursor cursor, String cardType) {
		super(mgr);
		TarjetaPagerAdapter.cursor = cursor;
		this.cardType = cardType;
	}

	/**
	 * Only swaps the reference. The pager still has to be told its data changed before it rebuilds
	 * pages.
	 */
	public static void reloadCursor(Cursor cursor) {
		TarjetaPagerAdapter.cursor = cursor;
	}

	// Cantidad de elementos

	@Override
	public int getCount() {
		// One page per cursor row; this requires a cursor to have been set.
		return (cursor.getCount());
	}

	// Se crean los fragmentos que mostraran la visualizacion de paginas
	@Override
	public Fragment getItem(int position) {
		String[] dataArray;

		// If the cursor cannot move to the position, the fragment still gets created, but with
		// null data.
		if (cursor.moveToPosition(position)) {
			dataArray = cargarDatos(cursor);
			return TarjetaFragment.newInstance(dataArray, position, cardType);
		} else
			return TarjetaFragment.newInstance(null, position, cardType);
	}

	@Override
	public int getItemPosition(Object Object) {
		// POSITION_NONE tells the pager that no existing page is valid, so every fragment is
		// rebuilt after a data-set change and picks up the reloaded cursor.
		return POSITION_NONE;
	}

	@Override
	public Fragment getFragmentItem(int position) {
		String[] dataArray;
		if (cursor.moveToPosition(position)) {
			dataArray = cargarDatos(cursor);
			return TarjetaFragment.newInstance(dataArray, position, cardType);
		} else
			return TarjetaFragment.newInstance(null, position, cardType);
	}

	@Override
	public void updateFragmentItem(int position, Fragment fragment) {
		//sin definir 
	}

	@Override
	public Parcelable saveState() {
		//sin definir
		return null;
	}

	@Override
	public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
		//sin definir
	}

	/**
	 * The array has one slot per cursor column, and 56 slots are written below, so the cursor must
	 * have at least 56 columns. Consumers read the values by slot index, so the order of the
	 * writes below is part of the contract.
	 */
	public String[] cargarDatos(Cursor cursor) {
		String[] datos = new String[cursor.getColumnCount()];
		int i = 0,

		/*
		 * Declaracion de ID para cada uno de los campos extraidos de la tarjeta
		 * local
		 */
		colCdAniId, colTxTitularId, colTxDomicilioId, colTxTipoProductoId, colTxTipoClienteId, colCdUnidadNegociosId, colCdSegmentoId,

		colCdSubsegmentoId,

		colTxCategoriaId,

		colTxCentralId,

		colTxJefaturaId,

		colTxCelulaId,

		colCdTerritorioId,

		colCdManzanaId,

		colCdCajaId,

		colCdCableId,

		colCdParPrimarioId,

		colCdArmarioId,

		colCdParSecundarioId,

		colTxDomicilioArmarioId,

		colTxDomicilioCajaId,

		colCdEquipoAbonadoId,

		colVlCoordenadaId,

		colCdEquipoAbonadoSwitchId,

		colTxServicioMantenimientoId,

		colTxServicioAdslId,

		colCdVelocidadId,

		colTxNotasId,

		colIdId,

		colNuCajaDesdeId,

		colNuCajaHastaId,


		colTsIngresoCotaId,

		colTsActualizacionAveriaId,

		colTsDesdeId,

		colTxFaltaId,

		colCdAvependId,

		colCdIdOtId,

		colTxEstadoId,

		colTsFinActuacionId,

		colTxCodigoActuacionId,

		colNuActuacionesFinalizadasId,

		colCdBlockAdslId,
		
		colCdBlockPotsId, 

		colCdDslamFabricanteId,

		colCdDslamModeloId,
		
		colTxDslamNombreId,
		
		colTxEstadoPuertoId,

		colNuPortId,

		colNuPosAdslId,

		colNuPosPotsId,

		colCdTipoAccesoId,

		colCdInterurbanoId,

		colCdUrbanoId,

		colCdLineaId,

		colCdSubscriberId,

		colTxTipoRedId;

		// Obtiene los ID de columnas de la tarjeta cliente
		
		colIdId = cursor.getColumnIndex("_id");
		// Each index is resolved by column name, so the query's column order does not matter, only
		// that these names are present.
		colCdAniId = cursor.getColumnIndex("cd_ani");
		colTxTitularId = cursor.getColumnIndex("tx_titular");
		colTxDomicilioId = cursor.getColumnIndex("tx_domicilio");
		colTxTipoProductoId = cursor.getColumnIndex("tx_tipo_producto");
		colTxTipoClienteId = cursor.getColumnIndex("tx_tipo_cliente");
		colCdUnidadNegociosId = cursor.getColumnIndex("cd_unidad_negocios");
		colCdSegmentoId = cursor.getColumnIndex("cd_segmento");
		colCdSubsegmentoId = cursor.getColumnIndex("cd_subsegmento");
		colTxCategoriaId = cursor.getColumnIndex("tx_categoria");
		colTxCentralId = cursor.getColumnIndex("tx_central");
		colTxJefaturaId = cursor.getColumnIndex("tx_jefatura");
		colTxCelulaId = cursor.getColumnIndex("tx_celula");
		colCdTerritorioId = cursor.getColumnIndex("cd_territorio");
		colCdManzanaId = cursor.getColumnIndex("cd_manzana");
		colCdCajaId = cursor.getColumnIndex("cd_caja");
		colCdCableId = cursor.getColumnIndex("cd_cable");
		colCdParPrimarioId = cursor.getColumnIndex("cd_par_primario");
		colCdArmarioId = cursor.getColumnIndex("cd_armario");
		colCdParSecundarioId = cursor.getColumnIndex("cd_par_secundario");
		colTxDomicilioArmarioId = cursor.getColumnIndex("tx_domicilio_armario");
		colTxDomicilioCajaId = cursor.getColumnIndex("tx_domicilio_caja");
		colCdEquipoAbonadoId = cursor.getColumnIndex("cd_equipo_abonado");
		colVlCoordenadaId = cursor.getColumnIndex("vl_coordenada");
		colCdEquipoAbonadoSwitchId = cursor.getColumnIndex("cd_equipo_abonado_switch");
		colTxServicioMantenimientoId = cursor.getColumnIndex("tx_servicio_mantenimiento");
		colTxServicioAdslId = cursor.getColumnIndex("tx_servicio_adsl");
		colCdVelocidadId = cursor.getColumnIndex("cd_velocidad");
		colTxNotasId = cursor.getColumnIndex("tx_notas");


		/*
		 * Declaracion de ID para cada uno de los campos extraidos de la tarjeta averia
		 */		
		colNuCajaDesdeId = cursor.getColumnIndex("nu_caja_desde");
		colNuCajaHastaId = cursor.getColumnIndex("nu_caja_hasta");
		colTsIngresoCotaId = cursor.getColumnIndex("ts_ingreso_cota");
		colTsActualizacionAveriaId = cursor.getColumnIndex("ts_actualizacion_averia");
		colTsDesdeId = cursor.getColumnIndex("ts_desde");
		colTxFaltaId = cursor.getColumnIndex("tx_falta");
		colCdAvependId = cursor.getColumnIndex("cd_avepend");

		/*
		 * Declaracion de ID para cada uno de los campos extraidos de la tarjeta supervision 
		 */
		colCdIdOtId = cursor.getColumnIndex("cd_id_ot");
		colTxEstadoId = cursor.getColumnIndex("tx_estado");
		colTsFinActuacionId = cursor.getColumnIndex("ts_fin_actuacion");
		colTxCodigoActuacionId = cursor.getColumnIndex("tx_codigo_actuacion");
		colNuActuacionesFinalizadasId = cursor.getColumnIndex("nu_actuaciones_finalizadas");
		
		/*
		 * Declaracion de ID para cada uno de los campos extraidos de la tarjeta averia, supervision y cliente
		 * caracteristicas del servicio
		 */
		colCdBlockAdslId = cursor.getColumnIndex("cd_block_adsl");
		colCdBlockPotsId = cursor.getColumnIndex("cd_block_pots");
		colCdDslamFabricanteId = cursor.getColumnIndex("cd_dslam_fabricante");
		colCdDslamModeloId = cursor.getColumnIndex("cd_dslam_modelo");
		colTxDslamNombreId = cursor.getColumnIndex("tx_dslam_nombre");
		colTxEstadoPuertoId = cursor.getColumnIndex("tx_estado_puerto");
		colNuPortId = cursor.getColumnIndex("nu_port");
		colNuPosAdslId = cursor.getColumnIndex("nu_pos_adsl");
		colNuPosPotsId = cursor.getColumnIndex("nu_pos_pots");
		
		/*
		 * Declaracion de ID para cada uno de los campos extraidos de la tarjeta averia, supervision 
		 * y caracteristicas complementarias del servicio
		 */
		colCdTipoAccesoId = cursor.getColumnIndex("cd_tipo_acceso");
		colCdInterurbanoId = cursor.getColumnIndex("cd_interurbano");
		colCdUrbanoId = cursor.getColumnIndex("cd_urbano");
		colCdLineaId = cursor.getColumnIndex("cd_linea");
		colCdSubscriberId = cursor.getColumnIndex("cd_subscriber");
		colTxTipoRedId = cursor.getColumnIndex("tx_tipo_red");
		/*
		 * Carga y formateo de datos desde el cursor
		 */
		datos[i++] = trimOrNull(cursor.getString(colCdAniId));
		datos[i++] = trimOrNull(cursor.getString(colTxTitularId));
		datos[i++] = trimOrNull(cursor.getString(colTxDomicilioId));
		datos[i++] = trimOrNull(cursor.getString(colTxTipoProductoId));
		datos[i++] = trimOrNull(cursor.getString(colTxTipoClienteId));
		datos[i++] = trimOrNull(cursor.getString(colCdUnidadNegociosId));
		datos[i++] = trimOrNull(cursor.getString(colCdSegmentoId));
		datos[i++] = trimOrNull(cursor.getString(colCdSubsegmentoId));
		datos[i++] = trimOrNull(cursor.getString(colTxCategoriaId));
		datos[i++] = trimOrNull(cursor.getString(colTxCentralId));
		datos[i++] = trimOrNull(cursor.getString(colTxJefaturaId));
		datos[i++] = trimOrNull(cursor.getString(colTxCelulaId));
		datos[i++] = cursor.getString(colCdTerritorioId);
		datos[i++] = cursor.getString(colCdManzanaId);
		datos[i++] = cursor.getString(colCdCajaId);
		datos[i++] = trimOrNull(cursor.getString(colCdCableId));
		datos[i++] = trimOrNull(cursor.getString(colCdParPrimarioId));
		datos[i++] = trimOrNull(cursor.getString(colCdArmarioId));
		datos[i++] = trimOrNull(cursor.getString(colCdParSecundarioId));
		datos[i++] = trimOrNull(cursor.getString(colTxDomicilioArmarioId));
		datos[i++] = trimOrNull(cursor.getString(colTxDomicilioCajaId));
		datos[i++] = trimOrNull(cursor.getString(colCdEquipoAbonadoId));
		datos[i++] = trimOrNull(cursor.getString(colVlCoordenadaId));
		datos[i++] = trimOrNull(cursor.getString(colCdEquipoAbonadoSwitchId));
		datos[i++] = trimOrNull(cursor.getString(colTxServicioMantenimientoId));
		datos[i++] = trimOrNull(cursor.getString(colTxServicioAdslId));
		datos[i++] = trimOrNull(cursor.getString(colCdVelocidadId));
		datos[i++] = trimOrNull(cursor.getString(colTxNotasId));
		// Slot 28 holds the row _id, and slot 0 holds cd_ani.
		datos[i++] = cursor.getString(colIdId);
		datos[i++] = cursor.getString(colNuCajaDesdeId);
		datos[i++] = cursor.getString(colNuCajaHastaId);
		datos[i++] = trimOrNull(cursor.getString(colTsIngresoCotaId));
		datos[i++] = trimOrNull(cursor.getString(colTsActualizacionAveriaId));
		datos[i++] = trimOrNull(cursor.getString(colTsDesdeId));
		datos[i++] = trimOrNull(cursor.getString(colTxFaltaId));
		datos[i++] = trimOrNull(cursor.getString(colCdAvependId));
		// Slots 36 to 40 come from the supervision columns.
		datos[i++] = cursor.getString(colCdIdOtId);
		datos[i++] = cursor.getString(colTxEstadoId);
		datos[i++] = cursor.getString(colTsFinActuacionId);
		datos[i++] = cursor.getString(colTxCodigoActuacionId);
		datos[i++] = cursor.getString(colNuActuacionesFinalizadasId);
		// Slots 41 to 49 hold the service data, and slots 50 to 55 the access and line data.
		datos[i++] = cursor.getString(colCdBlockAdslId);
		datos[i++] = cursor.getString(colCdBlockPotsId);
		datos[i++] = cursor.getString(colCdDslamFabricanteId);
		datos[i++] = cursor.getString(colCdDslamModeloId);
		datos[i++] = cursor.getString(colTxDslamNombreId);
		datos[i++] = cursor.getString(colTxEstadoPuertoId);
		datos[i++] = cursor.getString(colNuPortId);
		datos[i++] = cursor.getString(colNuPosAdslId);
		datos[i++] = cursor.getString(colNuPosPotsId);
		datos[i++] = cursor.getString(colCdTipoAccesoId);
		datos[i++] = cursor.getString(colCdInterurbanoId);
		datos[i++] = cursor.getString(colCdUrbanoId);
		datos[i++] = cursor.getString(colCdLineaId);
		datos[i++] = cursor.getString(colCdSubscriberId);
		datos[i++] = cursor.getString(colTxTipoRedId);
		return (datos);
	}

	/**
	 * Keeps null as null, so an empty database value stays distinguishable from an empty string.
	 */
	private static String trimOrNull(String valor) {
		return valor == null ? null : valor.trim();
	}
	
	/**
	 * Método para encontrar la posición de una tarjeta del cursor, en base al ANI
	 * @param ani ANI del abonado
	 * @return posición del cursor que contiene el ANI
	 */
    public int getPosByAni(String ani) {
    	// Stays -1 when the cursor is null or no row matches.
    	int posicion = -1, colCdAniId;
    	
    	Log.i("PosicionTarjeta", ani);
    	
    	if (cursor != null) {
    		colCdAniId = cursor.getColumnIndex("cd_ani");
    		// Scans from the first row. Afterwards the shared cursor sits on the match, or past
    		// the last row when nothing matched, so callers must not assume its earlier position.
    		if ( cursor.moveToFirst() )
    			// Itero sobre todos los ANI del cursor
    		    do {
    		    	// Hyphens are removed from the stored ANI only, and the comparison is exact. A
    		    	// stored "12-345" matches "12345", but a search for "12-345" finds nothing.
    		    	if (cursor.getString(colCdAniId).replace("-", "").contentEquals(ani)) {
    		    		posicion = cursor.getPosition();
    		    		break;
    		    	}
    		    } while (cursor.moveToNext());
    	}
    	
    	return posicion;
    }

}
