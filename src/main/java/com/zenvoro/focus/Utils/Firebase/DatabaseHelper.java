package com.zenvoro.focus.Utils.Firebase;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvoro.focus.Elementos.Roles;
import com.zenvoro.focus.Interfaz.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the user's roles from MainActivity.rolesList, which MainActivity keeps in step with the
 * database. The activity must be a MainActivity.
 */
public class DatabaseHelper {
    private final AppCompatActivity activity;

    public DatabaseHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * The role names, in the order MainActivity received them.
     */
    public ArrayList<String> getRolesList() {
        ArrayList<String> rolesList = new ArrayList<>();
        for (Roles role : ((MainActivity) activity).rolesList) {
            rolesList.add(role.getNombre());
        }
        return rolesList;
    }

    /**
     * Role id to role name.
     */
    public HashMap<String, String> getRolesHashMap() {
        HashMap<String, String> rolesHashMap = new HashMap<>();
        for (Roles role : ((MainActivity) activity).rolesList) {
            rolesHashMap.put(role.getRolesId(), role.getNombre());
        }
        return rolesHashMap;
    }
}
