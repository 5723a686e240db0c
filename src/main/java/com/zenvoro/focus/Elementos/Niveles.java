/*
 * Holds one level: its name, the experience it requires (stored as a string) and a Drawable image.
 */
package com.zenvoro.focus.Elementos;

import android.graphics.drawable.Drawable;

public class Niveles {

    private String RequerimientoExp;
    private Drawable Imagen;
    private String Nivel;

    public String getRequerimientoExp() {
        return RequerimientoExp;
    }

    public void setRequerimientoExp(String requerimientoExp) {
        RequerimientoExp = requerimientoExp;
    }

    public Drawable getImagen() {
        return Imagen;
    }

    public void setImagen(Drawable imagen) {
        Imagen = imagen;
    }

    public String getNivel() {
        return Nivel;
    }

    public void setNivel(String nivel) {
        Nivel = nivel;
    }

    public Niveles() {}

    /**
     * Parameters come in the order requirement, level name, image, which differs from the order of
     * the fields.
     */
    public Niveles(String RequerimientoExp, String Nivel, Drawable Imagen) {

        this.RequerimientoExp = RequerimientoExp;
        this.Imagen = Imagen;
        this.Nivel = Nivel;

    }

}
