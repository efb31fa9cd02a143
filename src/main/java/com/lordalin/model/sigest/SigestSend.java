/*
 * Builds a Gson-ready upload payload from three Android cursors. The current row of a report
 * cursor supplies the id, element code, ipid, comments and address, and a JSON text column may
 * yield an ElementoSinplex. Every row of a photo cursor adds one path, and every row of a task
 * cursor adds one Tarea. The constructors read the report cursor where it already stands but move
 * the other two from their first row to past their last. @SerializedName fixes the JSON keys, e.g.
 * cdElemento is written as "cd_elemento".
 */
package com.lordalin.model.sigest;

import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lordalin.model.sinplex.ElementoSinplex;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SigestSend {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("cd_elemento")
    @Expose
    private String cdElemento;

    @SerializedName("ipid")
    @Expose
    private String ipid;

    /**
     * tareas and fotos start null and are only created when their cursor has at least one row;
     * Gson by default omits null fields, so an empty cursor drops the key from the output instead
     * of writing an empty array.
     */
    @SerializedName("tareas")
    @Expose
    private List<Tarea> tareas = null;

    @SerializedName("fotos")
    @Expose
    private List<String> fotos = null;

    @SerializedName("comentarios")
    @Expose
    private String comentarios;

    @SerializedName("domicilio")
    @Expose
    private String domicilio;

    @SerializedName("sinplex")
    @Expose
    private ElementoSinplex sinplex;

    @SerializedName("contacto")
    @Expose
    private String contacto;

    /**
     * rsReporte must already be positioned on a row, as it is read without being moved. None of
     * the three cursors is closed here, so the caller still owns them. contacto is not set by this
     * constructor and stays null.
     */
    public SigestSend(Cursor rsReporte, Cursor rsFotos, Cursor rsTareas) {
        id = rsReporte.getString(rsReporte.getColumnIndex("cd_reporte"));
        cdElemento = rsReporte.getString(rsReporte.getColumnIndex("tx_tipo_elemento"));
        ipid = rsReporte.getString(rsReporte.getColumnIndex("cd_ipid"));
        comentarios = rsReporte.getString(rsReporte.getColumnIndex("tx_observaciones"));
        domicilio = rsReporte.getString(rsReporte.getColumnIndex("tx_domicilio_elemento"));
        String tx_registro_planta = rsReporte.getString(rsReporte.getColumnIndex("tx_registro_planta"));
        // A null or empty column skips parsing and leaves sinplex null; if the text is not valid
        // JSON the exception is printed and sinplex stays null, while the rest of the payload is
        // still built.
        if (tx_registro_planta != null && !tx_registro_planta.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(tx_registro_planta);
                // Only when the JSON has a "recorrido" key are the report's element latitude and
                // longitude also passed to ElementoSinplex; otherwise it gets the JSON alone.
                if (jsonObject.has("recorrido")) {
                    sinplex = new ElementoSinplex(jsonObject, rsReporte.getDouble(rsReporte.getColumnIndex("nu_latitud_elemento")), rsReporte.getDouble(rsReporte.getColumnIndex("nu_longitud_elemento")));
                } else {
                    sinplex = new ElementoSinplex(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // moveToFirst returns false on an empty cursor, so fotos stays null; otherwise the
        // do-while reads each row in cursor order, e.g. three photo rows give a three-element list
        // of tx_path_completo values.
        if (rsFotos.moveToFirst()) {
            fotos = new ArrayList<>();
            do {
                fotos.add(rsFotos.getString(rsFotos.getColumnIndex("tx_path_completo")));
            } while (rsFotos.moveToNext());
        }

        // Each Tarea reads the row the cursor is on, so the loop must advance the cursor between
        // constructions.
        if (rsTareas.moveToFirst()) {
            tareas = new ArrayList<>();
            do {
                tareas.add(new Tarea(rsTareas));
            } while (rsTareas.moveToNext());
        }
    }

    /**
     * Reads the cursors the same way as the three-cursor constructor, with the same preconditions,
     * but also stores contacto, which is then serialized under the "contacto" key when not null.
     */
    public SigestSend(Cursor rsReporte, Cursor rsFotos, Cursor rsTareas, String contacto) {
        id = rsReporte.getString(rsReporte.getColumnIndex("cd_reporte"));
        cdElemento = rsReporte.getString(rsReporte.getColumnIndex("tx_tipo_elemento"));
        ipid = rsReporte.getString(rsReporte.getColumnIndex("cd_ipid"));
        comentarios = rsReporte.getString(rsReporte.getColumnIndex("tx_observaciones"));
        domicilio = rsReporte.getString(rsReporte.getColumnIndex("tx_domicilio_elemento"));
        this.contacto = contacto;
        String tx_registro_planta = rsReporte.getString(rsReporte.getColumnIndex("tx_registro_planta"));
        if (tx_registro_planta != null && !tx_registro_planta.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(tx_registro_planta);
                if (jsonObject.has("recorrido")) {
                    sinplex = new ElementoSinplex(jsonObject, rsReporte.getDouble(rsReporte.getColumnIndex("nu_latitud_elemento")), rsReporte.getDouble(rsReporte.getColumnIndex("nu_longitud_elemento")));
                } else {
                    sinplex = new ElementoSinplex(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (rsFotos.moveToFirst()) {
            fotos = new ArrayList<>();
            do {
                fotos.add(rsFotos.getString(rsFotos.getColumnIndex("tx_path_completo")));
            } while (rsFotos.moveToNext());
        }

        if (rsTareas.moveToFirst()) {
            tareas = new ArrayList<>();
            do {
                tareas.add(new Tarea(rsTareas));
            } while (rsTareas.moveToNext());
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCdElemento() {
        return cdElemento;
    }

    public void setCdElemento(String cdElemento) {
        this.cdElemento = cdElemento;
    }

    public String getIpid() {
        return ipid;
    }

    public void setIpid(String ipid) {
        this.ipid = ipid;
    }

    public List<Tarea> getTareas() {
        return tareas;
    }

    public void setTareas(List<Tarea> tareas) {
        this.tareas = tareas;
    }

    public List<String> getFotos() {
        return fotos;
    }

    public void setFotos(List<String> fotos) {
        this.fotos = fotos;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public String getContacto() {
        return contacto;
    }

    public void setContacto(String contacto) {
        this.contacto = contacto;
    }

    @Override
    public String toString() {
        return "SigestSend{" +
                "id='" + id + '\'' +
                ", cdElemento='" + cdElemento + '\'' +
                ", ipid='" + ipid + '\'' +
                ", tareas=" + tareas +
                ", fotos=" + fotos +
                ", comentarios='" + comentarios + '\'' +
                ", domicilio='" + domicilio + '\'' +
                ", sinplex=" + sinplex +
                ", contacto='" + contacto + '\'' +
                '}';
    }
}
