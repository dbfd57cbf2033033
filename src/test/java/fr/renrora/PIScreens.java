package fr.renrora;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.renrora.activities.PIMainActivity;
import fr.renrora.fragments.PIActualitesFragment;
import fr.renrora.stubs.PIFluxServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the screen tests share: the flux stand-in running, PIMainActivity started, and waits for
 * the background fetches, whose results reach the screen only while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PIScreens {

    protected PIMainActivity activity;
    /** The home feed's list, once its first page shows. */
    protected ListView home;

    @Before
    public void launch() throws Exception {
        PIFluxServer.start();
        activity = Robolectric.buildActivity(PIMainActivity.class).setup().get();
        home = list(screen(PIActualitesFragment.class), R.id.actualitesListView);
    }

    @After
    public void restartServer() throws Exception {
        PIFluxServer.start();
    }

    protected void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** From now on the fetches wait in the list returned, each until the test runs it. */
    protected static List<Runnable> holdFetches() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Waits until the screen shown is a fragment of that class with its view built. */
    protected <T extends Fragment> T screen(Class<T> type) {
        waitFor(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
            return type.isInstance(shown) && shown.getView() != null;
        });
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.contentLayout));
    }

    protected <T extends View> T view(Fragment screen, int id) {
        return screen.getView().findViewById(id);
    }

    /** Waits until the list shows rows. */
    protected ListView list(Fragment screen, int id) {
        ListView list = view(screen, id);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Opens the drawer from the screen's menu button and taps one of its entries, which closes it. */
    protected void menu(int entryId) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        view(shown, R.id.menuImageView).performClick();
        // The drawer slides as it is drawn, which calls computeScroll.
        waitFor(() -> {
            activity.drawerLayout.computeScroll();
            return activity.drawerLayout.isDrawerOpen(activity.menuLayout);
        });
        activity.findViewById(entryId).performClick();
        waitFor(() -> {
            activity.drawerLayout.computeScroll();
            return !activity.drawerLayout.isDrawerVisible(activity.menuLayout);
        });
    }

    protected void assertErrorDialog() {
        String message = activity.getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /** The texts of the TextViews under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView)
            texts.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        return texts;
    }

    /** A listener that the view keeps in a private field. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, Class<?> declaring, String name) throws Exception {
        Field field = declaring.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
