/*
 * Holds a flat set of measurements, flags, counters and text values that Gson reads from and
 * writes to JSON. Most value fields are followed by a Boolean of the same name ending in
 * Specified. No field carries @SerializedName, so under Gson's default naming each JSON key must
 * match the Java field name exactly, including case. Each accessor reads or replaces one field.
 * None validates, converts units or keeps a value and its Specified flag in step, so code that
 * fills an instance by hand must set both members of a pair itself.
 */
package com.lordalin.model.pdr;

import com.google.gson.annotations.Expose;

/**
 * Uses the implicit no-argument constructor, so every field starts null. Gson omits null fields
 * unless serializeNulls is enabled, so an instance with only ani and velDown set is written as a
 * JSON object with just those two keys.
 */
public class Speedy {

    @Expose
    private String ani;
    /**
     * Integer, while its Up counterpart atenuacionUp is Double. Gson accepts 12 or 12.0 here and
     * stores 12, but 12.5 makes deserialization throw JsonSyntaxException. The same 12.5 is kept
     * as is in atenuacionUp.
     */
    @Expose
    private Integer atenuacionDown;
    /**
     * Each Specified flag is an independent boxed Boolean with three states: true, false and null.
     * Gson fills it only from its own key. A payload that carries atenuacionDown but no
     * atenuacionDownSpecified therefore leaves this flag null even though the value is present.
     */
    @Expose
    private Boolean atenuacionDownSpecified;
    /**
     * Double accepts any JSON number: 12 is stored as 12.0 and 12.5 as is. Code comparing it with
     * the Integer fields must convert one side first.
     */
    @Expose
    private Double atenuacionUp;
    @Expose
    private Boolean atenuacionUpSpecified;
    /**
     * Declared as Object, so Gson chooses the Java type from the JSON value at read time. A string
     * gives a String, any number a Double, true or false a Boolean, an object a map and an array a
     * list. JSON null leaves the field null.
     */
    @Expose
    private Object diagnosticoResultado;
    /**
     * Gson's Boolean handling also accepts a JSON string and parses it with Boolean.parseBoolean.
     * So "TRUE" becomes true, and any other text, for example "si", becomes false rather than
     * raising an error.
     */
    @Expose
    private Boolean esCronico;
    @Expose
    private Boolean esCronicoSpecified;
    @Expose
    private String estabilidad;
    /**
     * Kept as text, and nothing here parses it as a date. Its format is whatever the JSON carried,
     * and sorting by it orders strings, not instants. Gson also stores a JSON number at this key
     * as its string form.
     */
    @Expose
    private String fecha;
    @Expose
    private Boolean fechaSpecified;
    @Expose
    private Boolean masivaTb;
    @Expose
    private Boolean masivaTbSpecified;
    @Expose
    private Boolean masivaXDsl;
    @Expose
    private Boolean masivaXDslSpecified;
    /**
     * Typed as Object like diagnosticoResultado, so its runtime class depends on the shape of the
     * incoming value.
     */
    @Expose
    private Object  mensajeCliente;
    /**
     * Double, like ocupacionUp. No range is enforced here, so any number the JSON carries passes
     * through unchanged.
     */
    @Expose
    private Double ocupacionDown;
    /**
     * The two flags that follow belong to different values. ocupacionDownCorrectaSpecified pairs
     * with this field and ocupacionDownSpecified pairs with ocupacionDown, so check the full name
     * before setting one.
     */
    @Expose
    private Boolean ocupacionDownCorrecta;
    @Expose
    private Boolean ocupacionDownCorrectaSpecified;
    @Expose
    private Boolean ocupacionDownSpecified;
    @Expose
    private Double ocupacionUp;
    @Expose
    private Boolean ocupacionUpCorrecta;
    @Expose
    private Boolean ocupacionUpCorrectaSpecified;
    @Expose
    private Boolean ocupacionUpSpecified;
    @Expose
    private Boolean optimizacionEnCurso;
    @Expose
    private Boolean optimizacionEnCursoSpecified;
    /**
     * Nothing here compares perfilDslam with any expected profile. This flag holds only what the
     * JSON or a setter put in it.
     */
    @Expose
    private Boolean perfilCorrecto;
    @Expose
    private Boolean perfilCorrectoSpecified;
    @Expose
    private String perfilDslam;
    @Expose
    private Boolean recomendacionDespachoSpecified;
    /**
     * A count held as Integer, so the fractional-number rule of atenuacionDown applies: 3 and 3.0
     * give 3, while 3.5 fails the whole deserialization.
     */
    @Expose
    private Integer resincronismos;
    @Expose
    private Boolean resincronismosSpecified;
    /**
     * senalRuidoDown and senalRuidoUp are Double values with Specified flags. srDownCorrecto and
     * srUpCorrecto further down are separate flags, and no accessor derives one from the other.
     */
    @Expose
    private Double senalRuidoDown;
    @Expose
    private Boolean senalRuidoDownSpecified;
    @Expose
    private Double senalRuidoUp;
    @Expose
    private Boolean senalRuidoUpSpecified;
    /**
     * The session text fields, including sesionInicio and sesionFin, are plain Strings with no
     * date parsing. Any ordering or duration between them must be computed by the caller after
     * parsing them itself.
     */
    @Expose
    private String sesionConexion;
    @Expose
    private String sesionEstado;
    @Expose
    private String sesionFin;
    @Expose
    private Boolean sesionFinSpecified;
    @Expose
    private String sesionInicio;
    @Expose
    private Boolean sesionInicioSpecified;
    /**
     * Integer like resincronismos. A missing key leaves it null, which is distinct from an
     * explicit 0.
     */
    @Expose
    private Integer sesionReconexion;
    @Expose
    private Boolean sesionReconexionSpecified;
    @Expose
    private String sesionTerminacion;
    @Expose
    private String sesionUsuario;
    @Expose
    private Boolean sincronizado;
    @Expose
    private Boolean sincronizadoSpecified;
    @Expose
    private Boolean srDownCorrecto;
    @Expose
    private Boolean srDownCorrectoSpecified;
    @Expose
    private Boolean srUpCorrecto;
    @Expose
    private Boolean srUpCorrectoSpecified;
    /**
     * velDown, velMaxDown, velUp and velMaxUp are four separate Integer fields. Nothing here
     * requires velDown to be at most velMaxDown, or checks the velocidadSincronizada Correcta
     * flags against them.
     */
    @Expose
    private Integer velDown;
    @Expose
    private Boolean velDownSpecified;
    @Expose
    private Integer velMaxDown;
    @Expose
    private Boolean velMaxDownSpecified;
    @Expose
    private Integer velMaxUp;
    @Expose
    private Boolean velMaxUpSpecified;
    @Expose
    private Integer velUp;
    @Expose
    private Boolean velUpSpecified;
    /**
     * Stored as received; the class never computes it from the speed fields above.
     */
    @Expose
    private Boolean velocidadSincronizadaDownCorrecta;
    @Expose
    private Boolean velocidadSincronizadaDownCorrectaSpecified;
    @Expose
    private Boolean velocidadSincronizadaUpCorrecta;
    @Expose
    private Boolean velocidadSincronizadaUpCorrectaSpecified;

