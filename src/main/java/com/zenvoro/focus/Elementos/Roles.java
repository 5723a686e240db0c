/*
 * Holds a role: its id, its name and its main goal. The class implements Serializable.
 */
package com.zenvoro.focus.Elementos;

import java.io.Serializable;

public class Roles implements Serializable
{
    private String mainGoal;
    private String mRolesId;
    private String mNombre;

    public String getNombre() {
        return mNombre;
    }

    public void setNombre(String mNombre) {
        this.mNombre = mNombre;
    }

    public String getMainGoal() {
        return mainGoal;
    }

    public void setMainGoal(String mainGoal) {
        this.mainGoal = mainGoal;
    }

    public String getRolesId() {
        return mRolesId;
    }

    public void setRolesId(String mRolesId) {
        this.mRolesId = mRolesId;
    }

    public Roles() {

    }

    /**
     * Leaves mainGoal null; set it afterwards with setMainGoal.
     */
    public Roles(String rolesId, String nombre) {
        mRolesId = rolesId;
        mNombre = nombre;
    }

}
