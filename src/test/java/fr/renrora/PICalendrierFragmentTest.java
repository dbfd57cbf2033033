/*
 * Checks the TV schedule screen against PIFluxServer by reading its rows back as the flat list of
 * TextView texts under resultatsContentLayout and comparing positions in that list. The open
 * helper must run before filter, since it sets calendrier and rows.
 */
package fr.renrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import fr.renrora.fragments.PICalendrierFragment;
import fr.renrora.fragments.PIVideosFragment;
import fr.renrora.stubs.PIFluxServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PICalendrierFragmentTest extends PIScreens {

    private PICalendrierFragment calendrier;
    private LinearLayout rows;

    @Test
    public void showsLiveProgrammesThenReplays() {
        List<String> shown = open();
        // The index of the 'Rediffusions' header splits the list. Live titles must lie between 'En
        // direct' at index 0 and that header, and replay titles must come after it.
        int rediffusions = shown.indexOf("Rediffusions");
        assertEquals("En direct", shown.get(0));
        for (String direct : Arrays.asList("Lens - Lyon", "Arsenal - Chelsea", "Leeds - Stoke", "Paris - Marseille"))
            assertTrue(direct, shown.indexOf(direct) > 0 && shown.indexOf(direct) < rediffusions);
        for (String rediffusion : Arrays.asList("Troyes - Caen", "Liverpool - Everton", "France - Irlande"))
            assertTrue(rediffusion, shown.indexOf(rediffusion) > rediffusions);

        // Each programme shows four texts before its title: day and time, channel, type and
        // competition. subList(paris - 4, paris) reads those four for one live programme.
        int paris = shown.indexOf("Paris - Marseille");
        assertEquals(Arrays.asList("Aujourd'hui à 21:00", "Sport 2", "Direct", "Ligue 1"), shown.subList(paris - 4, paris));
    }

    @Test
    public void filtersKeepTheProgrammesOfTheirWindow() {
        open();
        // Item 0 keeps two titles and drops two other live ones. It is then chosen again and one
        // title counted, so a reload must not list a programme twice.
        List<String> maintenant = filter(0);
        assertTrue(maintenant.containsAll(Arrays.asList("Lens - Lyon", "Troyes - Caen")));
        assertFalse(maintenant.contains("Arsenal - Chelsea"));
        assertFalse(maintenant.contains("Leeds - Stoke"));
        assertEquals(1, Collections.frequency(filter(0), "Lens - Lyon"));

        // Item 1 keeps one live title and drops two replays.
        List<String> soir = filter(1);
        assertTrue(soir.contains("Paris - Marseille"));
        assertFalse(soir.contains("Liverpool - Everton"));
        assertFalse(soir.contains("France - Irlande"));

        // Item 2 must bring back all seven titles, live and replays alike.
        assertTrue(filter(2).containsAll(Arrays.asList("Lens - Lyon", "Arsenal - Chelsea", "Leeds - Stoke", "Paris - Marseille",
                "Troyes - Caen", "Liverpool - Everton", "France - Irlande")));
    }

    @Test
    public void scheduleThatCannotBeFetchedShowsTheErrorDialog() {
        PIFluxServer.stop();
        menu(R.id.menuProgrammeTextView);
        screen(PICalendrierFragment.class);
        assertErrorDialog();
    }

    @Test
    public void filterChosenWhileTheScheduleLoadsShowsEachProgrammeOnce() {
        // Fetches are held so the filter is chosen before the schedule arrives. Both waiting
        // fetches are then run, and the programme must still appear once, not once per fetch.
        List<Runnable> held = holdFetches();
        menu(R.id.menuProgrammeTextView);
        calendrier = screen(PICalendrierFragment.class);
        rows = view(calendrier, R.id.resultatsContentLayout);
        view(calendrier, R.id.filtreImageView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        held.get(0).run();
        held.get(1).run();
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals(1, Collections.frequency(texts(rows), "Lens - Lyon"));
    }

    @Test
    public void scheduleFetchFailingAfterTheScreenWasLeftShowsTheErrorDialog() {
        // The failing fetch completes only after another screen replaced the schedule; the error
        // dialog must still appear.
        PIFluxServer.stop();
        List<Runnable> held = holdFetches();
        menu(R.id.menuProgrammeTextView);
        screen(PICalendrierFragment.class);
        menu(R.id.menuVideosTextView);
        screen(PIVideosFragment.class);
        held.get(0).run();
        assertErrorDialog();
    }

    private List<String> open() {
        // Opens the schedule from the menu and waits for its first rows, leaving calendrier and
        // rows set for filter.
        menu(R.id.menuProgrammeTextView);
        calendrier = screen(PICalendrierFragment.class);
        rows = view(calendrier, R.id.resultatsContentLayout);
        waitFor(() -> rows.getChildCount() > 0);
        return texts(rows);
    }

    /** Chooses the filter dialog's item and waits for the list it reloads. */
    private List<String> filter(int item) {
        // Rows are cleared first so the wait below is met only by the reloaded rows, not by those
        // already shown.
        rows.removeAllViews();
        view(calendrier, R.id.filtreImageView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        waitFor(() -> rows.getChildCount() > 0);
        return texts(rows);
    }
}
