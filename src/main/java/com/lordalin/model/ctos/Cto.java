/*
 * Data holder for one CTO entry read from JSON with Gson. Each field pairs @Expose with
 * @SerializedName, so the JSON keys are the snake_case names in the annotations, such as
 * cto_distancia for ctoDistancia. A Gson built to require @Expose still includes all sixteen
 * fields. Every value is a string except atenuacionTeorica, which is a Double.
 */
package com.lordalin.model.ctos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cto {

    @Expose   
    @SerializedName("central")
    private String central;
    @Expose   
    @SerializedName("txt_central")
    private String txtCentral;
    @Expose   
    @SerializedName("ipid")
    private String ipid;
    @Expose   
    @SerializedName("caja")
    private String caja;
    @Expose   
    @SerializedName("manzana")
    private String manzana;
    @Expose   
    @SerializedName("nombre")
    private String nombre;
    /**
     * Coordinates stay as text, so a caller needing numbers must parse both, and a missing key
     * leaves null.
     */
    @Expose   
    @SerializedName("latitud")
    private String latitud;
    @Expose   
    @SerializedName("longitud")
    private String longitud;
    /**
     * Distances are strings too, so sorting them as text would put "10" before "9". Parse them
     * before comparing.
     */
    @Expose   
    @SerializedName("cto_distancia")
    private String ctoDistancia;
    @Expose   
    @SerializedName("grupo")
    private String grupo;
    @Expose   
    @SerializedName("par_fuente_div")
    private String parFuenteDiv;
    @Expose   
    @SerializedName("par_bajo_alto")
    private String parBajoAlto;
    @Expose   
    @SerializedName("direccion")
    private String direccion;
    /**
     * A boxed Double, so an absent or JSON null value stays null instead of 0.0, while a JSON
     * number such as 3.5 maps directly. Unboxing a null from getAtenuacionTeorica into a double
     * throws NullPointerException.
     */
    @Expose   
    @SerializedName("atenuacion_teorica")
    private Double atenuacionTeorica;
    @Expose   
    @SerializedName("tipo")
    private String tipo;
    @Expose   
    @SerializedName("ato_distancia")
    private String atoDistancia;
    
    /**
     * Accessors store and return references unchanged, and no conversion between strings and
     * numbers happens here.
     */
    public String getIpid() {
		return ipid;
	}
	public void setIpid(String ipid) {
		this.ipid = ipid;
	}

	
	public String getCentral() {
		return central;
	}
	public void setCentral(String central) {
		this.central = central;
	}
	public String getTxtCentral() {
		return txtCentral;
	}
	public void setTxtCentral(String txtCentral) {
		this.txtCentral = txtCentral;
	}
	public String getCaja() {
		return caja;
	}
	public void setCaja(String caja) {
		this.caja = caja;
	}
	public String getManzana() {
		return manzana;
	}
	public void setManzana(String manzana) {
		this.manzana = manzana;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getLatitud() {
		return latitud;
	}
	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}
	public String getLongitud() {
		return longitud;
	}
	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}
	public String getCtoDistancia() {
		return ctoDistancia;
	}
	public void setCtoDistancia(String ctoDistancia) {
		this.ctoDistancia = ctoDistancia;
	}
	public String getGrupo() {
		return grupo;
	}
	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}
	public String getParFuenteDiv() {
		return parFuenteDiv;
	}
	public void setParFuenteDiv(String parFuenteDiv) {
		this.parFuenteDiv = parFuenteDiv;
	}
	public String getParBajoAlto() {
		return parBajoAlto;
	}
	public void setParBajoAlto(String parBajoAlto) {
		this.parBajoAlto = parBajoAlto;
	}
	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	public Double getAtenuacionTeorica() {
		return atenuacionTeorica;
	}
	public void setAtenuacionTeorica(Double atenuacionTeorica) {
		this.atenuacionTeorica = atenuacionTeorica;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getAtoDistancia() {
		return atoDistancia;
	}
	public void setAtoDistancia(String atoDistancia) {
		this.atoDistancia = atoDistancia;
	}
    
    

}
