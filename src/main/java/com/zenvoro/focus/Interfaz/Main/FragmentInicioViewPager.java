/*
 * Serves as the home screen: a four-page ViewPager (habits, plans, goals, roles) with custom tab
 * headers that recolor on selection, plus a plus button that fans out four mini buttons, each
 * opening a creation dialog. onCreate copies MainActivity's roles into a name list and an
 * id-to-name map. onCreateView wires the buttons and pager, then schedules alarms while a stored
 * flag is unset. onResume resets the action bar and, on first run, opens the button menu and plays
 * a ten-step showcase tour. The tour uses views assigned in onCreateView, which the fragment
 * lifecycle runs before onResume.
 */
package com.zenvoro.focus.Interfaz.Main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvoro.focus.Elementos.Roles;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Services.Alarm.AlarmUtils;
import com.zenvoro.focus.Utils.Dialogs.DialogCreator;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;

public class FragmentInicioViewPager extends Fragment {
	
	/**
	 * Role names in the order of MainActivity's list, rebuilt by getRoles.
	 */
	private List<String> rolesList = new ArrayList<>();
	/**
	 * True while the mini buttons are expanded; only fab_plus's click listener flips it.
	 */
	private boolean isOpen = false;
	/**
	 * Loaded in FABsetup: FabOpen and FabClose animate the mini buttons, the two rotations animate
	 * fab_plus.
	 */
	private Animation FabOpen, FabClose, FabClockwise, FabAntiClockWise;
	private FloatingActionButton fab_habitos, fab_tareas, fab_metas, fab_roles, fab_plus;
	/**
	 * Together with the other page fragment fields, caches the page instance so that later getItem
	 * calls for a position return the same object.
	 */
	private FragmentPlanes fragmentPlanes;
	public FirebaseAuth mAuth;
	public FirebaseDatabase mDatabase;
	/**
	 * Maps role id to role name; if two roles share an id, the later one's name wins.
	 */
	private HashMap<String, String> listaRoles = new HashMap<>();
	private ViewPager viewPager;
	private FragmentHabitos habitosFragment;
	private FragmentMetasView fragmentMetas;
	private FragmentRoles fragmentRoles;
	/**
	 * Rebuilt on every opening of the menu, so the dialogs use the activity current at that click.
	 */
	private DialogCreator dialogCreator;
	/**
	 * Header views indexed by pager position: tabContent and tabImage are page 0, the suffixes 1
	 * to 3 are pages 1 to 3.
	 */
	private TextView tabContent, tabContent1, tabContent2, tabContent3;
	private ImageView tabImage, tabImage1, tabImage2, tabImage3;
	
	
	/**
	 * Takes no arguments; all setup happens in the lifecycle callbacks.
	 */
	public static Fragment newInstance() {
		return new FragmentInicioViewPager();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if ((!hidden) && (isAdded()) && ((MainActivity) requireActivity()).getSupportActionBar() != null) {
			ActionBar actionBar = ((MainActivity) requireActivity()).getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setTitle(R.string.inicio);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from another screen restores this title even if that
		// screen changed it.
		ActionBar actionBar = ((MainActivity) requireActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle(R.string.inicio);
		// Only a screen that stays is resumed: one that MainActivity sends away while starting
		// never shows the tour nor clears its flag.
		startFancyShowCase();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The roles are read once here; later changes to MainActivity's list reach this fragment
		// only if getRoles is called again.
		getRoles();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_inicio, container, false);
		mDatabase = FirebaseDatabase.getInstance();
		FABsetup(view);
		viewPagerSetup(view);
		// The showcase, started in onResume, reads fab_plus, the mini FABs and the tab TextViews
		// that FABsetup and viewPagerSetup assign here.
		setFirstRunAlarm();
		return view;
	}
	
	/**
	 * Clears both collections first, so repeated calls do not duplicate entries; e.g. roles (r1,
	 * X) and (r2, Y) give rolesList [X, Y] and listaRoles {r1=X, r2=Y}. The local rolesList
	 * shadows the field, hence the this. prefix.
	 */
	public void getRoles() {
		List<Roles> rolesList = ((MainActivity) requireActivity()).rolesList;
		this.rolesList.clear();
		listaRoles.clear();
		for (Roles r : rolesList) {
			this.rolesList.add(r.getNombre());
			listaRoles.put(r.getRolesId(), r.getNombre());
		}
	}
	
	private void FABsetup(View view) {
		fab_habitos = view.findViewById(R.id.fab_habitos);
		// The plans mini button is looked up under the id fab_tarea.
		fab_tareas = view.findViewById(R.id.fab_tarea);
		fab_metas = view.findViewById(R.id.fab_metas);
		fab_roles = view.findViewById(R.id.fab_roles);
		fab_plus = view.findViewById(R.id.fab_plus);
		
		// Loaded with the view, before the click listener set up next can run.
		FabOpen = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_open);
		FabClose = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_close);
		FabClockwise = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_clockwise);
		FabAntiClockWise = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anticlockwise);
		
		fabAnimation();
	}
	
	private void viewPagerSetup(View view) {
		viewPager = view.findViewById(R.id.viewPager);
		// Pages are managed by the child fragment manager, so they belong to this fragment and not
		// to the activity's manager.
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				
				// The final null branch is never reached, since the adapter only asks for
				// positions 0 to getCount()-1.
				if (position == 0) {
					if (habitosFragment == null) {
						habitosFragment = new FragmentHabitos();
					}
					return habitosFragment;
				} else if (position == 1) {
					if (fragmentPlanes == null) {
						fragmentPlanes = new FragmentPlanes();
					}
					return fragmentPlanes;
				} else if (position == 2) {
					if (fragmentMetas == null) {
						fragmentMetas = new FragmentMetasView();
					}
					return fragmentMetas;
				} else if (position == 3) {
					if (fragmentRoles == null) {
						fragmentRoles = new FragmentRoles();
					}
					return fragmentRoles;
				} else {
					return  null;
				}
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				if (position == 0) {
					return getString(R.string.habitos);
				} else if (position == 1) {
					return getString(R.string.plans);
				} else if (position == 2) {
					return getString(R.string.metas);
				} else if (position == 3) {
					return getString(R.string.title_Roles);
				} else {
					return null;
				}
			}
			
			@Override
			public int getCount() {
				// Must stay in step with getItem, getPageTitle and the four getTabAt calls in
				// tabSetup.
				return 4;
			}
		});
		
		// Runs after setAdapter because setupWithViewPager builds its tabs from the adapter;
		// without them getTabAt would return null and requireNonNull would throw.
		tabSetup(view);
		
	}
	
	private void tabSetup(View view){
		TabLayout tabLayout = view.findViewById(R.id.tabLayout);
		tabLayout.setupWithViewPager(viewPager);
		// Inflated with no parent; the tab applies its own layout parameters when the view is
		// attached.
		View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab_heading, null);
		tabContent = view1.findViewById(R.id.tabContent);
		tabImage = view1.findViewById(R.id.tabImage);
		tabContent.setText(getString(R.string.H_BITOS));
		// Only page 0 starts highlighted (primary color, green icon), matching the pager's initial
		// page; the other headers start with white icons.
		tabContent.setTextColor(getResources().getColor(R.color.colorPrimary));
		tabImage.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icons8_repetir_18_green));
		Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(view1);
		
		View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab_heading, null);
		tabContent1 = view2.findViewById(R.id.tabContent);
		tabContent1.setText(getString(R.string.PLANES));
		tabImage1 = view2.findViewById(R.id.tabImage);
		tabImage1.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icons8_para_hacer_18_white));
		Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(view2);
		
		View view3 = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab_heading, null);
		tabContent2 = view3.findViewById(R.id.tabContent);
		tabContent2.setText(getString(R.string.METAS));
		tabImage2 = view3.findViewById(R.id.tabImage);
		tabImage2.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icons8_objetivo_18_white));
		Objects.requireNonNull(tabLayout.getTabAt(2)).setCustomView(view3);
		
		View view4 = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab_heading, null);
		tabContent3 = view4.findViewById(R.id.tabContent);
		tabContent3.setText(getString(R.string.ROLES));
		tabImage3 = view4.findViewById(R.id.tabImage);
		tabImage3.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icons8_administracion_de_explotacion_comercial_18));
		Objects.requireNonNull(tabLayout.getTabAt(3)).setCustomView(view4);
		
		// Selection gives the header the primary color and a green icon; unselection restores
		// colorPrimaryText and the white or plain icon. For example, swiping from page 0 to 2
		// unselects tab 0 and selects tab 2.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if (tab.getPosition() == 0) {
					tabContent.setTextColor(getResources().getColor(R.color.colorPrimary));
					tabImage.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icons8_repetir_18_green));
					// Tabs 0 and 1 re-show fab_plus; the branches for tabs 2 and 3 leave its
					// visibility unchanged.
					fab_plus.show();
				} else if (tab.getPosition() == 1) {
					tabContent1.setTextColor(getResources().getColor(R.color.colorPrimary));
					tabImage1.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icons8_para_hacer_18_green));
					fab_plus.show();
				} else if (tab.getPosition() == 2) {
					tabContent2.setTextColor(getResources().getColor(R.color.colorPrimary));
					tabImage2.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icons8_objetivo_18_green));
				} else if (tab.getPosition() == 3) {
					tabContent3.setTextColor(getResources().getColor(R.color.colorPrimary));
					tabImage3.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icons8_administracion_de_explotacion_comercial_18_green));
				}
			}
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				if (tab.getPosition() == 0) {
					tabContent.setTextColor(getResources().getColor(R.color.colorPrimaryText));
					tabImage.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icons8_repetir_18_white));
				} else if (tab.getPosition() == 1) {
					tabImage1.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icons8_para_hacer_18_white));
					tabContent1.setTextColor(getResources().getColor(R.color.colorPrimaryText));
				} else if (tab.getPosition() == 2) {
					tabImage2.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icons8_objetivo_18_white));
					tabContent2.setTextColor(getResources().getColor(R.color.colorPrimaryText));
				} else if (tab.getPosition() == 3) {
					tabContent3.setTextColor(getResources().getColor(R.color.colorPrimaryText));
					tabImage3.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.icons8_administracion_de_explotacion_comercial_18));
				}
				
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			
			}
		});
		
	}
	
	private void fabAnimation() {
		// Each click toggles isOpen; closing plays FabClose and makes the mini buttons
		// unclickable, while opening plays FabOpen and rebinds each button's dialog action to a
		// new DialogCreator.
		fab_plus.setOnClickListener(view -> {
			if (isOpen) {
				fab_habitos.startAnimation(FabClose);
				fab_tareas.startAnimation(FabClose);
				fab_metas.startAnimation(FabClose);
				fab_roles.startAnimation(FabClose);
				fab_plus.startAnimation(FabAntiClockWise);
				// The listeners stay attached; only clickability blocks taps while the menu is
				// closed.
				fab_habitos.setClickable(false);
				fab_tareas.setClickable(false);
				fab_metas.setClickable(false);
				fab_roles.setClickable(false);
				isOpen = false;
			} else {
				fab_habitos.startAnimation(FabOpen);
				fab_tareas.startAnimation(FabOpen);
				fab_plus.startAnimation(FabClockwise);
				fab_metas.startAnimation(FabOpen);
				fab_roles.startAnimation(FabOpen);
				dialogCreator = new DialogCreator((AppCompatActivity) getActivity());
				fab_habitos.setClickable(true);
				// Before the first opening the mini buttons carry no listener of their own, so
				// tapping them does nothing.
				fab_habitos.setOnClickListener(view1 -> dialogCreator.AgregarHabito());
				fab_tareas.setClickable(true);
				fab_tareas.setOnClickListener(view1 -> dialogCreator.AgregarTarea());
				fab_metas.setClickable(true);
				fab_metas.setOnClickListener(view1 -> dialogCreator.AgregarMetas());
				fab_roles.setClickable(true);
				fab_roles.setOnClickListener(view1 -> dialogCreator.AgregarRoles());
				isOpen = true;
			}
		});
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	private void startFancyShowCase() {
		// The flag defaults to true, so a fresh install runs the tour; commit writes synchronously
		// and runs right after the queue starts, so an interrupted tour does not repeat.
		SharedPreferences pref = requireActivity().getSharedPreferences("Tutorial", Activity.MODE_PRIVATE);
		boolean firstRun = pref.getBoolean("firstRunInicio", true);
		if (firstRun) {
			runFancyShowCase();
			pref.edit().putBoolean("firstRunInicio", false).commit();
		}
	}
	
	private void setFirstRunAlarm() {
		// Kept in its own preferences file; the check runs on every view creation but setAlarms
		// runs only while firstRunAlarm is unset.
		SharedPreferences pref = requireActivity().getSharedPreferences("FirstSetAlarm", Activity.MODE_PRIVATE);
		boolean firstRun = pref.getBoolean("firstRunAlarm", true);
		if (firstRun) {
			new AlarmUtils(getActivity()).setAlarms();
			pref.edit().putBoolean("firstRunAlarm", false).commit();
		}
	}
	
	private void runFancyShowCase() {
		
		// Opens the mini-button menu so the button steps have visible targets; it assumes isOpen
		// is false, otherwise this click would close the menu.
		fab_plus.performClick();

		// Steps go roles, goals, plans, habits, each highlighting the tab header and then the
		// matching mini button with its title; the last two steps show only a title, with no focus
		// target.
		FancyShowCaseView showCaseRolesTab = new FancyShowCaseView.Builder(requireActivity())
				.closeOnTouch(true).focusOn(tabContent3).build();

		FancyShowCaseView showCaseRolesFab = new FancyShowCaseView.Builder(getActivity())
				.closeOnTouch(true).title(getActivity().getString(R.string.roles_tutorial))
				.focusOn(fab_roles).build();

		FancyShowCaseView showCaseMetasTab = new FancyShowCaseView.Builder(getActivity())
				.closeOnTouch(true).focusOn(tabContent2).build();

		FancyShowCaseView showCaseMetasFab = new FancyShowCaseView.Builder(getActivity())
				.closeOnTouch(true).title(getActivity().getString(R.string.metas_tutorial))
				.focusOn(fab_metas).build();

		FancyShowCaseView showCasePlanesTab = new FancyShowCaseView.Builder(getActivity())
				.closeOnTouch(true).focusOn(tabContent1).build();

		FancyShowCaseView showCasePlanesFab = new FancyShowCaseView.Builder(getActivity())
				.closeOnTouch(true).title(getActivity().getString(R.string.planes_tutorial))
				.focusOn(fab_tareas).build();

		FancyShowCaseView showCaseHabitosTab = new FancyShowCaseView.Builder(getActivity())
				.closeOnTouch(true).focusOn(tabContent).build();

		FancyShowCaseView showCaseHabitosFab = new FancyShowCaseView.Builder(getActivity())
				.closeOnTouch(true).title(getActivity().getString(R.string.crea_habitos_tutorial))
				.focusOn(fab_habitos).build();

		FancyShowCaseView showCasePresiona = new FancyShowCaseView.Builder(getActivity())
				.closeOnTouch(true).title(getActivity().getString(R.string.presiona_tutorial))
				.build();

		FancyShowCaseView showCaseMantenPresionado = new FancyShowCaseView.Builder(getActivity())
				.closeOnTouch(true).title(getActivity().getString(R.string.manten_presionado_tutorial))
				.build();

		FancyShowCaseQueue fancyShowCaseQueue = new FancyShowCaseQueue()
				.add(showCaseRolesTab)
				.add(showCaseRolesFab)
				.add(showCaseMetasTab)
				.add(showCaseMetasFab)
				.add(showCasePlanesTab)
				.add(showCasePlanesFab)
				.add(showCaseHabitosTab)
				.add(showCaseHabitosFab)
				.add(showCasePresiona)
				.add(showCaseMantenPresionado);
		// The queue shows the views one after another, each closed by a touch.
		fancyShowCaseQueue.show();

	}
}
