/*
 * Starts from the news feed that PIScreens opens and taps each drawer entry in turn, checking
 * which fragment becomes the shown screen. The competitions entry goes through the country dialog
 * first, and its item 0 must resolve to the country named France.
 */
package fr.renrora;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import fr.renrora.fragments.PIActualitesFragment;
import fr.renrora.fragments.PICalendrierFragment;
import fr.renrora.fragments.PICompetitionsFragment;
import fr.renrora.fragments.PISiteFavorisFragment;
import fr.renrora.fragments.PIVideosFragment;
import fr.renrora.models.PIArticle;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PIMainActivityTest extends PIScreens {

    @Test
    public void opensOnTheNewsFeedAndItsMenuOpensEachScreen() {
        // The home feed opens on one page of ten articles, with the first title matching the
        // feed's first item.
        assertEquals(10, home.getAdapter().getCount());
        assertEquals("Le derby se joue à guichets fermés", ((PIArticle) home.getAdapter().getItem(0)).getTitre());

        menu(R.id.menuVideosTextView);
        screen(PIVideosFragment.class);
        menu(R.id.menuSitesTextView);
        screen(PISiteFavorisFragment.class);
        menu(R.id.menuProgrammeTextView);
        screen(PICalendrierFragment.class);
        menu(R.id.menuCompetitionsTextView);
        // Item 0 of the country dialog must become the screen's pays, with the display name
        // checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("France", screen(PICompetitionsFragment.class).pays.getNom());
        menu(R.id.menuActualitesTextView);
        screen(PIActualitesFragment.class);
    }
}
