/*
 * Value holder for an int imagen, a titulo, an int cantidad and a Class, all set once by the
 * constructor and read through getters; the package-private fields can still be reassigned from
 * within this package.
 */
package com.lordalin.common;

public class ActividadesMain {

    public int getImagen() {
        return imagen;
    }

    public String getTitulo() {
        return titulo;
    }

    public int getCantidad() {
        return cantidad;
    }

    public Class getClase() {
        return clase;
    }

    int imagen;
    String titulo;
    int cantidad;
    Class clase;

    public ActividadesMain(int imagen, String titulo, int cantidad, Class clase) {
        this.imagen = imagen;
        this.titulo = titulo;
        this.cantidad = cantidad;
        this.clase = clase;
    }
}
