/*
 * Holds one plan item: an id, an integer priority, a description, a role name, a date string, an
 * optional time, a done flag and a flag to hide the role. Priority, description and date each have
 * two getter/setter pairs, one with an m prefix. Both pairs read and write the same field, so
 * either pair gives the same result.
 */
package com.zenvoro.focus.Elementos;

public class Tareas {
    private String tareasId;
    private int mPrioridad;
    private String mDescripcion;
    private String nombreRol;
    private String mFecha;
    /**
     * These boxed Booleans start as false but can be set to null through their setters, so code
     * that unboxes them must allow for that.
     */
    private Boolean estado = false;
    private Boolean invisibleRol = false;
    /**
     * Null when no time is set; TareasAdapter then shows an empty time label for items dated
     * today.
     */
    private String hora;

    public Tareas() {

    }

    /**
     * Leaves hora null and keeps estado and invisibleRol at false.
     */
    public Tareas(String tareasId, int mPrioridad, String mDescripcion, String nombreRol, String mFecha) {
        this.tareasId = tareasId;
        this.mPrioridad = mPrioridad;
        this.mDescripcion = mDescripcion;
        this.nombreRol = nombreRol;
        this.mFecha = mFecha;
    }

    public int getmPrioridad() {
        return mPrioridad;
    }

    public void setmPrioridad(int mPrioridad) {
        this.mPrioridad = mPrioridad;
    }

    public String getmDescripcion() {
        return mDescripcion;
    }

    public void setmDescripcion(String mDescripcion) {
        this.mDescripcion = mDescripcion;
    }

    public String getmFecha() {
        return mFecha;
    }

    public void setmFecha(String mFecha) {
        this.mFecha = mFecha;
    }

    public Boolean getInvisibleRol() {
        return invisibleRol;
    }

    public void setInvisibleRol(Boolean invisibleRol) {
        this.invisibleRol = invisibleRol;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public Boolean getEstado() {
        return estado;
    }

    public void setEstado(Boolean estado) {
        this.estado = estado;
    }

    public String getTareasId() {
        return tareasId;
    }

    public void setTareasId(String tareasId) {
        this.tareasId = tareasId;
    }

    public String getFecha() {
        return mFecha;
    }

    public void setFecha(String mFecha) {
        this.mFecha = mFecha;
    }

    public int getPrioridad() {
        return mPrioridad;
    }

    public void setPrioridad(int mPrioridad) {
        this.mPrioridad = mPrioridad;
    }

    public String getDescripcion() {
        return mDescripcion;
    }

    public void setDescripcion(String mDescripcion) {
        this.mDescripcion = mDescripcion;
    }

    public String getNombreRol() {
        return nombreRol;
    }

    public void setNombreRol(String nombreRol) {
        this.nombreRol = nombreRol;
    }
}
