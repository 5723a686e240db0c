package com.zenvoro.focus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the job tests share: a fresh in-memory database and account store for each test, and the
 * host's part of starting activities as the system does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FocusTestBase {

    protected Context context;

    @Before
    public void resetStandIns() {
        FirebaseDatabase.clearForTests();
        FirebaseAuth.clearForTests();
        context = RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the database holds at path ("a/b/c"), read once as the app reads it. */
    protected static DataSnapshot snapshot(String path) {
        DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return read[0];
    }

    /** Starts an activity as the system does: one that finishes while starting is never resumed. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create().start();
        if (!controller.get().isFinishing()) {
            controller.postCreate(null).resume().visible();
        }
        idle();
        return controller.get();
    }

    /** Starts the activity that the given one asked the system to start. */
    protected static Activity startNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return start(type, intent);
    }

    /** Signs a new user up through the app's own sign-up screen; returns the activity it opens. */
    protected static Activity signUp(String user, String email, String password) throws ClassNotFoundException {
        Activity register = start(com.zenvoro.focus.Interfaz.Extras.Login.RegisterActivity.class, new Intent());
        ((EditText) register.findViewById(R.id.registroUsuarioET)).setText(user);
        ((EditText) register.findViewById(R.id.registroEmailET)).setText(email);
        ((EditText) register.findViewById(R.id.registroPasswordET)).setText(password);
        ((Button) register.findViewById(R.id.registroCrearBtn)).performClick();
        idle();
        return startNext(register);
    }

    /** Signs a user up and marks the tutorial as seen, as its "start now" button does. */
    protected Activity signUpPastTutorial() throws ClassNotFoundException {
        context.getSharedPreferences(context.getString(R.string.IntroPreference), Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.IntroOpened), true).apply();
        return signUp("Ana", "ana@example.com", "secreto1");
    }
}
