/*
 * Shows a paged list of news items from url and opens an item's detail screen over it. initViews
 * wires the header button, the item click and the scroll-end and pull-to-refresh triggers, then
 * starts the first GetActualites with the cursor at "0". Each GetActualites fetches one page in
 * the background, parses it into its own list and moves lastTimestamp to the last parsed item's
 * date in seconds. onPostExecute then, on the main thread, either replaces arrayOfArticles and the
 * adapter or appends to them.
 */
package fr.renrora.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.renrora.R;
import fr.renrora.activities.PIMainActivity;
import fr.renrora.adapters.PIArticlesAdapter;
import fr.renrora.models.PIArticle;
import fr.renrora.models.PIResultFlux;
import fr.renrora.utils.PIAsyncTask;
import fr.renrora.webservices.PIWebServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paged news feed from url, set by the caller: the home feed or one site's. lastTimestamp is the
 * paging cursor: "0" requests the newest page and rebuilds the list. Any other value appends older
 * items.
 */
public class PIActualitesFragment extends Fragment {

    /**
     * The feed address passed to getArticlesForTimestamp together with the cursor.
     */
    public String url;
    /**
     * When true, the header button pops this screen. When false, it opens the drawer.
     */
    public boolean showBack;
    /**
     * Set when a scroll-end load starts and cleared in onPostExecute on both outcomes. While it is
     * set, further scroll-end events start nothing.
     */
    private boolean verrouReload;
    /**
     * Holds "0" for the newest page, or otherwise the last loaded item's date as seconds since the
     * epoch.
     */
    private String lastTimestamp;
    /**
     * Set in the background step when the page was requested with "0". onPostExecute reads it and
     * clears it.
     */
    private boolean reinitAdapter;

    private PIMainActivity activity;
    private ListView actualitesListView;
    /**
     * The detail screen receives this same list by reference, so its arrows move over every item
     * loaded so far.
     */
    private ArrayList<PIArticle> arrayOfArticles;
    private ProgressBar waitProgressBar;
    private PIArticlesAdapter articlesAdapter;
    private SwipeRefreshLayout swipeContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PIMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_actualites, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    public void initViews() {
        ImageView menuImageView = getView().findViewById(R.id.menuImageView);
        if (showBack) {
            menuImageView.setImageResource(R.drawable.btn_back);
            menuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.back(true);
                }
            });
        } else {
            menuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.drawerLayout.openDrawer(activity.menuLayout);
                }
            });
        }

        waitProgressBar = getView().findViewById(R.id.waitProgressBar);
        actualitesListView = getView().findViewById(R.id.actualitesListView);
        swipeContainer = getView().findViewById(R.id.swipeContainer);

        actualitesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int indexArticle, long id) {
                // The position indexes arrayOfArticles directly, since the adapter shows that list
                // in order.
                PIActualiteFragment fragment = new PIActualiteFragment();
                fragment.article = arrayOfArticles.get(indexArticle);
                fragment.arrayOfArticles = arrayOfArticles;
                fragment.indexArticle = indexArticle;
                activity.pushFragment(fragment, true);
            }
        });
        actualitesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                final int itemCount = actualitesListView.getCount();
                if (verrouReload) return;
                // A load starts only once scrolling has stopped with the last row on screen. For
                // example, with 20 rows getCount is 20, and a last visible position of 19 meets 19
                // and fetches the next page.
                if (scrollState == SCROLL_STATE_IDLE && actualitesListView.getLastVisiblePosition() >= itemCount - 1) {
                    verrouReload = true;
                    new GetActualites().startTask();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The first request always asks for the newest page, so its reply rebuilds the list.
        lastTimestamp = "0";
        new GetActualites().startTask();

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor makes the reply replace the list instead of appending to
                // it.
                lastTimestamp = "0";
                new GetActualites().startTask();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.kColorPrincipal, R.color.kColorSecondair, R.color.kColorPrincipal, R.color.kColorSecondair);
    }

    public class GetActualites extends PIAsyncTask {

        public PIResultFlux resultFlux;
        // The page read off the main thread. onPostExecute adds it to the list the adapter reads.
        private ArrayList<PIArticle> arrayOfPage = new ArrayList<PIArticle>();

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and uses lastTimestamp as it stands when the task runs.
            resultFlux = PIWebServices.getArticlesForTimestamp(activity, url, lastTimestamp);

            if (resultFlux.isSuccess() && resultFlux.getResultDict() != null) {

                JSONArray articles = null;
                try {
                    articles = resultFlux.getResultDict().getJSONArray("actualites");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Checked before the loop below moves the cursor, so it reflects the page that was
                // requested.
                if (lastTimestamp.equals("0")) {
                    reinitAdapter = true;
                }

                if (articles != null) {
                    // Left holding the last item parsed, whose date becomes the next cursor.
                    PIArticle article = null;

                    for(int i=0; i<articles.length(); i++) {
                        JSONObject articleJSON = null;
                        try {
                            // A failed read leaves articleJSON null, and that item is skipped.
                            articleJSON = (JSONObject) articles.get(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (articleJSON != null) {
                            article = new PIArticle(articleJSON, activity);
                            arrayOfPage.add(article);
                        }
                    }

                    if (article != null) {
                        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = null;
                        try {
                            date = formatDate.parse(article.getDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (date != null) {
                            // The date is parsed in the default time zone and the milliseconds are
                            // divided down to seconds. For example, getTime() of 1500000000123
                            // gives "1500000000". If the date does not parse, the cursor keeps its
                            // value.
                            lastTimestamp = "" + date.getTime()/1000;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Both indicators are hidden on success and on failure alike.
            waitProgressBar.setVisibility(View.GONE);
            swipeContainer.setRefreshing(false);

            if (resultFlux.isSuccess() && resultFlux.getResultDict() != null) {

                actualitesListView.setVisibility(View.VISIBLE);
                swipeContainer.setVisibility(View.VISIBLE);

                // A fresh list is needed here because the adapter keeps the list it was built
                // with. Otherwise the page is appended to that list and notifyDataSetChanged shows
                // it.
                if (reinitAdapter)
                    arrayOfArticles = new ArrayList<PIArticle>();
                arrayOfArticles.addAll(arrayOfPage);

                // The first successful page has no adapter yet. A reply to a "0" request builds a
                // new adapter over the new list.
                if (articlesAdapter == null || reinitAdapter) {
                    reinitAdapter = false;
                    articlesAdapter = new PIArticlesAdapter(activity, R.layout.row_articles, arrayOfArticles);
                    actualitesListView.setAdapter(articlesAdapter);
                } else {
                    articlesAdapter.notifyDataSetChanged();
                }

                verrouReload = false;

            } else {
                // Cleared on failure too, so a later scroll to the end can try again.
                verrouReload = false;

                // The list keeps what it showed before. OK only dismisses the dialog.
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
