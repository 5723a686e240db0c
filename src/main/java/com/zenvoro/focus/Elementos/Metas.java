/*
 * Holds one goal: its id, text, owning role id, category code, date string, done flag, time string
 * and a flag to hide the role. It maps the codes "MALP", "MAMP" and "MACP" to a color resource and
 * to a Spanish label.
 */
package com.zenvoro.focus.Elementos;

import com.zenvoro.focus.R;

public class Metas {

    private String metasId;
    private String meta;
    public String rolesId;
    private String categoria;
    private String fecha;
    /**
     * Defaults to false. Like estado and time, it is public, so it can be read directly as well as
     * through its getter.
     */
    public boolean rolesInvisible = false;
    public boolean estado;
    public String time;


    public Metas() {

    }

    public Metas(String metasId, String meta) {
        this.metasId = metasId;
        this.meta = meta;
    }

    public Metas(String metasId, String meta, String rolesId, String categoria, String fecha) {
        this.metasId = metasId;
        this.meta = meta;
        this.rolesId = rolesId;
        this.categoria = categoria;
        this.fecha = fecha;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean getRolesInvisible() {
        return rolesInvisible;
    }

    public void setRolesInvisible(boolean rolesInvisible) {
        this.rolesInvisible = rolesInvisible;
    }

    public boolean getEstado() {
        return estado;
    }

    public void setEstado(boolean estado) {
        this.estado = estado;
    }

    public String getRolesId() {
        return rolesId;
    }

    public void setRolesId(String rolesId) {
        this.rolesId = rolesId;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getMetasId() {
        return metasId;
    }

    public void setMetasId(String metasId) {
        this.metasId = metasId;
    }

    /**
     * Returns a color resource id, not a color value, so callers must resolve it. Unknown codes
     * get colorPrimary, and a null categoria throws NullPointerException because a switch on a
     * String dereferences it.
     */
    public int getColorFromCategory() {
        switch (categoria) {
            case "MALP":
                return R.color.MALP;
            case "MAMP":
                return R.color.MAMP;
            case "MACP":
                return R.color.MACP;
            default:
                return R.color.colorPrimary;
        }
    }

    /**
     * Static, so it works on a bare code without a Metas instance. Any code other than the three
     * listed returns null, and a null argument throws NullPointerException.
     */
    public static String metasCatAbToString(String categoria) {
        switch (categoria) {
            case "MALP":
                return "Meta a largo plazo";
            case "MACP":
                return "Meta a corto plazo";
            case "MAMP":
                return "Meta a medio plazo";
        }
        return null;
    }




}
