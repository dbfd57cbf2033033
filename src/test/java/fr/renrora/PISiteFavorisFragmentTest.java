/*
 * Checks the favourite sites screen opened from the side menu: tapping a site opens that site's
 * feed with a back control, both the menu icon and the system back return to the sites list, and a
 * failing server leaves the list hidden behind the error dialog.
 */
package fr.renrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import fr.renrora.fragments.PIActualitesFragment;
import fr.renrora.fragments.PISiteFavorisFragment;
import fr.renrora.models.PISite;
import fr.renrora.stubs.PIFluxServer;

import java.util.Arrays;

import org.junit.Test;

public class PISiteFavorisFragmentTest extends PIScreens {

    @Test
    public void listsTheSitesAndOpensTheTappedSiteFeedWithABackButton() {
        menu(R.id.menuSitesTextView);
        ListView sites = list(screen(PISiteFavorisFragment.class), R.id.sitesListView);
        assertEquals(3, sites.getAdapter().getCount());
        assertEquals("Foot Hebdo", ((PISite) sites.getAdapter().getItem(1)).getNom());

        // Position 1 is the site checked above as Foot Hebdo, so the feed that opens must list its
        // items 102, 105 and 111.
        sites.performItemClick(null, 1, 1);
        PIActualitesFragment feed = screen(PIActualitesFragment.class);
        assertTrue(feed.showBack);
        assertEquals(Arrays.asList("102", "105", "111"), PIActualitesFragmentTest.ids(list(feed, R.id.actualitesListView)));
        view(feed, R.id.menuImageView).performClick();

        sites = list(screen(PISiteFavorisFragment.class), R.id.sitesListView);
        sites.performItemClick(null, 2, 2);
        screen(PIActualitesFragment.class);
        // The second site's feed is left with the system back rather than the menu icon, so both
        // ways must lead back to the sites list.
        activity.getOnBackPressedDispatcher().onBackPressed();
        screen(PISiteFavorisFragment.class);
    }

    @Test
    public void sitesThatCannotBeFetchedShowTheErrorDialog() {
        // With PIFluxServer stopped, the sites request fails.
        PIFluxServer.stop();
        menu(R.id.menuSitesTextView);
        PISiteFavorisFragment sites = screen(PISiteFavorisFragment.class);
        assertErrorDialog();
        assertEquals(View.GONE, view(sites, R.id.sitesListView).getVisibility());
    }
}
