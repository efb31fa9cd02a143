/*
 * Serializable credential record holding a title, user, password, link and comment as strings, two
 * dates desde and hasta, and an int type. Accessors carry prefixed names (getTx_usuario for
 * usuario, getCd_tipo for tipo).
 */
package com.lordalin.common;

import java.io.Serializable;
import java.util.Date;

public class Credencial implements Serializable {
    private static final long serialVersionUID = -7060210576950464482L;
    public String getTx_titulo() {
        return titulo;
    }

    String titulo;
    public void setTx_titulo(String tx_titulo) {
        this.titulo = tx_titulo;
    }
    String usuario;
    public String getTx_usuario() {
        return usuario;
    }
    public void setTx_usuario(String tx_usuario) {
        this.usuario = tx_usuario;
    }
    String contrasena;
    public String getTx_contrasena() {
        return contrasena;
    }
    public void setTx_contrasena(String tx_contrasena) {
        this.contrasena = tx_contrasena;
    }
    String enlace;
    public String getTx_enlace() {
        return enlace;
    }
    public void setTx_enlace(String tx_enlace) {
        this.enlace = tx_enlace;
    }
    Date desde;
    public Date getFc_desde() {
        // A null desde is reported as the current time, a fresh Date on every call, while the
        // field itself stays null until set.
        return desde ==null ?new Date() : desde;
    }
    public void setFc_desde(Date fc_desde) {
        this.desde = fc_desde;
    }
    Date hasta;
    public Date getFc_hasta() {
        // Unlike desde, hasta has no default and may come back null.
        return hasta;
    }
    public void setFc_hasta(Date fc_hasta) {
        this.hasta = fc_hasta;
    }
    /**
     * The type reads as 99 until setCd_tipo replaces it.
     */
    int tipo = 99;
    public int getCd_tipo() {
        return tipo;
    }
    public void setCd_tipo(int cd_tipo) {
        this.tipo = cd_tipo;
    }
    String comentario;
    public String getTx_comentario() {
        return comentario;
    }
    public void setTx_comentario(String tx_comentario) {
        this.comentario = tx_comentario;
    }

}
