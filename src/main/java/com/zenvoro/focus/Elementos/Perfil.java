/*
 * Holds a user profile: a user name, a photo URL, a messaging id, a life mission, a list of
 * principles and a tutorial flag.
 */
package com.zenvoro.focus.Elementos;

import java.util.List;

public class Perfil {

    private String photoUrl;
    /**
     * These fields have package access, so classes in this package can read and write them
     * directly without the setters.
     */
    String messagingId;
    String misionVida;
    String usuario;
    List<String> principios;
    /**
     * Starts true, so a new profile from either constructor reports isTutorial() as true until
     * setTutorial(false) is called.
     */
    boolean tutorial = true;

    public Perfil() {
    }

    public Perfil(String usuario) {
        this.usuario = usuario;
    }

    public String getMessagingId() {
        return messagingId;
    }

    public void setMessagingId(String messagingId) {
        this.messagingId = messagingId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isTutorial() {
        return tutorial;
    }

    public void setTutorial(boolean tutorial) {
        this.tutorial = tutorial;
    }

    public String getMisionVida() {
        return misionVida;
    }

    public void setMisionVida(String misionVida) {
        this.misionVida = misionVida;
    }

    public List<String> getPrincipios() {
        return principios;
    }

    public void setPrincipios(List<String> principios) {
        this.principios = principios;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
}
