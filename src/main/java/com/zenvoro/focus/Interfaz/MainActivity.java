/*
 * Hosts the app's main screen. When a Firebase user is signed in, onCreate loads that user's
 * habits and roles and wires a bottom navigation bar that swaps three tagged fragments into one
 * container. onStart sends the user to login or to the tutorial when needed. Each onResume opens a
 * billing connection; once it is ready, existing subscriptions are queried and passed to
 * handlePurchase, which stores the SKU in preferences and acknowledges it. readHabitos needs
 * mDatabase and userId, so it and readRoles run only after onCreate has set both.
 * postRequestDialog posts under mPostDatabase, so it also needs readHabitos to have run.
 */
package com.zenvoro.focus.Interfaz;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenvoro.focus.Elementos.Habitos;
import com.zenvoro.focus.Elementos.Post;
import com.zenvoro.focus.Elementos.PremiumObservable;
import com.zenvoro.focus.Elementos.Roles;
import com.zenvoro.focus.Interfaz.Extras.Analyzer.FragmentHabitosAnalyzer;
import com.zenvoro.focus.Interfaz.Extras.Analyzer.FragmentTareasAnalyzer;
import com.zenvoro.focus.Interfaz.Extras.Configuracion.FragmentCambiarContrasena;
import com.zenvoro.focus.Interfaz.Extras.Configuracion.FragmentOpciones;
import com.zenvoro.focus.Interfaz.Extras.Configuracion.FragmentaAyuda;
import com.zenvoro.focus.Interfaz.Extras.Configuracion.VoteFragment;
import com.zenvoro.focus.Interfaz.Extras.Edit.FragmentEditHabitos;
import com.zenvoro.focus.Interfaz.Extras.Edit.FragmentEditTareas;
import com.zenvoro.focus.Interfaz.Extras.FragmentRolesMetas;
import com.zenvoro.focus.Interfaz.Extras.Login.OnboardingActivity;
import com.zenvoro.focus.Interfaz.Extras.SubscriptionsFragment;
import com.zenvoro.focus.Interfaz.Extras.Tutorial.IntroActivity;
import com.zenvoro.focus.Interfaz.Extras.Tutorial.WeeklyPlannerBuilderFragment;
import com.zenvoro.focus.Interfaz.Main.FragmentCalendarioViewPager;
import com.zenvoro.focus.Interfaz.Main.FragmentInicioViewPager;
import com.zenvoro.focus.Interfaz.Main.FragmentPerfil;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Services.Widget.Goals.GoalsWidgetProvider;
import com.zenvoro.focus.Services.Widget.Habits.HabitsWidgetProvider;
import com.zenvoro.focus.Services.Widget.Plans.PlansWidgetProvider;
import com.zenvoro.focus.Utils.DateUtil;
import com.zenvoro.focus.Utils.Layouts.CalendarPickerFragment;
import com.zenvoro.focus.Utils.Preferences.PreferencesUtil;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jakewharton.threetenabp.AndroidThreeTen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements the fragments' listener interfaces, with empty callbacks, so those fragments can
 * attach to this activity. It is also the purchase listener handed to the BillingClient.
 */
