/*
 * Builds a help screen of collapsible question cards and sets the action bar title from a string
 * resource. Each of the seven sections, editar, mision, roles, metas, contribucion, planes and
 * habitos, pairs a card, an arrow image, a body layout, a label and its own boolean flag. A tap on
 * a card flips that flag, showing or hiding the body and switching the arrow and label colour to
 * match. Sections are independent, so any number can be open at once. The host must be a
 * MainActivity that also implements OnFragmentInteractionListener: onAttach and onCreateView throw
 * otherwise.
 */
package com.zenvoro.focus.Interfaz.Extras.Configuracion;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;

import java.util.Objects;

public class FragmentaAyuda extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back, so both must use the same
     * constants.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Declared without an initializer, so it takes Java's default of false and the contribucion
     * section starts in the same collapsed state as the flags on the line with the others.
     */
    private boolean contribucionIsOpen;
    private String mParam1;
    private String mParam2;

    /**
     * Assigned in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached to its host.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Card views are the tap targets: each click listener is registered on one of these.
     */
    private CardView misionCard,rolesCard, metasCard, contribucionCard, planesCard, habitosCard, editarCard;
    /**
     * Arrow images that show sort_down_24 while a section is closed and sort_up_24 while it is
     * open.
     */
    private ImageView misionGroupIndicator, rolesGroupIndicator, metasGroupIndocator, contribucionGroupIndicator, planesGroupIndicator, habitosGroupIndicator, editarGroupIndicator;
    /**
     * Bodies of the sections, switched between VISIBLE and GONE by the card handlers.
     */
    private LinearLayout misionAsesorLL, rolesAsesorLL,  metasAsesorLL, planesAsesorLL, contribucionAsesorLL, habitosAsesorLL, editarAsesorLL;
    /**
     * Section titles recoloured on toggle, plus the info texts inside the bodies.
     */
    private TextView  misionLabel, metasInfo1, metasSmartInfo, metasSmartEjemplo, metasLabel, rolesLabel, contribucionLabel, planesInfo, planesLabel, habitosInfo,
    habitosLabel, editarLabel;
    /**
     * Each flag is the only record of whether its section is open. The handler reads it to choose
     * between expanding and collapsing, then writes the new state back.
     */
    private boolean misionIsOpen= false, rolesIsOpen = false, metasIsOpen=false, planesIsOpen =false, habitosIsOpen=false, editarIsOpen=false;
    boolean isOpen= false;

    public FragmentaAyuda() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentaAyuda.
     */
    public static FragmentaAyuda newInstance(String param1, String param2) {
        // Arguments set on the Bundle stay with the fragment, so onCreate can still read them
        // after the framework recreates it through the empty constructor.
        FragmentaAyuda fragment = new FragmentaAyuda();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // android.R.id.home is the action bar's Up button; it is mapped to the activity's back
        // behaviour rather than handled separately.
        if (item.getItemId() == android.R.id.home) {
            Objects.requireNonNull(getActivity()).onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Para manejar el menu del actionbar
        setHasOptionsMenu(true);
        // setHasOptionsMenu(true) on the line above is what makes the framework deliver action bar
        // clicks to onOptionsItemSelected.
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance; mParam1 and mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * The cast to MainActivity throws ClassCastException under any other host. requireNonNull
     * throws if the fragment has no activity when the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity) Objects.requireNonNull(getActivity())).getSupportActionBar().setTitle(R.string.preguntas_frecuentes);
       // attachToRoot is false because the fragment manager adds the returned view to the
       // container itself.
       final View view = inflater.inflate(R.layout.preguntas_frecuentes_fragment, container,false);

        editarLabel = view.findViewById(R.id.editar_asesor_label);
        editarGroupIndicator = view.findViewById(R.id.editar_asesor_groupIn);
        editarAsesorLL = view.findViewById(R.id.editar_asesor_ll);
        editarCard = view.findViewById(R.id.editar_asesor_card);
        // Toggle pattern used by every section. First tap: flag false, so the body becomes
        // VISIBLE, the arrow becomes sort_up_24, the label takes colorPrimary and the flag becomes
        // true. Second tap reverses each step back to GONE, sort_down_24 and colorSecondaryText.
        editarCard.setOnClickListener(v -> {
            if(!editarIsOpen){
                editarAsesorLL.setVisibility(View.VISIBLE);
                editarGroupIndicator.setImageDrawable(getResources().getDrawable(R.drawable.sort_up_24));
                editarLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                editarIsOpen = true;
            } else {
                editarAsesorLL.setVisibility(View.GONE);
                editarGroupIndicator.setImageDrawable(getResources().getDrawable(R.drawable.sort_down_24));
                editarLabel.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                editarIsOpen = false;
            }
        });


        // Mision

        misionLabel = view.findViewById(R.id.mision_asesor_label);
        misionGroupIndicator = view.findViewById(R.id.mision_asesor_groupIn);
        misionAsesorLL = view.findViewById(R.id.mision_asesor_ll);
        misionCard = view.findViewById(R.id.mision_asesor_card);
        // Same toggle as above, driven by misionIsOpen only, so opening this section leaves any
        // other open section as it is.
        misionCard.setOnClickListener(v -> {
            if(!misionIsOpen){
                misionAsesorLL.setVisibility(View.VISIBLE);
                misionGroupIndicator.setImageDrawable(getResources().getDrawable(R.drawable.sort_up_24));
                misionLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                misionIsOpen = true;
            } else {
                misionAsesorLL.setVisibility(View.GONE);
                misionGroupIndicator.setImageDrawable(getResources().getDrawable(R.drawable.sort_down_24));
                misionLabel.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                misionIsOpen = false;
            }
        });

        //Roles
        rolesLabel = view.findViewById(R.id.roles_asesor_label);
        rolesGroupIndicator = view.findViewById(R.id.roles_asesor_IV);
        rolesAsesorLL = view.findViewById(R.id.roles_asesor_ll);
        rolesCard = view.findViewById(R.id.roles_asesor_card);
        // The roles arrow is looked up by an id ending in _IV, unlike the editar and mision
        // arrows. Ids here must match the layout exactly or findViewById returns null and the
        // listener setup throws.
        rolesCard.setOnClickListener(v -> {
            if(!rolesIsOpen){
               rolesAsesorLL.setVisibility(View.VISIBLE);
                rolesGroupIndicator.setImageDrawable(getResources().getDrawable(R.drawable.sort_up_24));
                rolesLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                rolesIsOpen = true;
            } else {
                rolesAsesorLL.setVisibility(View.GONE);
                rolesGroupIndicator.setImageDrawable(getResources().getDrawable(R.drawable.sort_down_24));
                rolesLabel.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                rolesIsOpen = false;
            }
        });


        //Metas
        metasSmartInfo = view.findViewById(R.id.metas_smart_info);
        // The SMART goals explanation and example are the only texts this method writes
        // explicitly; they are set before the metas body is ever shown.
        metasSmartInfo.setText(R.string.smart_goals_info);
        metasSmartEjemplo = view.findViewById(R.id.metasSmartEjemplo);
        metasSmartEjemplo.setText(R.string.smart_goals_example);
        metasLabel = view.findViewById(R.id.metas_asesor_label);
        metasGroupIndocator = view.findViewById(R.id.metas_asesor_IV);
        metasAsesorLL = view.findViewById(R.id.metas_asesor_ll);
        metasCard = view.findViewById(R.id.metas_asesor_card);
        // Toggles with metasIsOpen, in the same way as the editar handler.
        metasCard.setOnClickListener(v -> {
            if(!metasIsOpen){
                metasAsesorLL.setVisibility(View.VISIBLE);
                metasGroupIndocator.setImageDrawable(getResources().getDrawable(R.drawable.sort_up_24));
                metasLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                metasIsOpen = true;
            } else {
                metasAsesorLL.setVisibility(View.GONE);
                metasGroupIndocator.setImageDrawable(getResources().getDrawable(R.drawable.sort_down_24));
                metasLabel.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                metasIsOpen = false;
            }
        });

        // Contribuciones

        contribucionLabel = view.findViewById(R.id.contribucion_asesor_label);
        contribucionGroupIndicator = view.findViewById(R.id.contribucion_asesor_IV);
        contribucionAsesorLL = view.findViewById(R.id.contribucion_asesor_ll);
        contribucionCard = view.findViewById(R.id.contribuciones_asesor_card);
        // Uses contribucionIsOpen, whose default false means the first tap expands the section.
        contribucionCard.setOnClickListener(v -> {
            if(!contribucionIsOpen){
                contribucionAsesorLL.setVisibility(View.VISIBLE);
                contribucionGroupIndicator.setImageDrawable(getResources().getDrawable(R.drawable.sort_up_24));
                contribucionLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                contribucionIsOpen = true;
            } else {
                contribucionAsesorLL.setVisibility(View.GONE);
                contribucionGroupIndicator.setImageDrawable(getResources().getDrawable(R.drawable.sort_down_24));
                contribucionLabel.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                contribucionIsOpen = false;
            }
        });


        //Planes
        planesInfo = view.findViewById(R.id.planes_asesor_info);
        planesLabel = view.findViewById(R.id.planes_asesor_label);
        planesGroupIndicator = view.findViewById(R.id.planes_asesor_IV);
        planesAsesorLL = view.findViewById(R.id.planes_asesor_LL);
        planesCard = view.findViewById(R.id.planes_asesor_card);
        // The planes body is looked up with the id planes_asesor_LL; its handler follows the
        // shared toggle pattern.
        planesCard.setOnClickListener(v -> {
            if(!planesIsOpen){
                planesAsesorLL.setVisibility(View.VISIBLE);
                planesGroupIndicator.setImageDrawable(getResources().getDrawable(R.drawable.sort_up_24));
                planesLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                planesIsOpen = true;
            } else {
                planesAsesorLL.setVisibility(View.GONE);
                planesGroupIndicator.setImageDrawable(getResources().getDrawable(R.drawable.sort_down_24));
                planesLabel.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                planesIsOpen = false;
            }
        });

        //Hábitos

        habitosInfo = view.findViewById(R.id.habitos_asesor_info);
        habitosLabel = view.findViewById(R.id.habitos_asesor_label);
        habitosGroupIndicator = view.findViewById(R.id.habitos_asesor_IV);
        habitosAsesorLL = view.findViewById(R.id.habitos_asesor_LL);
        habitosCard = view.findViewById(R.id.habitos_asesor_card);
        // Last section; its handler follows the same pattern with habitosIsOpen.
        habitosCard.setOnClickListener(v -> {
            if(!habitosIsOpen){
                habitosAsesorLL.setVisibility(View.VISIBLE);
                habitosGroupIndicator.setImageDrawable(getResources().getDrawable(R.drawable.sort_up_24));
                habitosLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                habitosIsOpen = true;
            } else {
                habitosAsesorLL.setVisibility(View.GONE);
                habitosGroupIndicator.setImageDrawable(getResources().getDrawable(R.drawable.sort_down_24));
                habitosLabel.setTextColor(getResources().getColor(R.color.colorSecondaryText));
                habitosIsOpen = false;
            }
        });


// The open flags live on the fragment rather than on the view, so they are kept when this method
// runs again for a new view.
return view;

    }

    /**
     * Sends a Uri to the host through the listener; it does nothing when the fragment is detached
     * and mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback interface. Any other context makes attachment fail
        // with a RuntimeException naming that context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding on to the activity after detach,
        // and it makes onButtonPressed a no-op.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The host receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
