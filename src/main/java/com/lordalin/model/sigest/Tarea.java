/*
 * Maps the current row of a task cursor to a Gson object: cd_arbol becomes idTarea and nu_tarea
 * becomes cantidad, written under the keys "idTarea" and "cantidad".
 */
package com.lordalin.model.sigest;

import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Tarea {

    @SerializedName("idTarea")
    @Expose
    private String idTarea;

    @SerializedName("cantidad")
    @Expose
    private Integer cantidad;

    /**
     * Reads without moving the cursor, so the caller positions it; cantidad is boxed from getInt
     * and so is never null after construction.
     */
    public Tarea(Cursor rsTarea) {
        idTarea = rsTarea.getString(rsTarea.getColumnIndex("cd_arbol"));
        cantidad = rsTarea.getInt(rsTarea.getColumnIndex("nu_tarea"));
    }

    public String getIdTarea() {
        return idTarea;
    }

    public void setIdTarea(String idTarea) {
        this.idTarea = idTarea;
    }

    public Integer getCantidad() {
        return cantidad;
    }

    public void setCantidad(Integer cantidad) {
        this.cantidad = cantidad;
    }
}