    /**
     * 
     * @return
     *     The ani
     */
    public String getAni() {
        // Returns null when the ani key was absent or JSON null; no default value is substituted.
        return ani;
    }

    /**
     * 
     * @param ani
     *     The ani
     */
    public void setAni(String ani) {
        // Stores the reference as given, with no trimming or format check. Passing null clears the
        // field, and Gson's default output then leaves the ani key out entirely.
        this.ani = ani;
    }

    /**
     * 
     * @return
     *     The atenuacionDown
     */
    public Integer getAtenuacionDown() {
        // Returns the boxed Integer. Assigning it to an int or using it in arithmetic unboxes it,
        // which throws NullPointerException when the key was absent, so check for null first.
        return atenuacionDown;
    }

    /**
     * 
     * @param atenuacionDown
     *     The atenuacionDown
     */
    public void setAtenuacionDown(Integer atenuacionDown) {
        // Changes only the measurement. atenuacionDownSpecified keeps its old value, so this call
        // does not turn the flag on.
        this.atenuacionDown = atenuacionDown;
    }

    /**
     * 
     * @return
     *     The atenuacionDownSpecified
     */
    public Boolean getAtenuacionDownSpecified() {
        return atenuacionDownSpecified;
    }

    /**
     * 
     * @param atenuacionDownSpecified
     *     The atenuacionDownSpecified
     */
    public void setAtenuacionDownSpecified(Boolean atenuacionDownSpecified) {
        // Changes only the flag. Setting it to false leaves atenuacionDown in place, and Gson
        // still writes both keys.
        this.atenuacionDownSpecified = atenuacionDownSpecified;
    }

