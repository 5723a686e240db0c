package com.zenvoro.focus.Utils;

import android.content.Context;
import android.os.Bundle;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Tareas;
import com.zenvoro.focus.Interfaz.Extras.Edit.FragmentEditMetas;
import com.zenvoro.focus.Interfaz.Extras.Edit.FragmentEditTareas;
import com.zenvoro.focus.R;

/**
 * The context must be an AppCompatActivity whose layout contains R.id.fragment_container, or the
 * cast or the fragment replace will fail.
 */
public class EditorUtil {
    //Contexto
    Context context;

    public EditorUtil(Context mContext){
        //Guardamos el context en una variable global
        this.context = mContext;
    }

    //Cuando seleccionamos una tarea y ha de editarse redirigimos al metodo correspondiente para modificar datos
    public boolean editarPlanes(long packedPosition, ExpandableListAdapter expandableListAdapter) {
        //Obtenemos el tipo del elemento presionado
        int groupPosition, childPosition;
        int type = ExpandableListView.getPackedPositionType(packedPosition);
        //Si se ha clickado un elemento hijo (TAREA) entonces editamos la tarea y forzosamente obligatorio devolver true.
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
            childPosition = ExpandableListView.getPackedPositionChild(packedPosition);

            final Tareas child = (Tareas) expandableListAdapter.getChild(groupPosition, childPosition);
            String tareaID = child.getTareasId();

            //Editar la tarea....
            AppCompatActivity activity = (AppCompatActivity) context;
            FragmentEditTareas fragmentEditar= new FragmentEditTareas();
            Bundle data = new Bundle();
            // The edit fragment reads the task under this "TAREAS_ID" key, so both sides must use
            // the same name.
            data.putString("TAREAS_ID",tareaID);
            fragmentEditar.setArguments(data);
            // The edit fragment is added to the back stack, so Back returns to the list instead of
            // leaving the activity.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,fragmentEditar).addToBackStack(null).commit();

            return true;
            //Si se clicka en un elemento padre (PERIODO) (no deberia haber click porque es un onlistener solo para hijos)
        } else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            return false;
            //Si se ha hecho click en otra parte que no sea ni la edición ni mantenimiento del elemento entonces puedo devolver false
        } else {
            return false;
        }
    }

    //Cuando seleccionamos una meta y ha de editarse redirigimos al metodo correspondiente para modificar datos
    public boolean editarMetas(long packedPosition, ExpandableListAdapter expandableListAdapter) {
        //Obtenemos el tipo del elemento presionado
        int groupPosition, childPosition;
        int type = ExpandableListView.getPackedPositionType(packedPosition);
        //Si se ha clickado un elemento hijo (META) entonces editamos la meta y forzosamente obligatorio devolver true.
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
            childPosition = ExpandableListView.getPackedPositionChild(packedPosition);

            final Metas child = (Metas) expandableListAdapter.getChild(groupPosition, childPosition);
            String metaID = child.getMetasId();

            //Editar la meta....
            AppCompatActivity activity = (AppCompatActivity) context;
            FragmentEditMetas fragmentEditar= new FragmentEditMetas();
            Bundle data = new Bundle();
            data.putString("METAS_ID",metaID);
            fragmentEditar.setArguments(data);
            // The edit fragment is added to the back stack so Back returns to the list.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,fragmentEditar).addToBackStack(null).commit();

            return true;
            //Si se clicka en un elemento padre (PERIODO) (no deberia haber click porque es un onlistener solo para hijos)
        } else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            return false;
            //Si se ha hecho click en otra parte que no sea ni la edición ni mantenimiento del elemento entonces puedo devolver false
        } else {
            return false;
        }
    }
}
