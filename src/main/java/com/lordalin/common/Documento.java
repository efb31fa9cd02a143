/*
 * Mutable data holder for a document record: an int id plus eight strings. Each pair of accessors
 * reads or writes one field directly with no validation, so the strings stay null and id stays 0
 * until set. desde and hasta are plain strings, with no parsing or ordering check between them.
 */
package com.lordalin.common;

/**
 * Accessor names do not match field names: getTx_nombre reads nombre and getTs_ultimo_leido reads
 * ultimoLeido.
 */
public class Documento {
        /**
         * Fields are package-private, so code in the same package can bypass the setters.
         */
        int id;
        String nombre;
        String carpeta;
        String desde;
        String hasta;
        String categoria;
        String descripcion;
        String ultimoLeido;
        String tipo;

        public int getId() {
            return id;
        }
        public void setId(int id) {
            this.id = id;
        }

        public String getTx_nombre() {
            return nombre;
        }
        public void setTx_nombre(String nombre) {
            this.nombre = nombre;
        }

        public String getTx_carpeta() {
            return carpeta;
        }
        public void setTx_carpeta(String carpeta) {
            this.carpeta = carpeta;
        }

        public String getTs_desde() {
            return desde;
        }
        public void setTs_desde(String desde) {
            this.desde = desde;
        }

        public String getTs_hasta() {
            return hasta;
        }
        public void setTs_hasta(String hasta) {
            this.hasta = hasta;
        }

        public String getTx_categoria() {
            return categoria;
        }
        public void setTx_categoria(String categoria) {
            this.categoria = categoria;
        }

        public String getTx_descripcion() {
            return descripcion;
        }
        public void setTx_descripcion(String descripcion) {
            this.descripcion = descripcion;
        }

        public String getTs_ultimo_leido() {
            return ultimoLeido;
        }
        public void setTs_ultimo_leido(String ultimoLeido) {
            this.ultimoLeido = ultimoLeido;
        }

        public String getTx_tipo() {
            return tipo;
        }
        public void setTx_tipo(String tipo) {
            this.tipo = tipo;
        }
    }
