/*
 * Hosts the app's fragment screens in contentLayout, with a side drawer whose entries choose which
 * screen is shown. onCreate gets the analytics instance, initializes the shared image loader once,
 * and wires each drawer entry to close the drawer and call setFragment. On a first start it shows
 * the news feed. Fragments call back into this activity through its public members: pushFragment
 * to open a detail screen, back to leave it, and drawerLayout with menuLayout to open the drawer.
 */
package fr.renrora.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import fr.renrora.R;
import fr.renrora.fragments.PIActualitesFragment;
import fr.renrora.fragments.PICalendrierFragment;
import fr.renrora.fragments.PICompetitionsFragment;
import fr.renrora.fragments.PISiteFavorisFragment;
import fr.renrora.fragments.PIVideosFragment;
import fr.renrora.models.PIPays;

/**
 * The app's only screen host. Its drawer menu sets a root screen; screens opened from one are
 * pushed on the back stack and popped by back(), the back buttons and the system back.
 */
public class PIMainActivity extends FragmentActivity {

    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Public so that fragments can open the drawer with drawerLayout.openDrawer(menuLayout) from
     * their own menu buttons.
     */
    public DrawerLayout drawerLayout;
    public LinearLayout menuLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // ImageLoader is a process-wide singleton that outlives this activity, so it is
        // initialized only when not already set up. The adapters and the detail screen call
        // displayImage on it and depend on this step having run.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        drawerLayout = findViewById(R.id.drawerLayout);
        menuLayout = findViewById(R.id.menuLayout);

        // Shares showActualites with the first start, so picking this entry rebuilds the home feed
        // as a fresh root.
        findViewById(R.id.menuActualitesTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActualites();
            }
        });
        findViewById(R.id.menuVideosTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(menuLayout);
                setFragment(new PIVideosFragment(), true);
            }
        });
        findViewById(R.id.menuSitesTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(menuLayout);
                setFragment(new PISiteFavorisFragment(), true);
            }
        });
        findViewById(R.id.menuProgrammeTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(menuLayout);
                setFragment(new PICalendrierFragment(), true);
            }
        });
        findViewById(R.id.menuCompetitionsTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(menuLayout);
                // The two arrays are read as parallel lists: the name at index i pairs with the id
                // at index i. The dialog's which is the index of the tapped name, so both arrays
                // need the same order and length.
                final String[] noms = getResources().getStringArray(R.array.pays_noms);
                final String[] ids = getResources().getStringArray(R.array.pays_ids);
                // The dialog has only the list of names. Tapping a name dismisses it and opens
                // that country's competitions as the new root.
                new AlertDialog.Builder(PIMainActivity.this)
                        .setItems(noms, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PICompetitionsFragment fragment = new PICompetitionsFragment();
                                fragment.pays = new PIPays(noms[which], ids[which]);
                                setFragment(fragment, true);
                            }
                        })
                        .show();
            }
        });

        // When the activity is recreated, the FragmentManager restores the shown fragment and the
        // back stack by itself. Calling showActualites here as well would replace the restored
        // screen.
        if (savedInstanceState == null)
            showActualites();
    }

    private void showActualites() {
        drawerLayout.closeDrawer(menuLayout);
        PIActualitesFragment fragment = new PIActualitesFragment();
        // The feed address is the kFluxActualites string with the kAppId string appended.
        fragment.url = getString(R.string.kFluxActualites) + getString(R.string.kAppId);
        // As the root screen, the feed shows the menu button that opens the drawer instead of a
        // back button.
        fragment.showBack = false;
        setFragment(fragment, false);
    }

    /**
     * Shows fragment as the new root screen: the back stack is emptied first.
     */
    public void setFragment(Fragment fragment, boolean animated) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued before the
        // replace below is committed, so it runs first. The replace itself is not recorded, so the
        // system back from a root screen leaves the activity.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction(animated).replace(R.id.contentLayout, fragment).commit();
    }

    /**
     * Shows fragment over the current screen, which back() brings back.
     */
    public void pushFragment(Fragment fragment, boolean animated) {
        // addToBackStack records the replace, so popping it puts the previous fragment back in
        // contentLayout.
        transaction(animated).replace(R.id.contentLayout, fragment).addToBackStack(null).commit();
    }

    /**
     * Returns to the previous screen. The pop plays the animations its push was given.
     */
    public void back(boolean animated) {
        getSupportFragmentManager().popBackStack();
    }

    private FragmentTransaction transaction(boolean animated) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animated)
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        return transaction;
    }
}