    /**
     * 
     * @return
     *     The atenuacionUp
     */
    public Double getAtenuacionUp() {
        // Returns a Double, so 12 read from JSON comes back as 12.0. Calling equals with an
        // Integer argument is always false, because Double.equals requires another Double.
        return atenuacionUp;
    }

    /**
     * 
     * @param atenuacionUp
     *     The atenuacionUp
     */
    public void setAtenuacionUp(Double atenuacionUp) {
        this.atenuacionUp = atenuacionUp;
    }

    /**
     * 
     * @return
     *     The atenuacionUpSpecified
     */
    public Boolean getAtenuacionUpSpecified() {
        return atenuacionUpSpecified;
    }

    /**
     * 
     * @param atenuacionUpSpecified
     *     The atenuacionUpSpecified
     */
    public void setAtenuacionUpSpecified(Boolean atenuacionUpSpecified) {
        this.atenuacionUpSpecified = atenuacionUpSpecified;
    }

    /**
     * 
     * @return
     *     The diagnosticoResultado
     */
    public Object getDiagnosticoResultado() {
        // Returns the object held in the field itself. If Gson built a map or list here, changes
        // made through the returned reference are seen by every later read.
        return diagnosticoResultado;
    }

    /**
     * 
     * @param diagnosticoResultado
     *     The diagnosticoResultado
     */
    public void setDiagnosticoResultado(Object diagnosticoResultado) {
        // Accepts any object. Gson writes it back out by its runtime type, so a stored map becomes
        // a JSON object and a String a JSON string.
        this.diagnosticoResultado = diagnosticoResultado;
    }

    /**
     * 
     * @return
     *     The esCronico
     */
    public Boolean getEsCronico() {
        // Returns the boxed flag, so if (getEsCronico()) unboxes it and throws
        // NullPointerException when the key was absent. Boolean.TRUE.equals(getEsCronico()) treats
        // null as false instead.
        return esCronico;
    }

    /**
     * 
     * @param esCronico
     *     The esCronico
     */
    public void setEsCronico(Boolean esCronico) {
        this.esCronico = esCronico;
    }

    /**
     * 
     * @return
     *     The esCronicoSpecified
     */
    public Boolean getEsCronicoSpecified() {
        return esCronicoSpecified;
    }

    /**
     * 
     * @param esCronicoSpecified
     *     The esCronicoSpecified
     */
    public void setEsCronicoSpecified(Boolean esCronicoSpecified) {
        this.esCronicoSpecified = esCronicoSpecified;
    }

    /**
     * 
     * @return
     *     The estabilidad
     */
    public String getEstabilidad() {
        return estabilidad;
    }

    /**
     * 
     * @param estabilidad
     *     The estabilidad
     */
    public void setEstabilidad(String estabilidad) {
        this.estabilidad = estabilidad;
    }

    /**
     * 
     * @return
     *     The fecha
     */
    public String getFecha() {
        return fecha;
    }

    /**
     * 
     * @param fecha
     *     The fecha
     */
    public void setFecha(String fecha) {
        // Stores any text with no format check, so a malformed value only surfaces when some
        // caller parses it.
        this.fecha = fecha;
    }

    /**
     * 
     * @return
     *     The fechaSpecified
     */
    public Boolean getFechaSpecified() {
        return fechaSpecified;
    }

    /**
     * 
     * @param fechaSpecified
     *     The fechaSpecified
     */
    public void setFechaSpecified(Boolean fechaSpecified) {
        this.fechaSpecified = fechaSpecified;
    }

    /**
     * 
     * @return
     *     The masivaTb
     */
    public Boolean getMasivaTb() {
        return masivaTb;
    }

    /**
     * 
     * @param masivaTb
     *     The masivaTb
     */
    public void setMasivaTb(Boolean masivaTb) {
        this.masivaTb = masivaTb;
    }

    /**
     * 
     * @return
     *     The masivaTbSpecified
     */
    public Boolean getMasivaTbSpecified() {
        return masivaTbSpecified;
    }

    /**
     * 
     * @param masivaTbSpecified
     *     The masivaTbSpecified
     */
    public void setMasivaTbSpecified(Boolean masivaTbSpecified) {
        this.masivaTbSpecified = masivaTbSpecified;
    }

    /**
     * 
     * @return
     *     The masivaXDsl
     */
    public Boolean getMasivaXDsl() {
        return masivaXDsl;
    }

