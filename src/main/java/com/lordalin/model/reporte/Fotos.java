package com.lordalin.model.reporte;

import com.google.gson.annotations.Expose;

/**
 * Foto de un formulario recibido: ruta relativa a la carpeta de imagenes y su etiqueta.
 */
public class Fotos {

    @Expose
    private String path;

    @Expose
    private String label;

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return "Fotos{" +
                "path='" + path + '\'' +
                ", label='" + label + '\'' +
                '}';
    }
}
