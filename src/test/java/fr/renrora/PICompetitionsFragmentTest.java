/*
 * Walks from the menu's country dialog to a country's league list and on to one league's
 * standings. It also checks that the error dialog appears when a league or the list cannot be
 * fetched. leaguesOf does the shared first steps and returns the league list once it is visible.
 */
package fr.renrora;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.renrora.fragments.PICompetitionsFragment;
import fr.renrora.fragments.PILigueFragment;
import fr.renrora.stubs.PIFluxServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PICompetitionsFragmentTest extends PIScreens {

    @Test
    public void countryListsItsLeaguesAndALeagueItsStandings() {
        LinearLayout leagues = leaguesOf(1);
        // The list's texts must be exactly two league names, in this order.
        assertEquals(Arrays.asList("Premier League", "Championship"), texts(leagues));

        // Tapping a league opens a screen titled with its name. The standings stay hidden until
        // their fetch succeeds, so the wait is on their visibility.
        leagues.getChildAt(0).performClick();
        PILigueFragment ligue = screen(PILigueFragment.class);
        assertEquals("Premier League", ((TextView) view(ligue, R.id.titreTextView)).getText().toString());
        LinearLayout standings = view(ligue, R.id.classementLayout);
        waitFor(() -> standings.getVisibility() == View.VISIBLE);
        // Each standing reads as rank, a dot, the team, a dash and the points followed by 'pts'.
        assertEquals(Arrays.asList("1. Liverpool - 40 pts", "2. Arsenal - 37 pts", "3. Chelsea - 32 pts"), texts(standings));
    }

    @Test
    public void leagueWithoutStandingsShowsTheErrorDialog() {
        // Child 2 of country 1 opens a league whose standings cannot be fetched, so its screen
        // must raise the error dialog.
        leaguesOf(1).getChildAt(2).performClick();
        screen(PILigueFragment.class);
        assertErrorDialog();
    }

    @Test
    public void leaguesThatCannotBeFetchedShowTheErrorDialog() {
        PIFluxServer.stop();
        menu(R.id.menuCompetitionsTextView);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        PICompetitionsFragment compet = screen(PICompetitionsFragment.class);
        assertErrorDialog();
        // After the failure the progress bar must be gone rather than left behind the dialog.
        assertEquals(View.GONE, view(compet, R.id.waitProgressBar).getVisibility());
    }

    /** Chooses the country at that place in the menu's dialog and waits for its leagues. */
    private LinearLayout leaguesOf(int pays) {
        menu(R.id.menuCompetitionsTextView);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pays);
        PICompetitionsFragment compet = screen(PICompetitionsFragment.class);
        // The title must be the name at the same index of pays_noms, so the dialog's order and
        // that array must agree.
        assertEquals(activity.getResources().getStringArray(R.array.pays_noms)[pays], ((TextView) view(compet, R.id.titreTextView)).getText().toString());
        LinearLayout leagues = view(compet, R.id.competLayout);
        waitFor(() -> leagues.getVisibility() == View.VISIBLE);
        return leagues;
    }
}