    /**
     * 
     * @param masivaXDsl
     *     The masivaXDsl
     */
    public void setMasivaXDsl(Boolean masivaXDsl) {
        this.masivaXDsl = masivaXDsl;
    }

    /**
     * 
     * @return
     *     The masivaXDslSpecified
     */
    public Boolean getMasivaXDslSpecified() {
        return masivaXDslSpecified;
    }

    /**
     * 
     * @param masivaXDslSpecified
     *     The masivaXDslSpecified
     */
    public void setMasivaXDslSpecified(Boolean masivaXDslSpecified) {
        this.masivaXDslSpecified = masivaXDslSpecified;
    }

    /**
     * 
     * @return
     *     The mensajeCliente
     */
    public Object getMensajeCliente() {
        // Behaves like getDiagnosticoResultado: the caller gets whatever type Gson built and must
        // test it with instanceof before casting.
        return mensajeCliente;
    }

    /**
     * 
     * @param mensajeCliente
     *     The mensajeCliente
     */
    public void setMensajeCliente(Object mensajeCliente) {
        this.mensajeCliente = mensajeCliente;
    }

    /**
     * 
     * @return
     *     The ocupacionDown
     */
    public Double getOcupacionDown() {
        return ocupacionDown;
    }

    /**
     * 
     * @param ocupacionDown
     *     The ocupacionDown
     */
    public void setOcupacionDown(Double ocupacionDown) {
        this.ocupacionDown = ocupacionDown;
    }

    /**
     * 
     * @return
     *     The ocupacionDownSpecified
     */
    public Boolean getOcupacionDownSpecified() {
        return ocupacionDownSpecified;
    }

    /**
     * 
     * @param ocupacionDownSpecified
     *     The ocupacionDownSpecified
     */
    public void setOcupacionDownSpecified(Boolean ocupacionDownSpecified) {
        // Sets the flag for ocupacionDown only. The flag for ocupacionDownCorrecta is set through
        // setOcupacionDownCorrectaSpecified.
        this.ocupacionDownSpecified = ocupacionDownSpecified;
    }

    /**
     * 
     * @return
     *     The ocupacionDownCorrecta
     */
    public Boolean getOcupacionDownCorrecta() {
        return ocupacionDownCorrecta;
    }

    /**
     * 
     * @param ocupacionDownCorrecta
     *     The ocupacionDownCorrecta
     */
    public void setOcupacionDownCorrecta(Boolean ocupacionDownCorrecta) {
        this.ocupacionDownCorrecta = ocupacionDownCorrecta;
    }

    /**
     * 
     * @return
     *     The ocupacionDownCorrectaSpecified
     */
    public Boolean getOcupacionDownCorrectaSpecified() {
        return ocupacionDownCorrectaSpecified;
    }

    /**
     * 
     * @param ocupacionDownCorrectaSpecified
     *     The ocupacionDownCorrectaSpecified
     */
    public void setOcupacionDownCorrectaSpecified(Boolean ocupacionDownCorrectaSpecified) {
        this.ocupacionDownCorrectaSpecified = ocupacionDownCorrectaSpecified;
    }

    /**
     * 
     * @return
     *     The ocupacionUp
     */
    public Double getOcupacionUp() {
        return ocupacionUp;
    }

    /**
     * 
     * @param ocupacionUp
     *     The ocupacionUp
     */
    public void setOcupacionUp(Double ocupacionUp) {
        this.ocupacionUp = ocupacionUp;
    }

    /**
     * 
     * @return
     *     The ocupacionUpSpecified
     */
    public Boolean getOcupacionUpSpecified() {
        return ocupacionUpSpecified;
    }

    /**
     * 
     * @param ocupacionUpSpecified
     *     The ocupacionUpSpecified
     */
    public void setOcupacionUpSpecified(Boolean ocupacionUpSpecified) {
        this.ocupacionUpSpecified = ocupacionUpSpecified;
    }

    /**
     * 
     * @return
     *     The ocupacionUpCorrecta
     */
    public Boolean getOcupacionUpCorrecta() {
        return ocupacionUpCorrecta;
    }

    /**
     * 
     * @param ocupacionUpCorrecta
     *     The ocupacionUpCorrecta
     */
    public void setOcupacionUpCorrecta(Boolean ocupacionUpCorrecta) {
        this.ocupacionUpCorrecta = ocupacionUpCorrecta;
    }

