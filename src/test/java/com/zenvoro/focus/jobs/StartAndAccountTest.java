/*
 * Covers the account flows: launching signed out, registering, signing in, logging out, and using
 * the home screen after the session ends. Activities are followed one launch at a time with start
 * and startNext from FocusTestBase. The register and login helpers fill their form and click its
 * button. Results are read from FirebaseAuth, from the database through snapshot, and from the
 * latest toast. Several tests first create the account with signUp or signUpPastTutorial within
 * the same test.
 */
package com.zenvoro.focus.jobs;

import static com.zenvoro.focus.jobs.CalendarJobTest.navigate;
import static com.zenvoro.focus.jobs.HomeDialogsTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.zenvoro.focus.Elementos.Perfil;
import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.Interfaz.Extras.Login.LoginActivity;
import com.zenvoro.focus.Interfaz.Extras.Login.OnboardingActivity;
import com.zenvoro.focus.Interfaz.Extras.Login.RegisterActivity;
import com.zenvoro.focus.Interfaz.Extras.SplashActivity;
import com.zenvoro.focus.Interfaz.Extras.Tutorial.IntroActivity;
import com.zenvoro.focus.Interfaz.Main.FragmentInicioViewPager;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4 of issue 10: launch signed out, sign up, sign in, log out. */
public class StartAndAccountTest extends FocusTestBase {

    @Test
    public void launchSignedOutShowsOnboardingWithFivePages() throws Exception {
        // With no user signed in, the splash leads to MainActivity, which forwards to onboarding;
        // each startNext follows one launched activity.
        Activity splash = start(SplashActivity.class, new Intent());
        Activity main = startNext(splash);
        assertTrue(main instanceof MainActivity);
        Activity onboarding = startNext(main);
        assertTrue(onboarding instanceof OnboardingActivity);
        ViewPager pager = onboarding.findViewById(R.id.onboarding_screen_viewpager);
        // Five onboarding pages; the pager's first child is taken as page 0 and must carry the
        // mission title.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(context.getString(R.string.mision_vida),
                ((TextView) pager.getChildAt(0).findViewById(R.id.intro_title)).getText().toString());

        // The sign-up button must start RegisterActivity, matched by the class name of the started
        // component.
        onboarding.findViewById(R.id.onboarding_signup).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        // A fresh onboarding is started for the sign-in button, so this check does not depend on
        // the first instance's state after its click.
        onboarding = start(OnboardingActivity.class, new Intent());
        onboarding.findViewById(R.id.onboarding_signin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpStoresProfileAndOpensTutorial() throws Exception {
        // Registering lands in MainActivity, stores a profile under the profile path plus the new
        // uid with the typed user name, and then goes on to the tutorial.
        Activity main = signUp("Ana", "ana@example.com", "secreto1");
        assertTrue(main instanceof MainActivity);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Ana", snapshot(context.getString(R.string.perfilDBPath) + "/" + uid).getValue(Perfil.class).getUsuario());
        assertTrue(startNext(main) instanceof IntroActivity);
    }

    @Test
    public void signUpRefusesEmptyFieldAndUsedEmail() throws Exception {
        // An empty email field is refused with the incomplete-fields toast, and the register
        // screen stays open.
        Activity register = register("Ana", "", "secreto1");
        assertEquals(context.getString(R.string.campos_incompletos), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());

        // After one successful registration and a sign-out, reusing the same email must fail with
        // the registration error and leave no one signed in.
        signUp("Ana", "ana@example.com", "secreto1");
        FirebaseAuth.getInstance().signOut();
        register = register("Otra", "ana@example.com", "otraclave");
        assertEquals(context.getString(R.string.registro_error), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signInOpensMainAndWrongPasswordIsRefused() throws Exception {
        signUpPastTutorial();
        FirebaseAuth.getInstance().signOut();

        // A wrong password gives the login error and keeps the login screen. The right one
        // finishes it and opens a MainActivity that stays open.
        Activity login = login("ana@example.com", "equivocada");
        assertEquals(context.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        login = login("ana@example.com", "secreto1");
        Activity main = startNext(login);
        assertTrue(main instanceof MainActivity);
        assertTrue(login.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void logOutFromMenuReturnsToOnboarding() throws Exception {
        Activity main = signUpPastTutorial();
        assertFalse(main.isFinishing());
        // Uses the item from the toolbar's inflated menu, so the logout entry must really be in
        // that menu.
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.action_logout));
        assertTrue(startNext(main) instanceof OnboardingActivity);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Even a MainActivity started fresh after logout must forward to onboarding, since no user
        // remains.
        assertTrue(startNext(start(MainActivity.class, new Intent())) instanceof OnboardingActivity);
    }

    @Test
    public void screensOpenedAfterTheSessionEndedElsewhereDoNotCrash() throws Exception {
        signUpPastTutorial();
        // A second MainActivity built with its own controller lets the test drive its lifecycle
        // down to destroy at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        // The session ends while the home screen is open, as when the account is disabled on the server.
        FirebaseAuth.getInstance().signOut();
        // Switching tabs and bottom navigation with no user signed in must not throw, and the home
        // view pager fragment must end up shown.
        openTab(main, 3);
        navigate(main, R.id.navigation_Perfil);
        navigate(main, R.id.navigation_Inicio);
        openTab(main, 1);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentInicioViewPager);
        // Running pause, stop and destroy makes the teardown code run with no user signed in as
        // well.
        controller.pause().stop().destroy();
    }

    /**
     * Fills user, email and password, clicks create and idles. The activity is returned even when
     * the form is refused, so callers can check isFinishing and the toast.
     */
    private static Activity register(String user, String email, String password) {
        Activity register = start(RegisterActivity.class, new Intent());
        ((EditText) register.findViewById(R.id.registroUsuarioET)).setText(user);
        ((EditText) register.findViewById(R.id.registroEmailET)).setText(email);
        ((EditText) register.findViewById(R.id.registroPasswordET)).setText(password);
        register.findViewById(R.id.registroCrearBtn).performClick();
        idle();
        return register;
    }

    /**
     * Same pattern for login: fills email and password, clicks the enter button, idles and returns
     * the activity whatever the outcome.
     */
    private static Activity login(String email, String password) {
        Activity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.loginEmailET)).setText(email);
        ((EditText) login.findViewById(R.id.loginPasswordET)).setText(password);
        login.findViewById(R.id.loginEntrarBtn).performClick();
        idle();
        return login;
    }
}
