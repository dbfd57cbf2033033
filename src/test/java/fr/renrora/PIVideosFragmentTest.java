/*
 * Checks the videos list and the single video page opened from it. The page's up and down controls
 * step through the listed videos and stay put at the first and last. Scrolling to the end fetches
 * the next page, whose items join the list only on the main thread. A failing server shows the
 * error dialog.
 */
package fr.renrora;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import fr.renrora.fragments.PIVideoFragment;
import fr.renrora.fragments.PIVideosFragment;
import fr.renrora.stubs.PIFluxServer;

import java.util.List;

import org.junit.Test;

public class PIVideosFragmentTest extends PIScreens {

    @Test
    public void videoPageStepsThroughTheListAndStopsAtItsEnds() {
        menu(R.id.menuVideosTextView);
        // Position 2 is the third video, so the page opens on .../v/203.
        list(screen(PIVideosFragment.class), R.id.actualitesListView).performItemClick(null, 2, 2);
        PIVideoFragment video = screen(PIVideoFragment.class);
        WebView content = view(video, R.id.contentWebView);
        View up = view(video, R.id.upImageView);
        View down = view(video, R.id.downImageView);
        assertEquals("https://example.org/v/203", shadowOf(content).getLastLoadedUrl());

        down.performClick();
        assertEquals("https://example.org/v/204", shadowOf(content).getLastLoadedUrl());
        // From 204, three ups reach the first video, 201, and the fourth must leave it there.
        for (int i = 0; i < 4; i++)
            up.performClick();
        assertEquals("https://example.org/v/201", shadowOf(content).getLastLoadedUrl());
        // From 201 the last video, 210, is reached after nine downs, so the tenth must not move
        // past it, and indexArticle is left at 9, its zero-based position.
        for (int i = 0; i < 10; i++)
            down.performClick();
        assertEquals("https://example.org/v/210", shadowOf(content).getLastLoadedUrl());
        assertEquals(9, video.indexArticle);

        view(video, R.id.backImageView).performClick();
        screen(PIVideosFragment.class);
    }

    @Test
    public void nextPageReachesTheListOnlyOnTheMainThread() throws Exception {
        menu(R.id.menuVideosTextView);
        ListView videos = list(screen(PIVideosFragment.class), R.id.actualitesListView);
        videos.setSelection(9);
        waitFor(() -> videos.getLastVisiblePosition() == 9);
        List<Runnable> held = holdFetches();
        // The listener is read from AbsListView's private mOnScrollListener field, so the idle
        // scroll state can be sent to it directly.
        AbsListView.OnScrollListener scroll = field(videos, AbsListView.class, "mOnScrollListener");
        scroll.onScrollStateChanged(videos, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        held.get(0).run();
        // The page is read off the main thread; the list the adapter reads grows only on it.
        assertEquals(10, videos.getAdapter().getCount());
        // The fetched page adds two items, taking the ids from 201 to 212 in order.
        waitFor(() -> videos.getAdapter().getCount() == 12);
        assertEquals(PIActualitesFragmentTest.ids(201, 212), PIActualitesFragmentTest.ids(videos));
    }

    @Test
    public void videosThatCannotBeFetchedShowTheErrorDialog() {
        PIFluxServer.stop();
        menu(R.id.menuVideosTextView);
        screen(PIVideosFragment.class);
        assertErrorDialog();
    }
}