    /**
     * 
     * @return
     *     The ocupacionUpCorrectaSpecified
     */
    public Boolean getOcupacionUpCorrectaSpecified() {
        return ocupacionUpCorrectaSpecified;
    }

    /**
     * 
     * @param ocupacionUpCorrectaSpecified
     *     The ocupacionUpCorrectaSpecified
     */
    public void setOcupacionUpCorrectaSpecified(Boolean ocupacionUpCorrectaSpecified) {
        this.ocupacionUpCorrectaSpecified = ocupacionUpCorrectaSpecified;
    }

    /**
     * 
     * @return
     *     The optimizacionEnCurso
     */
    public Boolean getOptimizacionEnCurso() {
        return optimizacionEnCurso;
    }

    /**
     * 
     * @param optimizacionEnCurso
     *     The optimizacionEnCurso
     */
    public void setOptimizacionEnCurso(Boolean optimizacionEnCurso) {
        this.optimizacionEnCurso = optimizacionEnCurso;
    }

    /**
     * 
     * @return
     *     The optimizacionEnCursoSpecified
     */
    public Boolean getOptimizacionEnCursoSpecified() {
        return optimizacionEnCursoSpecified;
    }

    /**
     * 
     * @param optimizacionEnCursoSpecified
     *     The optimizacionEnCursoSpecified
     */
    public void setOptimizacionEnCursoSpecified(Boolean optimizacionEnCursoSpecified) {
        this.optimizacionEnCursoSpecified = optimizacionEnCursoSpecified;
    }

    /**
     * 
     * @return
     *     The perfilCorrecto
     */
    public Boolean getPerfilCorrecto() {
        return perfilCorrecto;
    }

    /**
     * 
     * @param perfilCorrecto
     *     The perfilCorrecto
     */
    public void setPerfilCorrecto(Boolean perfilCorrecto) {
        this.perfilCorrecto = perfilCorrecto;
    }

    /**
     * 
     * @return
     *     The perfilCorrectoSpecified
     */
    public Boolean getPerfilCorrectoSpecified() {
        return perfilCorrectoSpecified;
    }

    /**
     * 
     * @param perfilCorrectoSpecified
     *     The perfilCorrectoSpecified
     */
    public void setPerfilCorrectoSpecified(Boolean perfilCorrectoSpecified) {
        this.perfilCorrectoSpecified = perfilCorrectoSpecified;
    }

    /**
     * 
     * @return
     *     The perfilDslam
     */
    public String getPerfilDslam() {
        return perfilDslam;
    }

    /**
     * 
     * @param perfilDslam
     *     The perfilDslam
     */
    public void setPerfilDslam(String perfilDslam) {
        this.perfilDslam = perfilDslam;
    }

    /**
     * 
     * @return
     *     The recomendacionDespachoSpecified
     */
    public Boolean getRecomendacionDespachoSpecified() {
        return recomendacionDespachoSpecified;
    }

    /**
     * 
     * @param recomendacionDespachoSpecified
     *     The recomendacionDespachoSpecified
     */
    public void setRecomendacionDespachoSpecified(Boolean recomendacionDespachoSpecified) {
        this.recomendacionDespachoSpecified = recomendacionDespachoSpecified;
    }

    /**
     * 
     * @return
     *     The resincronismos
     */
    public Integer getResincronismos() {
        // Returns null, not 0, when no count arrived, so summing counts across instances needs a
        // null check.
        return resincronismos;
    }

    /**
     * 
     * @param resincronismos
     *     The resincronismos
     */
    public void setResincronismos(Integer resincronismos) {
        this.resincronismos = resincronismos;
    }

    /**
     * 
     * @return
     *     The resincronismosSpecified
     */
    public Boolean getResincronismosSpecified() {
        return resincronismosSpecified;
    }

    /**
     * 
     * @param resincronismosSpecified
     *     The resincronismosSpecified
     */
    public void setResincronismosSpecified(Boolean resincronismosSpecified) {
        this.resincronismosSpecified = resincronismosSpecified;
    }

    /**
     * 
     * @return
     *     The senalRuidoDown
     */
    public Double getSenalRuidoDown() {
        return senalRuidoDown;
    }

    /**
     * 
     * @param senalRuidoDown
     *     The senalRuidoDown
     */
    public void setSenalRuidoDown(Double senalRuidoDown) {
        this.senalRuidoDown = senalRuidoDown;
    }

