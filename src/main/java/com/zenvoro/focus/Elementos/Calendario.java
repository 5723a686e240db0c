/*
 * Holds one calendar entry: a day string, a description, a list name and an integer priority. It
 * is set through the four-argument constructor or the setters.
 */
package com.zenvoro.focus.Elementos;

public class Calendario {
    private String mDia;
    private String mDescripicon;
    private String mLista;
    private int mPrioridad;

    public String getDia() {
        return mDia;
    }

    public void setDia(String mDia) {
        this.mDia = mDia;
    }

    public String getDescripicon() {
        return mDescripicon;
    }

    public void setDescripicon(String mDescripicon) {
        this.mDescripicon = mDescripicon;
    }

    public String getLista() {
        return mLista;
    }

    public void setLista(String mLista) {
        this.mLista = mLista;
    }

    public int getPrioridad() {
        return mPrioridad;
    }

    public void setPrioridad(int mPrioridad) {
        this.mPrioridad = mPrioridad;
    }

    /**
     * Parameters come in the order day, description, list, priority. There is no no-argument
     * constructor, so every instance starts with all four values supplied.
     */
    public Calendario(String Dia, String Descripcion, String Lista, int Prioridad){
        this.mDia = Dia;
        this.mDescripicon = Descripcion;
        this.mLista = Lista;
        this.mPrioridad = Prioridad;
    }
}
