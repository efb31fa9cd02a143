/*
 * Serializable record of a contact's identity, job, phone, email, birth date and building address,
 * plus two int flags and an int id. Values are kept in short camel-case fields but read and
 * written through accessors with prefixed names, such as getCd_nro_doc for nroDoc. The setters
 * store whatever they are given without checks, and the int members start at 0.
 */
package com.lordalin.common;

import java.io.Serializable;

public class Contacto implements Serializable {
    /**
     * A fixed serialVersionUID keeps already serialized instances readable after the class
     * changes, as long as field names and types stay compatible.
     */
    private static final long serialVersionUID = -7060210576950464481L;

    /**
     * Accessor and field names differ: cd_nro_doc reads and writes nroDoc, and every pair below
     * except id follows the same kind of renaming.
     */
    public String getCd_nro_doc() {
        return nroDoc;
    }

    public void setCd_nro_doc(String cd_nro_doc) {
        this.nroDoc = cd_nro_doc;
    }

    /**
     * Document number kept as a String, so leading zeros or separators survive untouched.
     */
    String nroDoc;

    public String getTx_funcion() {
        return funcion;
    }

    public void setTx_funcion(String tx_funcion) {
        this.funcion = tx_funcion;
    }

    String funcion;

    public String getCd_idsap() {
        return idSap;
    }

    public void setCd_idsap(String cd_idsap) {
        this.idSap = cd_idsap;
    }

    String idSap;

    public String getTx_apellido() {
        return apellido;
    }

    public void setTx_apellido(String tx_apellido) {
        this.apellido = tx_apellido;
    }

    public String getTx_nombre() {
        return nombre;
    }

    public void setTx_nombre(String tx_nombre) {
        this.nombre = tx_nombre;
    }

    public String getTx_denominacion() {
        return denominacion;
    }

    public void setTx_denominacion(String tx_denominacion) {
        this.denominacion = tx_denominacion;
    }

    public String getTx_celular() {
        return celular;
    }

    public void setTx_celular(String tx_celular) {
        this.celular = tx_celular;
    }

    public String getTx_telefono() {
        return telefono;
    }

    public void setTx_telefono(String tx_telefono) {
        this.telefono = tx_telefono;
    }

    public String getTx_calle_edi() {
        return calleEdi;
    }

    public void setTx_calle_edi(String tx_calle_edi) {
        this.calleEdi = tx_calle_edi;
    }

    public String getTx_numero_edi() {
        return numeroEdi;
    }

    public void setTx_numero_edi(String tx_numero_edi) {
        this.numeroEdi = tx_numero_edi;
    }

    public String getTx_piso_edi() {
        return pisoEdi;
    }

    public void setTx_piso_edi(String tx_piso_edi) {
        this.pisoEdi = tx_piso_edi;
    }

    public String getTx_localidad_edi() {
        return localidadEdi;
    }

    public void setTx_localidad_edi(String tx_localidad_edi) {
        this.localidadEdi = tx_localidad_edi;
    }

    public String getTx_provincia_edi() {
        return provinciaEdi;
    }

    public void setTx_provincia_edi(String tx_provincia_edi) {
        this.provinciaEdi = tx_provincia_edi;
    }

    /**
     * Address parts are separate strings (street, number, floor, locality, province); nothing here
     * joins or formats them.
     */
    String telefono;
    String celular;
    String denominacion;
    String apellido;
    String nombre;
    String calleEdi;
    String numeroEdi;
    String pisoEdi;
    String localidadEdi;
    String provinciaEdi;
    /**
     * Exposed as getFl_gcm and setFl_gcm; starts at 0 until set.
     */
    int gcmFlag;
    /**
     * The only member whose accessors share its field name; defaults to 0.
     */
    int id;


    public int getFl_gcm() {
        return gcmFlag;
    }

    public void setFl_gcm(int gcm) {
        this.gcmFlag = gcm;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getTx_correo_electronico() {
        return correoElectronico;
    }

    public void setTx_correo_electronico(String tx_correo_electronico) {
        this.correoElectronico = tx_correo_electronico;
    }

    String correoElectronico;

    public String getTx_sexo() {
        return sexo;
    }

    public void setTx_sexo(String tx_sexo) {
        this.sexo = tx_sexo;
    }

    String sexo;


    public String getFc_fecha_nacimiento() {
        return fechaNacimiento;
    }

    public void setFc_fecha_nacimiento(String fc_fecha_nacimiento) {
        this.fechaNacimiento = fc_fecha_nacimiento;
    }

    /**
     * The birth date stays a String, so no parsing or format check happens here.
     */
    String fechaNacimiento;

    public int getFl_foto_update() {
        return fotoUpdateFlag;
    }

    public void setFl_foto_update(int fl_foto_update) {
        this.fotoUpdateFlag = fl_foto_update;
    }

    /**
     * Exposed as getFl_foto_update and setFl_foto_update; an int defaulting to 0 rather than a
     * boolean.
     */
    int fotoUpdateFlag;

}
