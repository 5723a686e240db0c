/*
 * Shows an about screen whose only dynamic content is the installed app's version name. The
 * version is read from the package manager each time the view is created. The toolbar's up arrow
 * pops back through the activity.
 */
package com.zenvoro.focus.Interfaz.Extras.Configuracion;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;

import java.util.Objects;

/**
 * About screen: the app's name and version.
 */
public class FragmentAcercaDe extends Fragment {

    public FragmentAcercaDe() {
        // Constructor vacío requerido
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            requireActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this, selecting the home item is never delivered to onOptionsItemSelected.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_acerca_de, container, false);
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(R.string.acerca_de_titulo);

        // Left as the empty string when the lookup fails, so the format below still gets an
        // argument.
        String version = "";
        try {
            // Flags 0 asks only for the basic package info, which already includes versionName.
            PackageInfo info = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionTV = view.findViewById(R.id.acercaDeVersionTV);
        // The version fills the format argument of acerca_de_version.
        versionTV.setText(getString(R.string.acerca_de_version, version));
        return view;
    }
}
