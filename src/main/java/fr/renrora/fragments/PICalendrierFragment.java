/*
 * Lists TV programmes fetched from a web service in a "live" section and a "replay" section, with
 * a filter dialog that chooses all programmes, those started recently, or those of the evening.
 * GetCalendrier takes the filter and the two lists at its start, fetches and filters off the main
 * thread, and fills those lists. Its onPostExecute draws them through loadCalendrier only while
 * they are still the fragment's current lists. Each filter choice replaces both lists and starts a
 * new task, which makes any earlier task's result stale. The fragment also logs an analytics event
 * and hosts a banner ad that it destroys in onDestroy.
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.renrora.R;
import fr.renrora.activities.PIMainActivity;
import fr.renrora.models.PIProgrammeTV;
import fr.renrora.models.PIResultFlux;
import fr.renrora.utils.PIAsyncTask;
import fr.renrora.utils.PIUtils;
import fr.renrora.webservices.PIWebServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PICalendrierFragment extends Fragment {

    private PIMainActivity activity;

    private ScrollView resultatsScrollView;
    private LinearLayout resultatsContentLayout;
    private ProgressBar waitProgressBar;

    /**
     * One set of image options, shared by the channel logo of every row.
     */
    private DisplayImageOptions optionsImage;

    /**
     * Holds every programme whose type is not exactly "Direct", shown after the live ones under
     * "Rediffusions". Both lists are replaced, never cleared, on each load, and GetCalendrier
     * depends on that.
     */
    private ArrayList<PIProgrammeTV> arrayOfMatchs;
    /**
     * Holds programmes whose type equals "Direct" (case-sensitive), shown first under "En direct".
     */
    private ArrayList<PIProgrammeTV> arrayOfMatchsDirect;

    /**
     * 0 keeps every programme, 1 keeps those started in the last 120 minutes, and 2 keeps those
     * starting in the 240 minutes before 23:30 today.
     */
    private int typeFiltre;

    private AdView adView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (PIMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_calendrier, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The "vide" drawable stands in for a channel logo while it loads, for an empty URI and on
        // failure.
        optionsImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.vide)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.vide)
                .showImageOnFail(R.drawable.vide)
                .build();


        // Logs a SELECT_CONTENT event with item id and name "Programme TV" through the host
        // activity's analytics instance.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "Programme TV");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Programme TV");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "view");
        activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);


        // The banner is created in code from the fb_banniere string, added to banner_container and
        // loaded at once. onDestroy releases it.
        adView = new AdView(activity, getString(R.string.fb_banniere), AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = getView().findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        initViews();
    }

    @Override
    public void onDestroy() {
        // adView is only set in onActivityCreated, so it can still be null here.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    public void initViews() {

        // Starts on filter 0, so the first load shows everything.
        typeFiltre = 0;

        ImageView menuImageView = getView().findViewById(R.id.menuImageView);

        menuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity.drawerLayout.openDrawer(activity.menuLayout);
            }
        });

        waitProgressBar = getView().findViewById(R.id.waitProgressBar);
        resultatsScrollView = getView().findViewById(R.id.resultatsScrollView);
        resultatsContentLayout = getView().findViewById(R.id.resultatsContentLayout);

        // Fresh lists for the first task, which captures these very objects.
        arrayOfMatchs = new ArrayList<PIProgrammeTV>();
        arrayOfMatchsDirect = new ArrayList<PIProgrammeTV>();



        ImageView filtreImageView = getView().findViewById(R.id.filtreImageView);
        filtreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
                builderSingle.setTitle(getString(R.string.Filtrer));

                // The item order does not match the filter values. Item 0 sets filter 1, item 1
                // sets filter 2, and item 2 sets filter 0.
                final String[] arrayOfItems = {getString(R.string.En_ce_moment),getString(R.string.Ce_soir),getString(R.string.Voir_tout)};

                builderSingle.setItems(arrayOfItems, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which){
                            case 0:
                                typeFiltre = 1;
                                // New lists come before the new task. A task still running keeps
                                // the old lists, so its result fails the check in onPostExecute
                                // and is dropped.
                                arrayOfMatchs = new ArrayList<PIProgrammeTV>();
                                arrayOfMatchsDirect = new ArrayList<PIProgrammeTV>();
                                new GetCalendrier().startTask();
                                break;
                            case 1:
                                typeFiltre = 2;
                                arrayOfMatchs = new ArrayList<PIProgrammeTV>();
                                arrayOfMatchsDirect = new ArrayList<PIProgrammeTV>();
                                new GetCalendrier().startTask();
                                break;
                            case 2:
                                typeFiltre = 0;
                                arrayOfMatchs = new ArrayList<PIProgrammeTV>();
                                arrayOfMatchsDirect = new ArrayList<PIProgrammeTV>();
                                new GetCalendrier().startTask();
                                break;
                        }

                    }
                });

                AlertDialog alertDialog = builderSingle.create();
                alertDialog.show();

            }
        });

        // First load, with filter 0.
        new GetCalendrier().startTask();
    }

    /**
     * Rebuilds the list from scratch, so old rows are removed first and a new filter never appends
     * to the previous result. The live section comes first, then replays. Each section gets a
     * black header bar only when it has at least one programme. nb and nbRed serve only as
     * first-item flags.
     */
    private void loadCalendrier(){

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        resultatsContentLayout.removeAllViews();

        int nb=0;

        for(PIProgrammeTV programme : arrayOfMatchsDirect) {

            if(nb==0){

                LinearLayout titreLayout = new LinearLayout(activity);
                titreLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Bar and text heights and the text margin are passed through
                // PIUtils.getValueInDP.
                titreLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity,30)));
                titreLayout.setBackgroundColor(Color.BLACK);
                resultatsContentLayout.addView(titreLayout);

                TextView titreTextView = new TextView(activity);
                LinearLayout.LayoutParams paramsTitre = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity,30));
                paramsTitre.setMargins(PIUtils.getValueInDP(activity,10),0,0,0);
                paramsTitre.weight = 1;
                titreTextView.setLayoutParams(paramsTitre);
                titreTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                titreTextView.setTextSize(14);
                titreTextView.setTextColor(Color.WHITE);
                titreTextView.setText("En direct");
                titreLayout.addView(titreTextView);


                nb++;
            }


            // The row is inflated against resultatsContentLayout to get its layout params, but not
            // attached there. It is added at the end of the iteration, after its fields are
            // filled.
            LinearLayout rowLayout = (LinearLayout) layoutInflater.inflate(R.layout.row_programme, resultatsContentLayout, false);

            TextView dateTextView = rowLayout.findViewById(R.id.dateTextView);
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = formatter.parse(programme.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format;
            // A programme on the current day reads "Aujourd'hui à HH:mm". Any other day reads "Le
            // dd/MM/yyyy à HH:mm". A date in another form is shown as it came.
            if(date != null && formatDay.format(new Date()).equals(formatDay.format(date)))
                format = new SimpleDateFormat("'Aujourd''hui \u00e0' HH:mm");
            else
                format = new SimpleDateFormat("'Le' dd/MM/yyyy '\u00e0' HH:mm");

            // When the date can't be parsed, the raw string from the programme is shown.
            dateTextView.setText(date == null ? programme.getDate() : format.format(date));

            TextView chaineTextView = rowLayout.findViewById(R.id.chaineTextView);
            chaineTextView.setText(programme.getChaine());

            TextView typeTextView = rowLayout.findViewById(R.id.typeTextView);
            typeTextView.setText(programme.getType());

            TextView competTextView = rowLayout.findViewById(R.id.competTextView);
            competTextView.setText(programme.getCompetition());

            TextView libelleTextView = rowLayout.findViewById(R.id.libelleTextView);
            libelleTextView.setText(programme.getIntitule());

            ImageView chaineImageView = rowLayout.findViewById(R.id.chaineImageView);
            // Each row's channel logo loads through the shared options, so failures show the
            // placeholder.
            ImageLoader.getInstance().displayImage(programme.getChaineLogo(), chaineImageView,optionsImage);

            resultatsContentLayout.addView(rowLayout);

        }

        // Replays section, built the same way as the live one but headed "Rediffusions".
        int nbRed=0;

        for(PIProgrammeTV programme : arrayOfMatchs) {

            if(nbRed==0){

                LinearLayout titreLayout = new LinearLayout(activity);
                titreLayout.setOrientation(LinearLayout.HORIZONTAL);
                titreLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity,30)));
                titreLayout.setBackgroundColor(Color.BLACK);
                resultatsContentLayout.addView(titreLayout);

                TextView titreTextView = new TextView(activity);
                LinearLayout.LayoutParams paramsTitre = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PIUtils.getValueInDP(activity,30));
                paramsTitre.setMargins(PIUtils.getValueInDP(activity,10),0,0,0);
                paramsTitre.weight = 1;
                titreTextView.setLayoutParams(paramsTitre);
                titreTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                titreTextView.setTextSize(14);
                titreTextView.setTextColor(Color.WHITE);
                titreTextView.setText("Rediffusions");
                titreLayout.addView(titreTextView);


                nbRed++;
            }


            LinearLayout rowLayout = (LinearLayout) layoutInflater.inflate(R.layout.row_programme, resultatsContentLayout, false);

            TextView dateTextView = rowLayout.findViewById(R.id.dateTextView);
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = formatter.parse(programme.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format;
            // Same-day test: the current day gives "Aujourd'hui à HH:mm" and any other day gives
            // "Le dd/MM/yyyy à HH:mm".
            if(date != null && formatDay.format(new Date()).equals(formatDay.format(date)))
                format = new SimpleDateFormat("'Aujourd''hui \u00e0' HH:mm");
            else
                format = new SimpleDateFormat("'Le' dd/MM/yyyy '\u00e0' HH:mm");

            dateTextView.setText(date == null ? programme.getDate() : format.format(date));

            TextView chaineTextView = rowLayout.findViewById(R.id.chaineTextView);
            chaineTextView.setText(programme.getChaine());

            TextView typeTextView = rowLayout.findViewById(R.id.typeTextView);
            typeTextView.setText(programme.getType());

            TextView competTextView = rowLayout.findViewById(R.id.competTextView);
            competTextView.setText(programme.getCompetition());

            TextView libelleTextView = rowLayout.findViewById(R.id.libelleTextView);
            libelleTextView.setText(programme.getIntitule());

            ImageView chaineImageView = rowLayout.findViewById(R.id.chaineImageView);
            ImageLoader.getInstance().displayImage(programme.getChaineLogo(), chaineImageView,optionsImage);

            resultatsContentLayout.addView(rowLayout);

        }
    }

    /**
     * Fetches the full programme list, sorts each entry into the live or replay list under the
     * filter captured at start, then draws or reports an error.
     */
    public class GetCalendrier extends PIAsyncTask {

        /**
         * Written off the main thread and read in onPostExecute on the main thread.
         */
        public PIResultFlux resultFlux;
        // The filter and the lists when the task starts. A filter chosen meanwhile gets new lists
        // and a task of its own, and this one's result is then dropped.
        private int filtre = typeFiltre;
        private ArrayList<PIProgrammeTV> matchs = arrayOfMatchs;
        private ArrayList<PIProgrammeTV> matchsDirect = arrayOfMatchsDirect;

        @Override
        protected Void doInBackground(Void... arg0) {

            // This runs off the main thread and appends into the task's lists, which loadCalendrier
            // later reads on the main thread.
            resultFlux = PIWebServices.getProgrammesTV(activity);

            // A failed call or a missing result leaves both lists empty, and onPostExecute then
            // shows the error dialog.
            if (resultFlux.isSuccess() && resultFlux.getResultDict() != null) {

                JSONArray jsonArray = null;
                try {
                    jsonArray = resultFlux.getResultDict().getJSONArray("programmes");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A missing "programmes" key still counts as success, so an empty list is shown
                // with no dialog.
                if(jsonArray!=null){
                    for (int i=0;i<jsonArray.length();i++){

                        JSONObject jsonProgramme = null;
                        try {
                            jsonProgramme = (JSONObject) jsonArray.get(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An element that can't be read as a JSONObject is skipped, and the rest
                        // are still processed.
                        if(jsonProgramme!=null){
                            PIProgrammeTV programme = new PIProgrammeTV(jsonProgramme,activity);


                            if(filtre==0){

                                // With filter 0 every programme is kept and only sorted by type.
                                if(programme.getType().equals("Direct"))
                                    matchsDirect.add(programme);
                                else
                                    matchs.add(programme);

                            } else if(filtre==1){

                                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                                Date date = null;
                                try {
                                    date = formatter.parse(programme.getDate());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }


                                // Only programmes that have already started pass this check. A
                                // start time in the future, or unreadable, is never kept by filter 1.
                                if(date != null && date.before(new Date())){

                                    // Minutes since the start, truncated. A start at 20:15 with
                                    // now at 21:00 gives 45 and is kept. Now at 22:30 gives 135
                                    // and is dropped. 119 min 59 s counts as 119.
                                    long diff = ((new Date().getTime() - date.getTime())/1000)/60;


                                    if(diff<120){
                                        if(programme.getType().equals("Direct"))
                                            matchsDirect.add(programme);
                                        else
                                            matchs.add(programme);
                                    }

                                }

                            } else if(filtre==2){

                                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                                Date date = null;
                                try {
                                    date = formatter.parse(programme.getDate());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Digits and colons in the pattern are literal, so this prints
                                // today's date followed by 23:30:00. Parsing that back gives
                                // tonight's cutoff in the default time zone.
                                SimpleDateFormat formatSoir = new SimpleDateFormat ("yyyy-MM-dd 23:30:00");
                                String strSoir = formatSoir.format(new Date());

                                SimpleDateFormat soirF = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                                Date dateSoir = null;
                                try {
                                    dateSoir = soirF.parse(strSoir);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }



                                // Programmes starting at or after 23:30 fail the before check and
                                // are left out.
                                if(date != null && date.before(dateSoir)){

                                    // Minutes before the cutoff. 20:00 gives 210 and is kept.
                                    // 19:30 gives exactly 240, which fails the strict check. 19:00
                                    // gives 270 and is dropped. Programmes from earlier days are
                                    // far over 240.
                                    long diff = ((dateSoir.getTime() - date.getTime())/1000)/60;

                                    if(diff<240){
                                        if(programme.getType().equals("Direct"))
                                            matchsDirect.add(programme);
                                        else
                                            matchs.add(programme);
                                    }
                                }

                            }



                        }
                    }
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void arg0) {

            // This is a reference check, not equals. The task's list still being the fragment's
            // list means no filter was chosen since this task started.
            if (matchs != arrayOfMatchs) return;

            // The spinner is hidden whether the load succeeded or not.
            waitProgressBar.setVisibility(View.GONE);

            if (resultFlux.isSuccess() && resultFlux.getResultDict() != null) {

                // The results are shown before they are filled. loadCalendrier then replaces any
                // earlier rows.
                resultatsScrollView.setVisibility(View.VISIBLE);

                loadCalendrier();

            } else {
                // The error dialog's OK button only closes it, and the previous rows, if any, stay
                // on screen.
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
