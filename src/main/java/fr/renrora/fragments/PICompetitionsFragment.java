/*
 * Shows the competitions of one country as a list of tappable rows. The caller must set pays
 * before the fragment's activity is created. initViews logs an analytics event, wires the menu
 * button to open the drawer, sets the title and starts GetCompetitions. The task fetches the
 * country's leagues into arrayOfLigues, and then onPostExecute either builds one row per league
 * through loadContent or shows an error dialog. Tapping a row builds a PILigue from that league
 * and hands a new PILigueFragment to the activity.
 */
package fr.renrora.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import fr.renrora.R;
import fr.renrora.activities.PIMainActivity;
import fr.renrora.models.PILigue;
import fr.renrora.models.PILiguePays;
import fr.renrora.models.PIPays;
import fr.renrora.models.PIResultFlux;
import fr.renrora.utils.PIAsyncTask;
import fr.renrora.utils.PIUtils;
import fr.renrora.webservices.PIWebServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PICompetitionsFragment extends Fragment {

    /**
     * Set by whoever creates the fragment; initViews and GetCompetitions read its name and id
     * without a null check.
     */
    public PIPays pays;

    private LinearLayout competLayout;

    private PIMainActivity activity;
    /**
     * GetCompetitions fills this list in doInBackground and loadContent reads it afterwards in
     * onPostExecute; initViews replaces it with an empty list before each load.
     */
    private ArrayList<PILiguePays> arrayOfLigues;
    private ProgressBar waitProgressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PIMainActivity, or this cast throws; its drawer, menu layout,
        // analytics instance and setFragment are used later.
        activity = (PIMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_competitions, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs here because it calls getView(), which is only non-null once onCreateView
        // has returned the inflated layout.
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initViews() {
        Bundle params = new Bundle();
        // Item id and name both join a fixed label with the country name, so each country is
        // logged as its own item.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "Compétitions " + pays.getNom());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Compétitions " + pays.getNom());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "view");
        activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        ImageView menuImageView = getView().findViewById(R.id.menuImageView);
        menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        waitProgressBar = getView().findViewById(R.id.waitProgressBar);
        TextView titreTextView = getView().findViewById(R.id.titreTextView);
        titreTextView.setText(pays.getNom());
        // A new list is created before the task starts, so it holds only the leagues of this load.
        arrayOfLigues = new ArrayList<>();

        // Started last, after waitProgressBar is assigned, because onPostExecute hides that
        // progress bar on both outcomes.
        new GetCompetitions().startTask();
    }

    public void loadContent() {
        // The task can finish after the fragment's view is gone; returning here avoids building
        // rows into a view that no longer exists.
        if(getView()==null)return;
        waitProgressBar.setVisibility(View.GONE);
        LinearLayout competLayout = getView().findViewById(R.id.competLayout);
        competLayout.setVisibility(View.VISIBLE);

        System.out.println("LOGCLEM arrayOfLigues=" + arrayOfLigues.size());

        // Each league adds a row and then a 1dp black divider, in the order the server sent them;
        // an empty list shows the layout with no rows.
        for(final PILiguePays ligue: arrayOfLigues) {

            LinearLayout ligueLayout = new LinearLayout(activity);
            ligueLayout.setOrientation(LinearLayout.HORIZONTAL);
            ligueLayout.setGravity(Gravity.CENTER_VERTICAL);
            // The row is 46 tall in dp units, passed through PIUtils.getValueInDP like the text
            // margin and the divider height below.
            LinearLayout.LayoutParams ligueLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 46));
            ligueLayout.setLayoutParams(ligueLayoutParams);

            TextView nomTextView = new TextView(activity);
            LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            nameLayoutParams.setMargins(PIUtils.getValueInDP(activity, 10), 0, 0, 0);
            nomTextView.setLayoutParams(nameLayoutParams);
            nomTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            nomTextView.setText(ligue.getNom());
            nomTextView.setTextColor(Color.BLACK);
            nomTextView.setTextSize(12);

            ligueLayout.addView(nomTextView);
            competLayout.addView(ligueLayout);

            View lineView = new View(activity);
            lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 1)));
            lineView.setBackgroundColor(Color.BLACK);
            competLayout.addView(lineView);

            // The listener captures this iteration's final ligue, so each row opens its own
            // league; only the name, league id and season id are copied into the PILigue.
            ligueLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PILigue ligueObj = new PILigue();
                    ligueObj.setNom(ligue.getNom());
                    ligueObj.setLigueId(ligue.getLigueId());
                    ligueObj.setSaisonId(ligue.getSaisonId());
                    PILigueFragment fragment = new PILigueFragment();
                    fragment.ligue = ligueObj;
                    activity.setFragment(fragment, false);
                }
            });
        }
    }

    /**
     * doInBackground performs the web call and parsing, and onPostExecute then updates the views
     * from resultFlux and arrayOfLigues.
     */
    public class GetCompetitions extends PIAsyncTask {

        /**
         * Kept on the task so onPostExecute can repeat the success check made in doInBackground.
         */
        public PIResultFlux resultFlux;

        @Override
        protected Void doInBackground(Void... params) {
            resultFlux = PIWebServices.getCompetForPays(activity, pays.getIdPays());

            // On a failed call or a missing dictionary, the list stays empty. onPostExecute
            // repeats the same check and then shows the error dialog.
            if (resultFlux.isSuccess() && resultFlux.getResultDict() != null) {

                JSONArray ligues = null;
                try {
                    // If "ligues" is missing or not an array, the JSONException is logged and
                    // ligues stays null; no rows are added, yet onPostExecute still treats the
                    // call as a success and shows an empty list.
                    ligues = resultFlux.getResultDict().getJSONArray("ligues");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (ligues != null) {
                    for(int i=0; i<ligues.length(); i++) {
                        JSONObject ligueJSON = null;
                        try {
                            ligueJSON = (JSONObject) ligues.get(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An entry that could not be read is skipped, so the remaining leagues
                        // keep their order.
                        if (ligueJSON != null) {
                            PILiguePays ligue = new PILiguePays(ligueJSON, activity);
                            arrayOfLigues.add(ligue);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // On failure the progress bar is hidden and the dialog's OK button only dismisses it.
            if (resultFlux.isSuccess() && resultFlux.getResultDict() != null) {

                // loadContent hides the progress bar itself, which is why only the error branch
                // hides it here.
                loadContent();

            } else {
                waitProgressBar.setVisibility(View.GONE);
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.Une_erreur_est_survenue_Veuillez_reessayer_ulterieurement))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        }
    }
}
