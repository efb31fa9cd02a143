/*
 * Holds one task code and its quantity, both as strings, for Gson output inside Sigest's tareas
 * array; with only getters and no setters, both values stay fixed after construction.
 */
package com.lordalin.model.reporte;

import com.google.gson.annotations.Expose;

public class Tareas {

    @Expose
    private String cod_tarea;

    @Expose
    private String cant_tarea;

    public Tareas(String cod_tarea, String cant_tarea, String comentario) {
        this.cod_tarea = cod_tarea;
        this.cant_tarea = cant_tarea;
    }

    public String getCod_tarea() {
        return cod_tarea;
    }

    public String getCant_tarea() {
        return cant_tarea;
    }

    @Override
    public String toString() {
        return "Tareas{" +
                "cod_tarea='" + cod_tarea + '\'' +
                ", cant_tarea='" + cant_tarea + '\'' +
                '}';
    }
}
