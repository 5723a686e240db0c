/*
 * Holds a habit's name, question, frequency, streak counts and a map of checks, and derives a
 * strength score from 0 to 100 from those checks. calculateHabitStrengthFromChecks walks the
 * checks in key order and returns the score without storing it in fuerzaHabito; setFuerzaHabito is
 * separate. The class implements Serializable, and the check map travels with the object.
 */
package com.zenvoro.focus.Elementos;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class Habitos implements Serializable {
    private String habitosId;
    private String mPregunta;
    private String mNombre;
    private int mFrecuencia;
    private float fuerzaHabito;
    private int rachaActual;
    private int mejorRacha;
    private int total;
    /**
     * Keys order as Strings when strength is computed. The map stays null after the no-argument
     * constructor and after the four-argument one, until setChecks is called.
     */
    private Map<String, Boolean> mChecks;


    public Habitos(String habitosId, String nombre, int frecuencia, String pregunta) {
        this.habitosId = habitosId;
        mNombre = nombre;
        mFrecuencia = frecuencia;
        mPregunta = pregunta;
    }

    public Habitos(){

    }

    public Map<String, Boolean> getChecks() {
        return mChecks;
    }

    public void setChecks(Map<String, Boolean> mChecks) {
        this.mChecks = mChecks;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getMejorRacha() {
        return mejorRacha;
    }

    public void setMejorRacha(int mejorRacha) {
        this.mejorRacha = mejorRacha;
    }

    public int getRachaActual() {
        return rachaActual;
    }

    public void setRachaActual(int rachaActual) {
        this.rachaActual = rachaActual;
    }

    public float getFuerzaHabito() {
        return fuerzaHabito;
    }

    public void setFuerzaHabito(float fuerzaHabito) {
        this.fuerzaHabito = fuerzaHabito;
    }

    public String getHabitosId() {
        return habitosId;
    }

    public void setHabitosId(String habitosId) {
        this.habitosId = habitosId;
    }

    public String getPregunta() {
        return mPregunta;
    }

    public void setPregunta(String mPregunta) {
        this.mPregunta = mPregunta;
    }

    public String getNombre() {
        return mNombre;
    }

    public void setNombre(String mNombre) {
        this.mNombre = mNombre;
    }

    public int getFrecuencia() {
        return mFrecuencia;
    }

    public void setFrecuencia(int mFrecuencia) {
        this.mFrecuencia = mFrecuencia;
    }

    /**
     * mChecks must be non-null, or this throws NullPointerException; an existing key is
     * overwritten.
     */
    public void setCheck(String key, boolean check) {
        mChecks.put(key, check);
    }

    public float calculateHabitStrengthFromChecks() {
        float strengthSoFar = 0.0f;
        if (mChecks != null) {
            // Copying into a TreeMap orders entries by String key, so the score depends on key
            // order and not on insertion order.
            TreeMap<String, Boolean> sortedChecks = new TreeMap<>(mChecks);
            for(Map.Entry<String, Boolean> check : sortedChecks.entrySet()) {
                // A null value in the map throws NullPointerException when it is unboxed here.
                if (check.getValue()) {
                    // Each true adds 1.5151515, capped at 100, and each false subtracts it,
                    // floored at 0. For example true, true, false gives 1.515, then 3.030, then
                    // 1.515; a false at 0 stays at 0.
                    strengthSoFar += 1.5151515f;
                    if (strengthSoFar >= 100.0f) {
                        strengthSoFar = 100;
                    }
                } else {
                    strengthSoFar -= 1.5151515f;
                    if (strengthSoFar <= 0.0f) {
                        strengthSoFar = 0.0f;
                    }
                }
            }
        }
        return strengthSoFar;
    }
}