    /**
     * 
     * @return
     *     The senalRuidoDownSpecified
     */
    public Boolean getSenalRuidoDownSpecified() {
        return senalRuidoDownSpecified;
    }

    /**
     * 
     * @param senalRuidoDownSpecified
     *     The senalRuidoDownSpecified
     */
    public void setSenalRuidoDownSpecified(Boolean senalRuidoDownSpecified) {
        this.senalRuidoDownSpecified = senalRuidoDownSpecified;
    }

    /**
     * 
     * @return
     *     The senalRuidoUp
     */
    public Double getSenalRuidoUp() {
        return senalRuidoUp;
    }

    /**
     * 
     * @param senalRuidoUp
     *     The senalRuidoUp
     */
    public void setSenalRuidoUp(Double senalRuidoUp) {
        this.senalRuidoUp = senalRuidoUp;
    }

    /**
     * 
     * @return
     *     The senalRuidoUpSpecified
     */
    public Boolean getSenalRuidoUpSpecified() {
        return senalRuidoUpSpecified;
    }

    /**
     * 
     * @param senalRuidoUpSpecified
     *     The senalRuidoUpSpecified
     */
    public void setSenalRuidoUpSpecified(Boolean senalRuidoUpSpecified) {
        this.senalRuidoUpSpecified = senalRuidoUpSpecified;
    }

    /**
     * 
     * @return
     *     The sesionConexion
     */
    public String getSesionConexion() {
        return sesionConexion;
    }

    /**
     * 
     * @param sesionConexion
     *     The sesionConexion
     */
    public void setSesionConexion(String sesionConexion) {
        this.sesionConexion = sesionConexion;
    }

    /**
     * 
     * @return
     *     The sesionEstado
     */
    public String getSesionEstado() {
        return sesionEstado;
    }

    /**
     * 
     * @param sesionEstado
     *     The sesionEstado
     */
    public void setSesionEstado(String sesionEstado) {
        this.sesionEstado = sesionEstado;
    }

    /**
     * 
     * @return
     *     The sesionFin
     */
    public String getSesionFin() {
        return sesionFin;
    }

    /**
     * 
     * @param sesionFin
     *     The sesionFin
     */
    public void setSesionFin(String sesionFin) {
        this.sesionFin = sesionFin;
    }

    /**
     * 
     * @return
     *     The sesionFinSpecified
     */
    public Boolean getSesionFinSpecified() {
        return sesionFinSpecified;
    }

    /**
     * 
     * @param sesionFinSpecified
     *     The sesionFinSpecified
     */
    public void setSesionFinSpecified(Boolean sesionFinSpecified) {
        this.sesionFinSpecified = sesionFinSpecified;
    }

    /**
     * 
     * @return
     *     The sesionInicio
     */
    public String getSesionInicio() {
        // Returns the raw text; parsing it, and handling a null or malformed value, is left to the
        // caller.
        return sesionInicio;
    }

    /**
     * 
     * @param sesionInicio
     *     The sesionInicio
     */
    public void setSesionInicio(String sesionInicio) {
        this.sesionInicio = sesionInicio;
    }

    /**
     * 
     * @return
     *     The sesionInicioSpecified
     */
    public Boolean getSesionInicioSpecified() {
        return sesionInicioSpecified;
    }

    /**
     * 
     * @param sesionInicioSpecified
     *     The sesionInicioSpecified
     */
    public void setSesionInicioSpecified(Boolean sesionInicioSpecified) {
        this.sesionInicioSpecified = sesionInicioSpecified;
    }

    /**
     * 
     * @return
     *     The sesionReconexion
     */
    public Integer getSesionReconexion() {
        return sesionReconexion;
    }

    /**
     * 
     * @param sesionReconexion
     *     The sesionReconexion
     */
    public void setSesionReconexion(Integer sesionReconexion) {
        this.sesionReconexion = sesionReconexion;
    }

    /**
     * 
     * @return
     *     The sesionReconexionSpecified
     */
    public Boolean getSesionReconexionSpecified() {
        return sesionReconexionSpecified;
    }

    /**
     * 
     * @param sesionReconexionSpecified
     *     The sesionReconexionSpecified
     */
    public void setSesionReconexionSpecified(Boolean sesionReconexionSpecified) {
        this.sesionReconexionSpecified = sesionReconexionSpecified;
    }
    
    /**
     * sesionTerminacion has no Specified flag, so null is the only sign that its key was absent or
     * JSON null.
     */
    public String getSesionTerminacion() {
        return sesionTerminacion;
    }

