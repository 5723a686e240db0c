/*
 * Runs the voting job on a user signed up past the tutorial. It opens the vote screen from the
 * toolbar menu, picks the second option, then checks the screen, the toast, the vote kept in
 * preferences and under Votes/<uid>, and the menu entry.
 */
package com.zenvoro.focus.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.focus.FocusTestBase;
import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;
import com.zenvoro.focus.Utils.Preferences.PreferencesUtil;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VoteJobTest extends FocusTestBase {

    @Test
    public void voteIsStoredTheListGivesWayToItsNoteAndTheMenuStopsOfferingIt() throws Exception {
        MainActivity main = (MainActivity) signUpPastTutorial();
        Menu menu = ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.item_vote).isVisible());
        main.onOptionsItemSelected(menu.findItem(R.id.item_vote));
        idle();

        RecyclerView list = main.findViewById(R.id.voteList);
        // Child 1 is the second row laid out; the next line pins it to the coaching option by its
        // text, so a reordered list fails there rather than voting for another option.
        View coach = list.getChildAt(1);
        assertEquals("Sesiones con Entrenadores de Enfoque", ((TextView) coach.findViewById(R.id.content)).getText().toString());
        coach.performClick();
        idle();

        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.voteLayoutNote).getVisibility());
        assertEquals(main.getString(R.string.vote_registered), ShadowToast.getTextOfLatestToast());
        // The stored vote is the key Coach, not the shown label, both locally and in the database.
        assertEquals("Coach", new PreferencesUtil(main).getFirstVote());
        assertEquals("Coach", snapshot("Votes/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).getValue(String.class));

        // Rebuilding the menu makes it read the stored vote again, which is why the toolbar's menu
        // is looked up anew below.
        main.invalidateOptionsMenu();
        idle();
        assertFalse(((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.item_vote).isVisible());
    }
}
