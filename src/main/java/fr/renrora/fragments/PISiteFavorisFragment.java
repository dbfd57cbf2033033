/*
 * Lists sites from the web service and opens a news feed for the tapped one. onActivityCreated
 * creates the backing list, logs an analytics event and adds and loads a banner ad, then initViews
 * wires the menu button and list taps and starts GetSites. GetSites parses the returned JSON array
 * into arrayOfSites; onPostExecute hides the progress bar and either binds a PISitesAdapter over
 * that list or shows an error dialog. The ad view is kept in a field so onDestroy can release it.
 */
package fr.renrora.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import fr.renrora.R;
import fr.renrora.activities.PIMainActivity;
import fr.renrora.adapters.PISitesAdapter;
import fr.renrora.models.PIResultFlux;
import fr.renrora.models.PISite;
import fr.renrora.utils.PIAsyncTask;
import fr.renrora.webservices.PIWebServices;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PISiteFavorisFragment extends Fragment {

    private PIMainActivity activity;
    private ListView sitesListView;
    /**
     * Created in onActivityCreated before initViews starts the task, so the task and the tap
     * listener never see null; list positions match indexes here because the adapter is built over
     * this same list.
     */
    private ArrayList<PISite> arrayOfSites;
    private ProgressBar waitProgressBar;

    private AdView adView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PIMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_site, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        arrayOfSites = new ArrayList<>();

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "Infos site par site");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Infos site par site");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "view");
        activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        // The ad placement id comes from the fb_banniere string resource and the banner uses the
        // 50-high size.
        adView = new AdView(activity, getString(R.string.fb_banniere), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = getView().findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        initViews();
    }

    @Override
    public void onDestroy() {
        // adView is still null if the fragment is destroyed before onActivityCreated ran.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    public void initViews() {
        ImageView menuImageView = getView().findViewById(R.id.menuImageView);
        menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        waitProgressBar = getView().findViewById(R.id.waitProgressBar);
        sitesListView = getView().findViewById(R.id.sitesListView);

        sitesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PIActualitesFragment fragment = new PIActualitesFragment();
                // The feed address is the kFluxSiteFavorisActus resource, a slash, then the tapped
                // site's id: with base B and site id 7 the url is B/7.
                fragment.url = getString(R.string.kFluxSiteFavorisActus) + "/" + arrayOfSites.get(position).getSiteId();
                fragment.showBack = true;
                activity.pushFragment(fragment, true);
            }
        });

        // Started after the progress bar and list are assigned, since onPostExecute uses both.
        new GetSites().startTask();
    }

    public class GetSites extends PIAsyncTask {

        public PIResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {
            resultFlux = PIWebServices.getSites(activity);

            // Unlike the competitions call, this result is read as a top-level array; a failed
            // call or a missing array leaves the list empty.
            if (resultFlux.isSuccess() && resultFlux.getResultArray() != null) {

                for(int i=0; i<resultFlux.getResultArray().length(); i++) {
                    JSONObject siteJSON = null;
                    try {
                        // An element that cannot be read is logged and skipped, and the loop goes
                        // on with the next one.
                        siteJSON = (JSONObject) resultFlux.getResultArray().get(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (siteJSON != null) {
                        PISite site = new PISite(siteJSON, activity);
                        arrayOfSites.add(site);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Hidden before either outcome, so the progress bar never stays up after the task
            // ends.
            waitProgressBar.setVisibility(View.GONE);

            if (resultFlux.isSuccess() && resultFlux.getResultArray() != null) {

                sitesListView.setVisibility(View.VISIBLE);

                // A new adapter is built over arrayOfSites for each load and uses the row_site
                // layout for every row.
                PISitesAdapter adapter = new PISitesAdapter(activity, R.layout.row_site, arrayOfSites);
                sitesListView.setAdapter(adapter);

            } else {

                // On failure the list stays hidden and the dialog's OK button only dismisses it.
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                        .show();
            }
        }
    }
}