public class MainActivity extends AppCompatActivity implements
        FragmentRolesMetas.OnFragmentInteractionListener,
        CalendarPickerFragment.OnDateReceiveCallBack,
        FragmentHabitosAnalyzer.OnFragmentInteractionListener,
        FragmentTareasAnalyzer.OnFragmentInteractionListener,
        FragmentEditTareas.OnFragmentInteractionListener,
        FragmentEditHabitos.OnFragmentInteractionListener,
        FragmentCambiarContrasena.OnFragmentInteractionListener,
        FragmentaAyuda.OnFragmentInteractionListener,
        SubscriptionsFragment.OnFragmentInteractionListener,
        PurchasesUpdatedListener {

    // Init elementos DB
    private FirebaseAuth mAuth;
    /**
     * Used only by logout, so that signing out also ends the Google session and not just the
     * Firebase one.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Null until onCreate fetches the default instance; readHabitos and readRoles dereference it.
     */
    private FirebaseDatabase mDatabase = null;
    /**
     * Points at Habitos/<userId>; readHabitos sets it and its own callback reuses it for the
     * batched updateChildren write.
     */
    private DatabaseReference mHabitosDatabase;
    /**
     * Set only by readRoles; onDestroy uses it to detach rolesListener, and it stays null when no
     * user was signed in at onCreate.
     */
    private DatabaseReference mRolesDatabase;
    /**
     * Points at Posts/<userId>; readHabitos sets it, and postRequestDialog pushes new posts under
     * it.
     */
    private DatabaseReference mPostDatabase;
    /**
     * Kept in a field so that onDestroy can remove the same listener instance it added.
     */
    private ChildEventListener rolesListener;

    // Tags
    private static final String TAG_FRAGMENT_HOME = "fragment_inicio";
    /**
     * Each tag lets findFragmentByTag return an existing instance for that tab instead of building
     * a new one.
     */
    private static final String TAG_FRAGMENT_CALENDAR = "fragment_calendario";
    private static final String TAG_FRAGMENT_PROFILE = "fragment_perfil";

    // Billing Client
    private BillingClient mBillingClient;
    /**
     * Rebuilt with an empty string on every onStart that finds a signed-in user.
     */
    public PremiumObservable premiumObservable;
    public boolean isPremium = false;
    public String activeSku = "";
    /**
     * The last fragment committed by replaceFragment; it is compared so that reselecting the
     * visible tab does nothing.
     */
    private Fragment currentFragment;
    /**
     * Firebase uid, set in onCreate and again in onStart; it is the child key under Posts, Habitos
     * and Roles.
     */
    private String userId;

    // Databases
    public List<Roles> rolesList = new ArrayList<>();
    public List<Habitos> habitosList = new ArrayList<>();
    /**
     * Assigned in onCreate before the first replaceFragment; the navigation listener depends on
     * it.
     */
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Obetener base de datos
        if (mDatabase == null) mDatabase = FirebaseDatabase.getInstance();
        // Loads time zone data for the ThreeTen backport before any of its date-time classes are
        // used.
        AndroidThreeTen.init(this);

        //Get Firebase auth instance
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser mUser = mAuth.getCurrentUser();

        // Data loading needs the uid. Without a user these reads are skipped, and onStart then
        // sends the user to login.
        if (mUser != null) {
            userId = mUser.getUid();
            readHabitos();
            readRoles();
        }
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        // Asks for an ID token for the web client id in resources plus the email; here the client
        // is only used to sign out.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Barra de Navegación
        BottomNavigationView navigation = findViewById(R.id.navigation);
        // The listener field is initialised when the object is constructed, so it is already set
        // when onCreate runs.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Carga Inicio
        fragmentManager = getSupportFragmentManager();
        // Reuses a home fragment that the fragment manager already holds under its tag, or else
        // creates one. Because currentFragment is still null here, this first call always commits.
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_HOME);
        fragment = fragment != null ? fragment : FragmentInicioViewPager.newInstance();

        replaceFragment(fragment, TAG_FRAGMENT_HOME);
    }

    @Override
    protected void onDestroy() {
        // Detaches the roles listener so Firebase stops delivering children to this destroyed
        // activity. The listener exists only if readRoles ran.
        super.onDestroy();
        if (mRolesDatabase != null) {
            if (rolesListener != null) mRolesDatabase.removeEventListener(rolesListener);
        }
    }

    //Navigation
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = item -> {
        // Every branch looks up its tag, creates the fragment if it is absent, and hands it to
        // replaceFragment. An unknown id does nothing, but the listener still returns true, which
        // marks the item as selected.
        Fragment fragment;

        switch (item.getItemId()) {
            case R.id.navigation_Inicio:
                fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_HOME);
                fragment = fragment != null ? fragment : FragmentInicioViewPager.newInstance();
                replaceFragment(fragment, TAG_FRAGMENT_HOME);
                break;

            case R.id.navigation_Calendario:
                fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_CALENDAR);
                fragment = fragment != null ? fragment : FragmentCalendarioViewPager.newInstance();
                replaceFragment(fragment, TAG_FRAGMENT_CALENDAR);
                break;

            case R.id.navigation_Perfil:
                fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_PROFILE);
                fragment = fragment != null ? fragment : FragmentPerfil.newInstance();
                replaceFragment(fragment, TAG_FRAGMENT_PROFILE);
                break;
        }

        return true;
    };

    // Anade el fragmento a la MainActivity y actualiza el fragmento que se esta mostrando.
    private void replaceFragment(Fragment fragment, String tag) {
        // Fragment equality is identity, so passing the instance already on screen skips the
        // transaction entirely.
        if (!fragment.equals(currentFragment)) {

            // A hidden fragment is shown in the same transaction that places it, or it would be
            // inserted but stay invisible. commitNow applies it at once, without a back stack
            // entry, so currentFragment matches the screen.
            if (fragment.isHidden()) {
                fragmentManager.beginTransaction().show(fragment)
                        .replace(R.id.fragment_container, fragment, tag).commitNow();
            } else {
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, fragment, tag).commitNow();
            }
            currentFragment = fragment;

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not just the first. A signed-in user gets a fresh uid and
        // PremiumObservable, then the intro flag is checked; either redirect finishes this
        // activity.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            FirebaseApp.initializeApp(this);
            userId = currentUser.getUid();

            this.premiumObservable = new PremiumObservable("");
            boolean tutorialLaunched = checkHasTutorialLaunched();
            if (!tutorialLaunched) sendToTutorial();


        } else {
            sendToLogin();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu state comes from stored preferences and is set only when the menu is built.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        PreferencesUtil preferencesUtil = new PreferencesUtil(this);
        String premiumState = preferencesUtil.getPremiumState();

        // Any stored premium SKU, whatever its value, turns the subscription item into "manage"
        // and moves it to the overflow menu.
        if (premiumState != null) {
            MenuItem item = menu.findItem(R.id.item_suscripcion);
            item.setTitle(R.string.manage_suscription);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        String vote = preferencesUtil.getFirstVote();
        // The vote item is retitled and made visible only while no first vote has been stored.
        if (vote == null) {
            MenuItem item = menu.findItem(R.id.item_vote);
            item.setTitle(R.string.vote_functions);
            item.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout and tutorial leave this activity. The other four items replace the container with
        // a new fragment and add it to the back stack, so Back returns to the tab fragment; these
        // use commit, which runs later, unlike commitNow.
        switch (item.getItemId()) {
            case R.id.action_logout:
                logout();
                return true;
            case R.id.item_tutorial:
                sendToTutorial();
                return true;
            case R.id.item_configuracion:
                FragmentOpciones fragmentOpciones = new FragmentOpciones();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragmentOpciones).addToBackStack(null).commit();
                return true;
            case R.id.item_planWeek:
                WeeklyPlannerBuilderFragment weeklyPlannerBuilderFragment = new WeeklyPlannerBuilderFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, weeklyPlannerBuilderFragment).addToBackStack(null).commit();
                return true;
            case R.id.item_suscripcion:
                SubscriptionsFragment subscriptionsFragment = new SubscriptionsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, subscriptionsFragment).addToBackStack(null).commit();
                return true;
            case R.id.item_vote:
                VoteFragment voteFragment = new VoteFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, voteFragment).addToBackStack(null).commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void logout() {
        // Firebase sign-out happens at once. The Google sign-out task has an empty completion
        // handler, and sendToLogin runs without waiting for it.
        mAuth.signOut();
        mGoogleSignInClient.signOut().addOnCompleteListener(this, task -> {

        });
        sendToLogin();
    }

    private void sendToLogin() {
        // Vamos al login
        Intent loginIntent = new Intent(MainActivity.this, OnboardingActivity.class);
        startActivity(loginIntent);
        finish();
    }

    private void sendToTutorial() {
        // Vamos a la introducción
        Intent intent_to_Tutorial = new Intent(this, IntroActivity.class);
        startActivity(intent_to_Tutorial);
        finish();
    }

    private boolean checkHasTutorialLaunched() {
        // Reads a boolean from a private preferences file and key, both named by string resources.
        // The default is false, so a missing flag counts as not launched and leads to the
        // tutorial.
        Context applicationContext = getApplicationContext();
        SharedPreferences preferencesShared = applicationContext.getSharedPreferences(getString(R.string.IntroPreference), Context.MODE_PRIVATE);
        return preferencesShared.getBoolean(getString(R.string.IntroOpened), false);
    }

    /**
     * Empty; it exists only to satisfy the fragment listener interfaces.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Empty; the calendar picker's date callback is accepted and ignored.
     */
    @Override
    public void onDateReceive(int year, int month, int day) {
    }

    // INICIO SUSCRIPCIONES PREMIUM
    private void startBillingConnection() {
        // A new client is built on each call, and since onResume calls this, one is built per
        // resume. It reports purchases to onPurchasesUpdated and allows pending purchases.
        mBillingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // This local variable refers to the same object as the field.
        BillingClient mBillingClient = this.mBillingClient;
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Purchases are queried only once setup reports OK. Other results, and later
                // disconnects, are ignored with no retry.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Reads the habits once and aligns each habit's daily checks with today, then writes every
     * changed map in one multi-path update.
     */
    public void readHabitos() {
        habitosList.clear();
        mPostDatabase = mDatabase.getReference("Posts").child(userId);
        mHabitosDatabase = mDatabase.getReference("Habitos").child(userId);
        mHabitosDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Keys are "<habitId>/checks", so updateChildren replaces only the checks child of
                // each listed habit.
                Map<String, Object> habitUpdateList = new HashMap<>();

                Habitos tempHabito;
                DateUtil dateUtil = new DateUtil();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // Obtiene el value
                    tempHabito = ds.getValue(Habitos.class);

                    if (tempHabito != null) {

                        // MAP checks
                        Map<String, Boolean> checks = tempHabito.getChecks();
                        // A habit with no checks has no last day to extend from, so it is skipped.
                        if (checks == null || checks.isEmpty()) continue;
                        // TreeMap sorts the keys as strings. The keys this method writes are
                        // getTimeInMillis() strings, and strings with equal digit counts sort in
                        // numeric order, so the last entry is the latest day.
                        TreeMap<String, Boolean> tree = new TreeMap<>(checks);

                        //Nueva lista de Checks
                        List<Map.Entry<String, Boolean>> checkslist = new ArrayList<>(tree.entrySet());

                        // Último día de los checks
                        Map.Entry<String, Boolean> lastCheck = checkslist.get(checkslist.size() - 1);
                        // The latest key is turned back into a Date and compared with today in
                        // whole days.
                        String lastDayInChecks = lastCheck.getKey();
                        Date lastDay = dateUtil.convertMillisToDate(lastDayInChecks);

                        // Diferencia entre lastcheck y hoy
                        Date today = dateUtil.getToday();
                        int difference = dateUtil.daysBetween(lastDay, today);

                        // Ningun cambio en la Fecha
                        if (difference == 0) {
                            // Already up to date: nothing is added or removed, and the habit is
                            // left out of the update.
                            Log.d("Up to date", difference + " difference on Habit.");
                            continue;
                        }
                        // Instancia del ultimo dia de los checks
                        Calendar tempdate = Calendar.getInstance();
                        // Moves to midnight of the last checked day; the add of 0 days changes
                        // nothing. Keys are only added or removed at these midnight values.
                        tempdate.setTime(lastDay);
                        // Inicio del ultimo día
                        tempdate.add(Calendar.DATE, 0);
                        tempdate.set(Calendar.HOUR_OF_DAY, 0);
                        tempdate.set(Calendar.MINUTE, 0);
                        tempdate.set(Calendar.SECOND, 0);
                        tempdate.set(Calendar.MILLISECOND, 0);

                        // Ahead
                        if (difference > 0) {
                            // day add
                            // put Key with date + false -> restart
                            for (int i = 0; i < difference; i++) {
                                // Fills each missing day with false. Example: last key Monday
                                // midnight, today Thursday, difference 3, so false keys are added
                                // for Tuesday, Wednesday and Thursday midnights.
                                tempdate.add(Calendar.DATE, 1);
                                checks.put(tempdate.getTimeInMillis() + "", false);
                            }
                            // Back
                        } else {
                            // remove all days after today
                            int pastdays = Math.abs(difference);
                            // Elimina el último día de los Checks
                            checks.remove(tempdate.getTimeInMillis() + "");
                            // A negative difference means the last key is after today. Example:
                            // difference -2 removes the last day's key and the keys for the two
                            // midnights before it, three keys in all.
                            for (int i = 0; i < pastdays; i++) {
                                tempdate.add(Calendar.DATE, -1);
                                checks.remove(tempdate.getTimeInMillis() + "");
                            }
                        }
                        // Habits without an id are adjusted in memory but not written.
                        if (tempHabito.getHabitosId() != null)
                            habitUpdateList.put(tempHabito.getHabitosId() + "/checks", checks);

                    }
                }
                //Si hay habitos para actualizar
                if (!habitUpdateList.isEmpty()) {
                    // One updateChildren call writes all changed habits together; it is skipped
                    // when nothing changed.
                    mHabitosDatabase.updateChildren(habitUpdateList);
                    habitUpdateList.clear();
                }
            }

            // On failure nothing is written, and the checks stay as stored.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    public void readRoles() {
        // keepSynced keeps the local cache of this node up to date even when nothing else is
        // listening to it.
        mRolesDatabase = mDatabase.getReference("Roles").child(userId);
        mRolesDatabase.keepSynced(true);
        // Cleared before attaching, because onChildAdded fires once for every existing child and
        // then once for each new one.
        rolesList.clear();

        rolesListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                // Appended in the order children arrive.
                Roles tempRol = dataSnapshot.getValue(Roles.class);
                rolesList.add(tempRol);

                // The home tag is only ever given to FragmentInicioViewPager, so the cast matches
                // how replaceFragment is called. Only additions trigger a refresh; changes and
                // removals update the list silently.
                Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_HOME);
                if (fragment != null) {
                    ((FragmentInicioViewPager) fragment).getRoles();
                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
                // Swaps in the new value for every entry whose rolesId matches.
                Roles tempRol = dataSnapshot.getValue(Roles.class);
                for (int i = 0; i < rolesList.size(); i++)
                    if (rolesList.get(i).getRolesId().equals(tempRol.getRolesId())) rolesList.set(i, tempRol);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // Deletes entries whose rolesId matches the removed child.
                Roles tempRol = dataSnapshot.getValue(Roles.class);
                for (int i = 0; i < rolesList.size(); i++)
                    if (rolesList.get(i).getRolesId().equals(tempRol.getRolesId())) rolesList.remove(i);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        mRolesDatabase.addChildEventListener(rolesListener);
    }

    // Grants premium
    private void grantPremiumToUser(String sku) {
        // Stores the SKU as the premium state that onCreateOptionsMenu reads; isPremium and
        // activeSku are not touched.
        PreferencesUtil av = new PreferencesUtil(this);
        av.setPremiumState(sku);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnecting on every resume means subscriptions are re-queried each time the activity
        // comes back to the foreground.
        startBillingConnection();
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> purchases) {
        // For each purchase in the list, whatever its state, this calls handlePurchase, enables
        // the three widget providers without killing the app, and shows the welcome toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);

                PackageManager pm = getPackageManager();

                // Habits widget provider component.
                ComponentName componentHabitosName = new ComponentName(MainActivity.this, HabitsWidgetProvider.class);
                pm.setComponentEnabledSetting(componentHabitosName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                // Plans widget provider component.
                ComponentName componentTareasName = new ComponentName(MainActivity.this, PlansWidgetProvider.class);
                pm.setComponentEnabledSetting(componentTareasName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                // Goals widget provider component.
                ComponentName componentMetasName = new ComponentName(MainActivity.this, GoalsWidgetProvider.class);
                pm.setComponentEnabledSetting(componentMetasName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                Toast.makeText(MainActivity.this, R.string.subscription_welcome, Toast.LENGTH_LONG).show();
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A user cancellation gets a toast; any other non-OK code is only logged.
            Log.d("OrdenCancelada", billingResult.getResponseCode() + "");
            Toast.makeText(MainActivity.this, R.string.transaccion_cancelada, Toast.LENGTH_LONG).show();
        } else {
            Log.d("BillingFlowError", billingResult.getResponseCode() + "");
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Only a PURCHASED purchase grants premium and is acknowledged. PENDING only shows a
        // toast, and other states do nothing.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            grantPremiumToUser(purchase.getSku());
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The acknowledgement result is only logged, never retried.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult ->
                        Log.d("Purchase Ack", billingResult.getResponseCode() + " - " + billingResult.getDebugMessage()));

            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Toast.makeText(MainActivity.this, "¡Tienes una suscripción pendiente!", Toast.LENGTH_LONG).show();
        }
    }

    public void queryPurchases() {
        // "subs" is the subscription product type. The query returns at once from the client's
        // cache instead of using a callback.
        Purchase.PurchasesResult queryPurchase = mBillingClient.queryPurchases("subs");
        List<Purchase> queryPurchases = queryPurchase.getPurchasesList();
        // Every returned subscription goes through handlePurchase, which re-records the SKU and
        // acknowledges it if needed; widgets are not enabled on this path. A null or empty list
        // changes nothing and does not clear the stored premium state.
        if (queryPurchases != null && !queryPurchases.isEmpty()) {
            for (Purchase p : queryPurchases) {
                handlePurchase(p);
            }

        }
    }

    private void postRequestDialog(int rachaActual, Habitos tempHabito) {

        // Passing a null root inflates the layout without attaching it; the dialog hosts it
        // through setView.
        View customLayout = LayoutInflater.from(MainActivity.this).inflate(R.layout.post_request, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle(R.string.logro_completado);
        TextView postdescription = customLayout.findViewById(R.id.post_description);
        EditText contenido = customLayout.findViewById(R.id.postContent);
        // The description and the post title are both formatted from the streak count, as a
        // string, and the habit name.
        String descripcion = getResources().getString(R.string.post_description, rachaActual + "", tempHabito.getNombre());
        String titulo_formated = getResources().getString(R.string.habit_post_title, rachaActual + "", tempHabito.getNombre());

        postdescription.setText(descripcion);
        builder.setView(customLayout);
        builder.setCancelable(true)
                .setPositiveButton(R.string.publicar, (dialog, which) -> {

                    // push creates a new unique key under Posts/<userId>, which is used as both
                    // the post id and its child key.
                    String key = mPostDatabase.push().getKey();
                    Long time = System.currentTimeMillis();
                    String csDescripcion = contenido.getText() + "";
                    // Maps the streak to a flame level stored with the post.
                    int flame = rachaActualToNivel(rachaActual);

                    Post tempPost = new Post(key, titulo_formated, csDescripcion, time, flame, 0);

                    mPostDatabase.child(key).setValue(tempPost);
                })
                .setNegativeButton(R.string.cancelar, (dialog, which) -> dialog.cancel());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Only exact milestone streaks score: 7 gives 1, 14 gives 2, 30 gives 3 and 66 gives 4. Any
     * other count, such as 10 or 31, gives 0, because these are not ranges.
     */
    private int rachaActualToNivel(int rachaActual) {
        switch (rachaActual) {
            case 7:
                return 1;
            case 14:
                return 2;
            case 30:
                return 3;
            case 66:
                return 4;
            default:
                return 0;
        }
    }

}
