/*
 * onCreateView builds a three-page pager and links a TabLayout to it for the titles. Its adapter
 * creates the week, month and journal fragments on demand and caches them in fields. The action
 * bar gets the calendar title and no up arrow both in onResume and when the fragment is shown
 * again after being hidden, since showing a hidden fragment does not call onResume. The host
 * activity must be a MainActivity.
 */
package com.zenvoro.focus.Interfaz.Main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Calendar tab of MainActivity: week agenda, month view and journal in a pager with tabs.
 */
public class FragmentCalendarioViewPager extends Fragment {

    /**
     * Filled by getItem the first time a page is needed. getItem runs only while the child
     * fragment manager holds no fragment for that position, so pages the manager restores itself
     * leave these fields null.
     */
    private FragmentCalendarioWeek fragmentCalendarioWeek;
    private FragmentCalendarioMonth fragmentCalendarioMonth;
    private FragmentDiario fragmentDiario;

    public static Fragment newInstance() {
        return new FragmentCalendarioViewPager();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isAdded guards requireActivity, which throws when the fragment is detached.
        if (!hidden && isAdded()) {
            setActionBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBar();
    }

    private void setActionBar() {
        ActionBar actionBar = ((MainActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(R.string.Calendario);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendario_view_pager, container, false);

        ViewPager viewPager = view.findViewById(R.id.calendarioViewPager);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 and 1 are week and month; every other position, in practice 2, gives
                // the journal.
                if (position == 0) {
                    if (fragmentCalendarioWeek == null) {
                        fragmentCalendarioWeek = new FragmentCalendarioWeek();
                    }
                    return fragmentCalendarioWeek;
                } else if (position == 1) {
                    if (fragmentCalendarioMonth == null) {
                        fragmentCalendarioMonth = new FragmentCalendarioMonth();
                    }
                    return fragmentCalendarioMonth;
                } else {
                    if (fragmentDiario == null) {
                        fragmentDiario = new FragmentDiario();
                    }
                    return fragmentDiario;
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles must follow the same position order as getItem.
                if (position == 0) {
                    return getString(R.string.calendario_semana);
                } else if (position == 1) {
                    return getString(R.string.calendario_mes);
                } else {
                    return getString(R.string.diario);
                }
            }

            @Override
            public int getCount() {
                // Must match the branches above; a fourth position would also return the journal.
                return 3;
            }
        });

        TabLayout tabLayout = view.findViewById(R.id.calendarioTabLayout);
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }
}