    /**
     * Stores the text as given; null removes the key from Gson's default output.
     */
    public void setSesionTerminacion(String sesionTerminacion) {
        this.sesionTerminacion = sesionTerminacion;
    }

    /**
     * 
     * @return
     *     The sesionUsuario
     */
    public String getSesionUsuario() {
        return sesionUsuario;
    }

    /**
     * 
     * @param sesionUsuario
     *     The sesionUsuario
     */
    public void setSesionUsuario(String sesionUsuario) {
        this.sesionUsuario = sesionUsuario;
    }

    /**
     * 
     * @return
     *     The sincronizado
     */
    public Boolean getSincronizado() {
        // Three states again: true, false and null. Null means the key was absent or JSON null,
        // which callers must not read as false.
        return sincronizado;
    }

    /**
     * 
     * @param sincronizado
     *     The sincronizado
     */
    public void setSincronizado(Boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    /**
     * 
     * @return
     *     The sincronizadoSpecified
     */
    public Boolean getSincronizadoSpecified() {
        return sincronizadoSpecified;
    }

    /**
     * 
     * @param sincronizadoSpecified
     *     The sincronizadoSpecified
     */
    public void setSincronizadoSpecified(Boolean sincronizadoSpecified) {
        this.sincronizadoSpecified = sincronizadoSpecified;
    }

    /**
     * 
     * @return
     *     The srDownCorrecto
     */
    public Boolean getSrDownCorrecto() {
        return srDownCorrecto;
    }

    /**
     * 
     * @param srDownCorrecto
     *     The srDownCorrecto
     */
    public void setSrDownCorrecto(Boolean srDownCorrecto) {
        this.srDownCorrecto = srDownCorrecto;
    }

    /**
     * 
     * @return
     *     The srDownCorrectoSpecified
     */
    public Boolean getSrDownCorrectoSpecified() {
        return srDownCorrectoSpecified;
    }

    /**
     * 
     * @param srDownCorrectoSpecified
     *     The srDownCorrectoSpecified
     */
    public void setSrDownCorrectoSpecified(Boolean srDownCorrectoSpecified) {
        this.srDownCorrectoSpecified = srDownCorrectoSpecified;
    }

    /**
     * 
     * @return
     *     The srUpCorrecto
     */
    public Boolean getSrUpCorrecto() {
        return srUpCorrecto;
    }

    /**
     * 
     * @param srUpCorrecto
     *     The srUpCorrecto
     */
    public void setSrUpCorrecto(Boolean srUpCorrecto) {
        this.srUpCorrecto = srUpCorrecto;
    }

    /**
     * 
     * @return
     *     The srUpCorrectoSpecified
     */
    public Boolean getSrUpCorrectoSpecified() {
        return srUpCorrectoSpecified;
    }

    /**
     * 
     * @param srUpCorrectoSpecified
     *     The srUpCorrectoSpecified
     */
    public void setSrUpCorrectoSpecified(Boolean srUpCorrectoSpecified) {
        this.srUpCorrectoSpecified = srUpCorrectoSpecified;
    }

    /**
     * 
     * @return
     *     The velDown
     */
    public Integer getVelDown() {
        // Returns the Integer as stored. No unit conversion happens here, so callers must apply
        // whatever unit the JSON used.
        return velDown;
    }

    /**
     * 
     * @param velDown
     *     The velDown
     */
    public void setVelDown(Integer velDown) {
        this.velDown = velDown;
    }

    /**
     * 
     * @return
     *     The velDownSpecified
     */
    public Boolean getVelDownSpecified() {
        return velDownSpecified;
    }

    /**
     * 
     * @param velDownSpecified
     *     The velDownSpecified
     */
    public void setVelDownSpecified(Boolean velDownSpecified) {
        this.velDownSpecified = velDownSpecified;
    }

    /**
     * 
     * @return
     *     The velMaxDown
     */
    public Integer getVelMaxDown() {
        return velMaxDown;
    }

    /**
     * 
     * @param velMaxDown
     *     The velMaxDown
     */
    public void setVelMaxDown(Integer velMaxDown) {
        this.velMaxDown = velMaxDown;
    }

    /**
     * 
     * @return
     *     The velMaxDownSpecified
     */
    public Boolean getVelMaxDownSpecified() {
        return velMaxDownSpecified;
    }

    /**
     * 
     * @param velMaxDownSpecified
     *     The velMaxDownSpecified
     */
    public void setVelMaxDownSpecified(Boolean velMaxDownSpecified) {
        this.velMaxDownSpecified = velMaxDownSpecified;
    }

    /**
     * 
     * @return
     *     The velMaxUp
     */
    public Integer getVelMaxUp() {
        return velMaxUp;
    }

    /**
     * 
     * @param velMaxUp
     *     The velMaxUp
     */
    public void setVelMaxUp(Integer velMaxUp) {
        this.velMaxUp = velMaxUp;
    }

    /**
     * 
     * @return
     *     The velMaxUpSpecified
     */
    public Boolean getVelMaxUpSpecified() {
        return velMaxUpSpecified;
    }

    /**
     * 
     * @param velMaxUpSpecified
     *     The velMaxUpSpecified
     */
    public void setVelMaxUpSpecified(Boolean velMaxUpSpecified) {
        this.velMaxUpSpecified = velMaxUpSpecified;
    }

    /**
     * 
     * @return
     *     The velUp
     */
    public Integer getVelUp() {
        return velUp;
    }

    /**
     * 
     * @param velUp
     *     The velUp
     */
    public void setVelUp(Integer velUp) {
        this.velUp = velUp;
    }

    /**
     * 
     * @return
     *     The velUpSpecified
     */
    public Boolean getVelUpSpecified() {
        return velUpSpecified;
    }

    /**
     * 
     * @param velUpSpecified
     *     The velUpSpecified
     */
    public void setVelUpSpecified(Boolean velUpSpecified) {
        this.velUpSpecified = velUpSpecified;
    }

    /**
     * 
     * @return
     *     The velocidadSincronizadaDownCorrecta
     */
    public Boolean getVelocidadSincronizadaDownCorrecta() {
        return velocidadSincronizadaDownCorrecta;
    }

    /**
     * 
     * @param velocidadSincronizadaDownCorrecta
     *     The velocidadSincronizadaDownCorrecta
     */
    public void setVelocidadSincronizadaDownCorrecta(Boolean velocidadSincronizadaDownCorrecta) {
        // Stores the flag as given. Later changes to velDown or velMaxDown do not update it, since
        // no accessor derives one from the other.
        this.velocidadSincronizadaDownCorrecta = velocidadSincronizadaDownCorrecta;
    }

    /**
     * 
     * @return
     *     The velocidadSincronizadaDownCorrectaSpecified
     */
    public Boolean getVelocidadSincronizadaDownCorrectaSpecified() {
        return velocidadSincronizadaDownCorrectaSpecified;
    }

    /**
     * 
     * @param velocidadSincronizadaDownCorrectaSpecified
     *     The velocidadSincronizadaDownCorrectaSpecified
     */
    public void setVelocidadSincronizadaDownCorrectaSpecified(Boolean velocidadSincronizadaDownCorrectaSpecified) {
        this.velocidadSincronizadaDownCorrectaSpecified = velocidadSincronizadaDownCorrectaSpecified;
    }

    /**
     * 
     * @return
     *     The velocidadSincronizadaUpCorrecta
     */
    public Boolean getVelocidadSincronizadaUpCorrecta() {
        return velocidadSincronizadaUpCorrecta;
    }

    /**
     * 
     * @param velocidadSincronizadaUpCorrecta
     *     The velocidadSincronizadaUpCorrecta
     */
    public void setVelocidadSincronizadaUpCorrecta(Boolean velocidadSincronizadaUpCorrecta) {
        this.velocidadSincronizadaUpCorrecta = velocidadSincronizadaUpCorrecta;
    }

    /**
     * 
     * @return
     *     The velocidadSincronizadaUpCorrectaSpecified
     */
    public Boolean getVelocidadSincronizadaUpCorrectaSpecified() {
        return velocidadSincronizadaUpCorrectaSpecified;
    }

    /**
     * 
     * @param velocidadSincronizadaUpCorrectaSpecified
     *     The velocidadSincronizadaUpCorrectaSpecified
     */
    public void setVelocidadSincronizadaUpCorrectaSpecified(Boolean velocidadSincronizadaUpCorrectaSpecified) {
        // As with every pair here, setting the flag leaves velocidadSincronizadaUpCorrecta
        // unchanged.
        this.velocidadSincronizadaUpCorrectaSpecified = velocidadSincronizadaUpCorrectaSpecified;
    }

}
