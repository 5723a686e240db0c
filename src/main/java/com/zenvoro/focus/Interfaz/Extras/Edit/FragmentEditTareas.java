/*
 * Edits one stored task for the signed-in user. onCreateView wires the views, takes the task id
 * from the arguments and sets tint colours for the priority bar. valuesListener then fills the
 * role spinner from the activity's role list and reads Tareas/<uid>/<id> once into the form.
 * tareasQuery holds that path for both save and delete. Save only runs once the read has set
 * tareaSeleccionada, then copies the description, the date in millis, the priority, the role name
 * and the time text onto it and writes it back. The date and time pickers write their results into
 * text views that save reads.
 */
package com.zenvoro.focus.Interfaz.Extras.Edit;

import android.app.TimePickerDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenvoro.focus.Elementos.Roles;
import com.zenvoro.focus.Elementos.Tareas;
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
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FragmentEditTareas extends Fragment {

    //VARIABLES DE PRIORIDAD
    private int prioridad0;
    /**
     * Together with prioridad0 above, these hold one tint colour for each seek bar progress value
     * from 0 to 4, set in onCreateView.
     */
    private int prioridad1;
    private int prioridad2;
    private int prioridad3;
    private int prioridad4;

    private EditText descripcionText;
    private TextView fechaText;
    private SeekBar prioridadSB;
    Spinner rolSpinner;
    /**
     * Spinneradapter wraps this list directly, so names added in valuesListener appear after
     * notifyDataSetChanged.
     */
    private List<String> mListRoles = new ArrayList<>();
    private LinearLayout rolSpinnerLayout;

    private ArrayAdapter<String> Spinneradapter;

    private String tareasId;

    private DateUtil dateUtil;

    private TextView tarea_horaText;
    private LinearLayout horaLayout;
    private TextView editHoraLabel;

    private OnFragmentInteractionListener mListener;
    private Tareas tareaSeleccionada;
    /**
     * Path of the task being edited; valuesListener sets it before the read, and both save and
     * delete use it.
     */
    private DatabaseReference tareasQuery;


    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public FragmentEditTareas() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentEditTareas.
     */
    // TODO: Rename and change types and number of parameters
    public static FragmentEditTareas newInstance(String param1, String param2) {
        FragmentEditTareas fragment = new FragmentEditTareas();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(R.string.editar_plan);
        Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_edit_tareas, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // TAREAS_ID names the child under the user's node that is read, saved and deleted.
            tareasId = bundle.getString("TAREAS_ID");
        }

        prioridad0 = Color.parseColor("#f1c40f");
        prioridad1 = Color.parseColor("#f39c12");
        prioridad2 = Color.parseColor("#e67e22");
        prioridad3 = Color.parseColor("#d35400");
        prioridad4 = Color.parseColor("#c0392b");

        dateUtil = new DateUtil(getActivity());

        rolSpinnerLayout = rootView.findViewById(R.id.editarTareasSpinnerLayout);

        prioridadSB = rootView.findViewById(R.id.prioridadSB);
        prioridadSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress outside 0..4 leaves the current tint. The listener also fires when
                // setProgress fills the bar from the read, so the loaded priority gets its colour.
                if (progress == 0) {
                    seekBar.setProgressTintList(ColorStateList.valueOf(prioridad0));
                } else if (progress == 1) {
                    seekBar.setProgressTintList(ColorStateList.valueOf(prioridad1));
                } else if (progress == 2) {
                    seekBar.setProgressTintList(ColorStateList.valueOf(prioridad2));
                } else if (progress == 3) {
                    seekBar.setProgressTintList(ColorStateList.valueOf(prioridad3));
                } else if (progress == 4) {
                    seekBar.setProgressTintList(ColorStateList.valueOf(prioridad4));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        fechaText = rootView.findViewById(R.id.fechaTV);
        descripcionText = rootView.findViewById(R.id.descripcionEditText);
        ImageButton calendario_button = rootView.findViewById(R.id.fechaImageButton);

        rolSpinner = rootView.findViewById(R.id.spinnerRolEdit);
        Spinneradapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mListRoles);
        Spinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rolSpinner.setAdapter(Spinneradapter);

        // The read callback uses the hour views assigned further down, so it relies on being
        // delivered after onCreateView returns.
        valuesListener();

        calendario_button.setOnClickListener(v -> CalendarPickerFragment.getInstance((year, month, dayOfMonth) -> {
            // The picker's month is zero-based, so month 0 becomes "01"; Locale.US keeps the
            // digits ASCII.
            String fecha = String.format(Locale.US, "%02d/%02d/%02d", dayOfMonth, month + 1, year);
            fechaText.setText(fecha);
        }).show(getFragmentManager(), "DatePicker"));

        fechaText.setOnClickListener(v -> CalendarPickerFragment.getInstance((year, month, dayOfMonth) -> {
            String fecha = String.format(Locale.US, "%02d/%02d/%02d", dayOfMonth, month + 1, year);
            fechaText.setText(fecha);
        }).show(getFragmentManager(), "DatePicker"));

        ImageButton horaButton = rootView.findViewById(R.id.edittareaHoraButton);
        tarea_horaText = rootView.findViewById(R.id.edittareaHoraText);
        horaLayout = rootView.findViewById(R.id.editHoraTareaLL);
        editHoraLabel = rootView.findViewById(R.id.editHoraLabel);

        horaButton.setOnClickListener(v -> {
            //codigo para el timepiker
            new TimePickerDialog(getActivity(), R.style.DatePicker, (timePicker, hourOfDay, minute) -> {
                // Pads the hour and minute to two digits but keeps the 0–23 hour. For example,
                // hourOfDay 14 and minute 5 give "14:05 p.m.".
                String horaDia = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
                String textoMin = minute < 10 ? "0" + minute : String.valueOf(minute);
                String AM_PM = hourOfDay < 12 ? "a.m." : "p.m.";

                tarea_horaText.setText(horaDia + ":" + textoMin + " " + AM_PM);
            }, 0, 0, false).show();

        });

        tarea_horaText.setOnClickListener(v -> {
            //codigo para el timepiker
            new TimePickerDialog(getActivity(), R.style.DatePicker, (timePicker, hourOfDay, minute) -> {
                String horaDia = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
                String textoMin = minute < 10 ? "0" + minute : String.valueOf(minute);
                String AM_PM = hourOfDay < 12 ? "a.m." : "p.m.";

                tarea_horaText.setText(horaDia + ":" + textoMin + " " + AM_PM);
            }, 0, 0, false).show();

        });

        Button guardarButton = rootView.findViewById(R.id.buttonGuardarEditTareas);
        guardarButton.setOnClickListener(v -> {
            // Nothing is saved until the read below has returned the task.
            if (tareaSeleccionada == null) {
                return;
            }

            String descripcionTarea = descripcionText.getText().toString();
            String fechaTarea = fechaText.getText().toString();
            // The seek bar progress, 0 to 4, is stored as the priority.
            int prioridadTarea = prioridadSB.getProgress();
            String RolTarea = "";
            // getSelectedItem is null when no roles exist, and the task is then saved with an
            // empty role name.
            if (rolSpinner.getSelectedItem() != null) {
                RolTarea = rolSpinner.getSelectedItem().toString();
            }
            // The date is stored as the text of dateUtil's millisecond value.
            String fechaMilis = dateUtil.convertStringToDateInMillis(fechaTarea) + "";

            tareaSeleccionada.setPrioridad(prioridadTarea);
            tareaSeleccionada.setNombreRol(RolTarea);
            tareaSeleccionada.setDescripcion(descripcionTarea);
            tareaSeleccionada.setFecha(fechaMilis);
            // The time is saved as the displayed text, including its a.m./p.m. suffix.
            tareaSeleccionada.setHora(tarea_horaText.getText().toString());

            // setValue replaces the whole node. Fields not edited here keep the values from the
            // read, because the object came from it.
            tareasQuery.setValue(tareaSeleccionada);

            getActivity().onBackPressed();
        });

        Button cancelarButton = rootView.findViewById(R.id.buttonCancelarEditTareas);
        cancelarButton.setOnClickListener(v -> getActivity().onBackPressed());

        Button eliminarButton = rootView.findViewById(R.id.buttonEliminarEditTareas);
        eliminarButton.setOnClickListener(v -> {
            // tareasQuery is set during onCreateView, so delete works even before the read
            // returns.
            tareasQuery.removeValue();
            getActivity().onBackPressed();
        });


        return rootView;
    }

    private void valuesListener() {
        DatabaseReference mTareasDatabase = FirebaseDatabase.getInstance().getReference("Tareas");

        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();


        MainActivity mainActivity = (MainActivity) requireActivity();
        List<Roles> rolesList = mainActivity.rolesList;
        // Tasks store the role name, not its id, so the loaded role is later found in the spinner
        // by name.
        for (Roles rol : rolesList) {
            mListRoles.add(rol.getNombre());
        }
        if (mListRoles.isEmpty()) {
            // With no roles the spinner row is hidden, and save stores an empty role name.
            rolSpinnerLayout.setVisibility(View.GONE);
        } else {
            Spinneradapter.notifyDataSetChanged();
        }

        tareasQuery = mTareasDatabase.child(userId).child(tareasId);
        tareasQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Tareas tareasEditables = snapshot.getValue(Tareas.class);
                if (tareasEditables != null) {
                    descripcionText.setText(tareasEditables.getDescripcion());
                    String dateString = dateUtil.convertMillisToStringDate(tareasEditables.getFecha());
                    fechaText.setText(dateString);
                    prioridadSB.setProgress(tareasEditables.getPrioridad());
                    // The time row is shown only when the stored task has a time; otherwise it
                    // keeps the layout's own visibility.
                    if (tareasEditables.getHora() != null) {
                        tarea_horaText.setText(tareasEditables.getHora());
                        editHoraLabel.setVisibility(View.VISIBLE);
                        horaLayout.setVisibility(View.VISIBLE);
                    }

                    // A role name that is no longer in the list makes getPosition return -1.
                    int spinnerRolPosition = Spinneradapter.getPosition(tareasEditables.getNombreRol());
                    rolSpinner.setSelection(spinnerRolPosition);

                    // Assigned last, so save only becomes active once the form is filled.
                    tareaSeleccionada = tareasEditables;
                }
            }

            // Read errors are ignored; the form stays empty and save stays inactive.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
    }

}
