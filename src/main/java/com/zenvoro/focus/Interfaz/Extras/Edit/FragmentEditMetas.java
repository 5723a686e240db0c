/*
 * Edits one stored goal for the signed-in user. onCreateView wires the views, takes the goal id
 * from the arguments and starts a single read of Metas/<uid>/<id> through valuesListener. When
 * that read returns, the form is filled, and the stored category code is turned into its label so
 * the type spinner can select it. updateRoles then fills the role spinner from the activity's role
 * list. Save writes the edited object back to the same path, delete removes that path, and both
 * then go back; save does nothing until the read has set metaSeleccionada.
 */
package com.zenvoro.focus.Interfaz.Extras.Edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenvoro.focus.Elementos.Metas;
import com.zenvoro.focus.Elementos.Roles;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.DateUtil;
import com.zenvoro.focus.Utils.Layouts.CalendarPickerFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FragmentEditMetas extends Fragment {

    private Spinner mSpinnerTipo;
    private ArrayAdapter<String> spinnerTipoAdapter;

    private Spinner mSpinnerRoles;
    /**
     * Wraps mRolesList itself, so names added to that list show in the spinner after
     * notifyDataSetChanged.
     */
    private ArrayAdapter<String> Spinneradapter;
    private List<String> mRolesList = new ArrayList<>();
    /**
     * Maps each role name shown in the spinner to its role id, so the saved goal stores the id of
     * the chosen name; two roles with the same name keep only the later id.
     */
    private HashMap<String, String> mRolesListHash = new HashMap<>();

    private LinearLayout spinnerLayout;

    private String rolesId;
    private String currentRol;
    private String metasId;
    private String userId;

    private DatabaseReference mMetasDatabase;

    private String categoria;
    /**
     * Label for the stored category code, written by categoriaAbToString and used to find the type
     * spinner position.
     */
    private String categoriaUpdated;
    private DateUtil dateUtil;

    /**
     * Stays null until the read returns a goal; the save button checks it.
     */
    private Metas metaSeleccionada;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(R.string.editar_meta);
        Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        View rootView = inflater.inflate(R.layout.fragment_edit_metas, container, false);

        dateUtil = new DateUtil(getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            // metasId comes only from the "METAS_ID" argument and names the child node that is
            // read, saved and deleted.
            metasId = bundle.getString("METAS_ID");
        }

        mSpinnerTipo = rootView.findViewById(R.id.spinnerTipoEditMetas);
        spinnerTipoAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.categoria2Objetivos));
        spinnerTipoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerTipo.setAdapter(spinnerTipoAdapter);

        mSpinnerRoles = rootView.findViewById(R.id.spinnerEditMetas);
        Spinneradapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mRolesList);
        Spinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerRoles.setAdapter(Spinneradapter);

        spinnerLayout = rootView.findViewById(R.id.metasSpinnerLayoutEdit);

        EditText editObjetivo = rootView.findViewById(R.id.editObjetivo);

        ImageButton calendario = rootView.findViewById(R.id.editFechaMeta);

        TextView tvEditFecha = rootView.findViewById(R.id.tvEditFechaMeta);

        // Needs metasId, so it runs after the arguments are read.
        valuesListener(editObjetivo, tvEditFecha);

        calendario.setOnClickListener(v -> CalendarPickerFragment.getInstance((year, month, dayOfMonth) -> {
            // Text is day/month/year, and the picker's month is zero-based, hence the +1:
            // dayOfMonth 7 and month 0 give "07/01/" followed by the year.
            String fecha = String.format("%02d/%02d/%02d", dayOfMonth, month + 1, year);
            tvEditFecha.setText(fecha);
        }).show(getFragmentManager(), "DatePicker"));

        tvEditFecha.setOnClickListener(v -> CalendarPickerFragment.getInstance((year, month, dayOfMonth) -> {
            // Locale.US makes the digits ASCII whatever the device locale.
            String fecha = String.format(Locale.US, "%02d/%02d/%02d", dayOfMonth, month + 1, year);
            tvEditFecha.setText(fecha);
        }).show(getFragmentManager(), "DatePicker"));

        Button guardarBtn = rootView.findViewById(R.id.btn_guardar_meta);
        guardarBtn.setOnClickListener(v -> {
            // Nothing is saved until the read below has returned the goal.
            if (metaSeleccionada == null) {
                return;
            }
            String meta = editObjetivo.getText().toString();
            String fecha = tvEditFecha.getText().toString();
            String tipo;
            // With no roles loaded the goal is saved with an empty role id; otherwise the selected
            // name is looked up in mRolesListHash.
            if (!mRolesList.isEmpty()) {
                String spinnerRol = mSpinnerRoles.getSelectedItem().toString();
                String mRolesId = mRolesListHash.get(spinnerRol);
                metaSeleccionada.setRolesId(mRolesId);
            } else {
                metaSeleccionada.setRolesId("");
            }
            // Turns the selected label back into its stored code; a label matching none of the
            // three gives the string "null".
            tipo = stringToCategoriaAb(mSpinnerTipo.getSelectedItem().toString());
            metaSeleccionada.setMeta(meta);
            // The date is stored as the text of dateUtil's millisecond value.
            metaSeleccionada.setFecha(dateUtil.convertStringToDateInMillis(fecha) + "");
            metaSeleccionada.setMetasId(metasId);
            metaSeleccionada.setCategoria(tipo);
            // setValue replaces the whole node at Metas/<uid>/<metasId>. Fields not set here keep
            // the values read earlier, because the object came from that read.
            mMetasDatabase.child(userId).child(metasId).setValue(metaSeleccionada);
            // Goes back right after starting the write, without waiting for its result.
            getActivity().onBackPressed();
        });

        Button cancelarBtn = rootView.findViewById(R.id.btn_cancelar_meta);
        cancelarBtn.setOnClickListener(v -> getActivity().onBackPressed());

        Button eliminarBtn = rootView.findViewById(R.id.btn_eliminar_meta);
        eliminarBtn.setOnClickListener(v -> {
            // Unlike save, delete does not wait for the read; it only needs userId and metasId,
            // which are set during onCreateView.
            mMetasDatabase.child(userId).child(metasId).removeValue();
            getActivity().onBackPressed();
        });

        return rootView;
    }

    private void valuesListener(EditText editObjetivo, TextView tvEditFecha) {
        mMetasDatabase = FirebaseDatabase.getInstance().getReference("Metas");
        // getCurrentUser() is dereferenced directly, so a user must be signed in.
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Single-value read: the form is filled once, and later changes elsewhere do not refill
        // it.
        mMetasDatabase.child(userId).child(metasId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Metas metasEditables = snapshot.getValue(Metas.class);
                if (metasEditables != null) {
                    editObjetivo.setText(metasEditables.getMeta());
                    tvEditFecha.setText(dateUtil.convertMillisToStringDate(metasEditables.getFecha()));
                    rolesId = metasEditables.getRolesId();
                    categoria = metasEditables.getCategoria();
                    // categoriaAbToString writes this.categoriaUpdated; an unknown code leaves it
                    // unchanged.
                    categoriaAbToString(categoria);
                    int spinnerTipoPosition = spinnerTipoAdapter.getPosition(categoriaUpdated);
                    mSpinnerTipo.setSelection(spinnerTipoPosition);
                    spinnerTipoAdapter.notifyDataSetChanged();
                    // The role spinner is filled only after rolesId is known, so the loop can find
                    // and select the goal's current role.
                    updateRoles();
                    // Assigned last, so save only becomes active once the form is filled.
                    metaSeleccionada = metasEditables;
                }
            }

            // Read errors are ignored; the form stays empty and save stays inactive.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void updateRoles() {
        MainActivity mainActivity = (MainActivity) requireActivity();
        List<Roles> rolesList = mainActivity.rolesList;
        // Selection is recomputed after each add, so the last pass selects currentRol with the
        // whole list present.
        for (Roles roles : rolesList) {
            // getRolesId() is called on each role, so every role must have a non-null id.
            if (roles.getRolesId().equals(rolesId)) {
                currentRol = roles.getNombre();
            }
            String rolName = roles.getNombre();
            mRolesList.add(rolName);
            mRolesListHash.put(rolName, roles.getRolesId());
            if (!mRolesList.isEmpty()) {
                spinnerLayout.setVisibility(View.VISIBLE);
            }
            int spinnerRolPosition = Spinneradapter.getPosition(currentRol);
            mSpinnerRoles.setSelection(spinnerRolPosition);
            Spinneradapter.notifyDataSetChanged();
        }
    }

    private void categoriaAbToString(String categoriaUpdated) {
        // A null code throws NullPointerException from the String switch.
        switch (categoriaUpdated) {
            case "MACP":
                this.categoriaUpdated = getString(R.string.meta_corto_plazo);
                break;
            case "MAMP":
                this.categoriaUpdated = getString(R.string.meta_medio_plazo);
                break;
            case "MALP":
                this.categoriaUpdated = getString(R.string.meta_largo_plazo);
                break;
        }
    }

    /**
     * Inverse of categoriaAbToString. It compares against the same three string resources, so the
     * stored code does not depend on the display language.
     */
    private String stringToCategoriaAb(String categoria) {
        String macpString = getString(R.string.meta_corto_plazo);
        String mampString = getString(R.string.meta_medio_plazo);
        String malpString = getString(R.string.meta_largo_plazo);
        if (macpString.equals(categoria)) {
            return "MACP";
        }
        if (mampString.equals(categoria)) {
            return "MAMP";
        }
        if (malpString.equals(categoria)) {
            return "MALP";
        }
        return "null";
    }

}
