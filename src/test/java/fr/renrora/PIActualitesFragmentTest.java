/*
 * Drives the news feed and its article screen against PIFluxServer through the PIScreens helpers.
 * It checks what an article shows, stepping between articles and out to the browser, paging and
 * refreshing the feed, and how failed fetches reach the user. Feed contents are compared as lists
 * of article ids, built by the two ids helpers from the adapter or from a numeric range.
 */
package fr.renrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.renrora.activities.PIBrowserActivity;
import fr.renrora.fragments.PIActualiteFragment;
import fr.renrora.fragments.PIActualitesFragment;
import fr.renrora.models.PIArticle;
import fr.renrora.stubs.PIFluxServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class PIActualitesFragmentTest extends PIScreens {

    @Test
    public void articleShowsItsDetailStepsThroughTheFeedAndOpensItsLinkInTheBrowser() {
        // Position 1 is the second row, and its detail loads with a base URL ending in 102, so the
        // feed lists ids from 101 upward in order.
        home.performItemClick(null, 1, 1);
        PIActualiteFragment article = screen(PIActualiteFragment.class);
        WebView content = view(article, R.id.contentWebView);
        // The detail arrives from a background fetch, so nothing is asserted until the WebView has
        // received its HTML.
        waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(content).getLastLoadDataWithBaseURL();
        assertEquals("https://example.org/a/102", loaded.baseUrl);
        assertTrue(loaded.data.contains("<p>Mercato : un attaquant signe pour quatre ans.</p>"));
        // The title line joins the title and the date, the date rendered as day/month/year and
        // hour:minute after 'Le' and 'à'.
        assertEquals("Mercato : un attaquant signe pour quatre ans - Le 15/12/2026 à 09:00", ((TextView) view(article, R.id.actuTitreTextView)).getText().toString());
        assertEquals("Foot Hebdo", ((TextView) view(article, R.id.fournisseurTextView)).getText().toString());

        // Down moves from 102 to 103; the wait is on the base URL because the new detail loads
        // asynchronously.
        view(article, R.id.downImageView).performClick();
        waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL().baseUrl.equals("https://example.org/a/103"));
        // Two ups go 103, then 102, then 101; only the final load is awaited.
        view(article, R.id.upImageView).performClick();
        view(article, R.id.upImageView).performClick();
        waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL().baseUrl.equals("https://example.org/a/101"));
        // At the first article, up leaves indexArticle at 0 instead of moving before the start of
        // the list.
        view(article, R.id.upImageView).performClick();
        assertEquals(0, article.indexArticle);

        // The link starts PIBrowserActivity through an intent. Robolectric only records started
        // activities, so the test builds the browser itself from that intent.
        view(article, R.id.lienTextView).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PIBrowserActivity.class.getName(), intent.getComponent().getClassName());
        PIBrowserActivity browser = Robolectric.buildActivity(PIBrowserActivity.class, intent).setup().get();
        // The browser must load the current article's link, which is 101 after the steps above.
        assertEquals("https://example.org/a/101", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
        browser.findViewById(R.id.backImageView).performClick();
        assertTrue(browser.isFinishing());

        view(article, R.id.backImageView).performClick();
        screen(PIActualitesFragment.class);
    }

    @Test
    public void articleDateInAnotherFormShowsAsSent() throws Exception {
        // The fragment is given one article and a one-item list by hand, bypassing the feed, so
        // the free-text date reaches the screen exactly as set here.
        PIActualiteFragment fragment = new PIActualiteFragment();
        fragment.article = new PIArticle(new JSONObject().put("id", "101").put("titre", "Derby").put("date", "hier soir"), activity);
        fragment.arrayOfArticles = new ArrayList<>(Collections.singletonList(fragment.article));
        activity.pushFragment(fragment, true);
        TextView titre = view(screen(PIActualiteFragment.class), R.id.actuTitreTextView);
        // The title is filled asynchronously, so the check waits for any text first.
        waitFor(() -> titre.getText().length() > 0);
        assertEquals("Derby - hier soir", titre.getText().toString());
    }

    @Test
    public void linkThatNoAppOpensLeavesTheArticleShown() {
        home.performItemClick(null, 0, 0);
        WebView content = view(screen(PIActualiteFragment.class), R.id.contentWebView);
        waitFor(() -> shadowOf(content).getWebViewClient() != null);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when no
        // activity resolves the intent. The client must still return true, so the unknown scheme
        // never loads in the WebView.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "inconnu://lien"));
    }

    @Test
    public void endOfTheFeedAppendsTheOlderPageAndRefreshRestartsAtTheNewest() throws Exception {
        // Selecting row 9 shows the tenth and last row of the first page. The private scroll
        // listener is then called with IDLE, as at the end of a real scroll.
        home.setSelection(9);
        waitFor(() -> home.getLastVisiblePosition() == 9);
        AbsListView.OnScrollListener scroll = field(home, AbsListView.class, "mOnScrollListener");
        scroll.onScrollStateChanged(home, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The next page appends three articles, 111 to 113, after the first ten, keeping their
        // order.
        waitFor(() -> home.getAdapter().getCount() == 13);
        assertEquals(ids(101, 113), ids(home));

        SwipeRefreshLayout swipe = view(screen(PIActualitesFragment.class), R.id.swipeContainer);
        SwipeRefreshLayout.OnRefreshListener refresh = field(swipe, SwipeRefreshLayout.class, "mListener");
        // Refresh drops the appended page and reloads only the first ten, 101 to 110.
        refresh.onRefresh();
        waitFor(() -> home.getAdapter().getCount() == 10);
        assertEquals(ids(101, 110), ids(home));
    }

    @Test
    public void articleThatCannotBeFetchedShowsTheErrorDialog() {
        PIFluxServer.stop();
        home.performItemClick(null, 0, 0);
        screen(PIActualiteFragment.class);
        assertErrorDialog();
    }

    @Test
    public void articleFetchFailingAfterTheArticleWasLeftShowsTheErrorDialog() {
        PIFluxServer.stop();
        // Holding the fetch lets it fail only after back was pressed; the dialog must appear even
        // though the article screen is gone.
        List<Runnable> held = holdFetches();
        home.performItemClick(null, 0, 0);
        view(screen(PIActualiteFragment.class), R.id.backImageView).performClick();
        screen(PIActualitesFragment.class);
        held.get(0).run();
        assertErrorDialog();
    }

    /**
     * Casts every adapter item to PIArticle; a row of any other type would throw
     * ClassCastException.
     */
    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            ids.add(((PIArticle) list.getAdapter().getItem(i)).getIdArticle());
        return ids;
    }

    /**
     * Both ends are inclusive: ids(101, 113) gives 13 strings, from "101" to "113".
     */
    static List<String> ids(int first, int last) {
        List<String> ids = new ArrayList<>();
        for (int id = first; id <= last; id++)
            ids.add(String.valueOf(id));
        return ids;
    }
}
