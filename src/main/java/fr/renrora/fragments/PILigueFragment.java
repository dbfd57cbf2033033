/*
 * Fetches the standings of ligue by its league and season ids and lists them as plain text rows.
 * initViews sets the title and the menu button, then starts GetClassement. That task reads the
 * "classement" array in the background, and onPostExecute either builds the rows through
 * loadContent or shows an error dialog. The menu button opens PIMainActivity's drawer, so the host
 * must be that activity.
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

import fr.renrora.R;
import fr.renrora.activities.PIMainActivity;
import fr.renrora.models.PILigue;
import fr.renrora.models.PIResultFlux;
import fr.renrora.utils.PIAsyncTask;
import fr.renrora.utils.PIUtils;
import fr.renrora.webservices.PIWebServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the standings of one league. The caller must set ligue before the view is created.
 */
public class PILigueFragment extends Fragment {

    /**
     * Read on the main thread for the title and in the background for the ids. A null ligue makes
     * initViews throw when the title is set.
     */
    public PILigue ligue;

    private PIMainActivity activity;
    private ProgressBar waitProgressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than PIMainActivity makes this cast throw ClassCastException.
        activity = (PIMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ligue, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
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
        TextView titreTextView = getView().findViewById(R.id.titreTextView);
        titreTextView.setText(ligue.getNom());

        // Started after the title is set, so the title shows while the standings load.
        new GetClassement().startTask();
    }

    /**
     * One row per entry of the standings, "1. Équipe - 30 pts", built like the competitions' rows.
     */
    public void loadContent(JSONArray classement) {
        // The fetch finishes asynchronously, and by then the view may have been destroyed.
        if (getView() == null) return;
        // The layout becomes visible only once data has arrived. An empty array leaves it visible
        // with no rows.
        LinearLayout classementLayout = getView().findViewById(R.id.classementLayout);
        classementLayout.setVisibility(View.VISIBLE);

        for (int i = 0; i < classement.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and that entry is
            // skipped without a row.
            JSONObject equipe = classement.optJSONObject(i);
            if (equipe == null) continue;

            TextView equipeTextView = new TextView(activity);
            // Each row's height is PIUtils.getValueInDP(activity, 46) and its left margin is
            // getValueInDP(activity, 10).
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 46));
            layoutParams.setMargins(PIUtils.getValueInDP(activity, 10), 0, 0, 0);
            equipeTextView.setLayoutParams(layoutParams);
            equipeTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // optString gives the value as text, or "" for a missing key. For example, rang 3 and
            // points 42 read "3. <equipe> - 42 pts", while a missing points reads "3. <equipe> -
            // pts".
            equipeTextView.setText(equipe.optString("rang") + ". " + equipe.optString("equipe") + " - " + equipe.optString("points") + " pts");
            equipeTextView.setTextColor(Color.BLACK);
            equipeTextView.setTextSize(12);
            classementLayout.addView(equipeTextView);

            // A black separator of height getValueInDP(activity, 1) follows every row, the last
            // one included.
            View lineView = new View(activity);
            lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity, 1)));
            lineView.setBackgroundColor(Color.BLACK);
            classementLayout.addView(lineView);
        }
    }

    public class GetClassement extends PIAsyncTask {

        public PIResultFlux resultFlux;
        /**
         * Stays null when the request fails or the reply has no "classement" array. onPostExecute
         * treats that null as an error.
         */
        private JSONArray classement;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and reads ligue's league and season ids.
            resultFlux = PIWebServices.getClassement(activity, ligue.getLigueId(), ligue.getSaisonId());

            if (resultFlux.isSuccess() && resultFlux.getResultDict() != null) {
                try {
                    classement = resultFlux.getResultDict().getJSONArray("classement");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The spinner is hidden on both outcomes.
            waitProgressBar.setVisibility(View.GONE);

            // The test is on the array, not on resultFlux, so a successful reply without
            // "classement" also shows the error dialog.
            if (classement != null) {

                loadContent(classement);

            } else {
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
