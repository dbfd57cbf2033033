/*
 * Shows a paged list of videos with pull-to-refresh and opens the tapped one in PIVideoFragment.
 * Paging is driven by lastTimestamp: "0" asks for the first page, and after each page it becomes
 * the date, in seconds, of that page's last video, which the next request sends. Reaching the end
 * of the list while idle starts another GetActualites, guarded by verrouReload, and a pull to
 * refresh resets the cursor to "0". Each task parses a page into its own list; onPostExecute
 * appends it to arrayOfArticles, or replaces the list and adapter when the page was a reset.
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

public class PIVideosFragment extends Fragment {

    /**
     * initViews always overwrites this from resources, so a value set by the caller is replaced.
     */
    public String url;
    /**
     * When true the top-left image becomes a back button; otherwise it opens the drawer.
     */
    public boolean showBack;
    private boolean verrouReload;
    /**
     * Paging cursor as text: "0" for the first page, otherwise the seconds value of the last
     * parsed video's date, which getArticlesForTimestamp sends with the next request.
     */
    private String lastTimestamp;
    /**
     * Set by doInBackground when the request used cursor "0", and cleared in onPostExecute once
     * the new adapter is built.
     */
    private boolean reinitAdapter;

    private PIMainActivity activity;
    private ListView actualitesListView;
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
        return inflater.inflate(R.layout.fragment_videos, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    public void initViews() {
        // The feed address joins the kFluxVideos and kAppId resources with nothing in between.
        url = getString(R.string.kFluxVideos) + getString(R.string.kAppId);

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
                PIVideoFragment fragment = new PIVideoFragment();
                fragment.article = arrayOfArticles.get(indexArticle);
                // The video fragment gets this same list object and the tapped position, so its up
                // and down buttons walk this list.
                fragment.arrayOfArticles = arrayOfArticles;
                fragment.indexArticle = indexArticle;
                activity.pushFragment(fragment, true);
            }
        });
        actualitesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once the list is idle at its end.
                final int itemCount = actualitesListView.getCount();
                // verrouReload blocks a second page request while one is pending. onPostExecute
                // clears it.
                if (verrouReload) return;
                // With 20 rows, a last visible position of 19 is at least 19, so the next page is
                // requested; the lock is taken before the task starts.
                if (scrollState == SCROLL_STATE_IDLE && actualitesListView.getLastVisiblePosition() >= itemCount - 1) {
                    verrouReload = true;
                    new GetActualites().startTask();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Cursor "0" requests the first page, and the progress bar stays visible until that
        // request ends.
        lastTimestamp = "0";
        new GetActualites().startTask();

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor makes doInBackground set reinitAdapter, so the new page
                // replaces the list instead of being appended to it.
                lastTimestamp = "0";
                new GetActualites().startTask();
            }
        });
        // The refresh indicator cycles through the four colours in this order.
        swipeContainer.setColorSchemeResources(R.color.kColorPrincipal, R.color.kColorSecondair, R.color.kColorPrincipal, R.color.kColorSecondair);
    }

    public class GetActualites extends PIAsyncTask {

        public PIResultFlux resultFlux;
        // The page read off the main thread. onPostExecute adds it to the list the adapter reads.
        private ArrayList<PIArticle> arrayOfPage = new ArrayList<PIArticle>();

        @Override
        protected Void doInBackground(Void... params) {
            // Each request reads url and lastTimestamp when it runs, and this task later updates
            // the same lastTimestamp field.
            resultFlux = PIWebServices.getArticlesForTimestamp(activity, url, lastTimestamp);

            if (resultFlux.isSuccess() && resultFlux.getResultDict() != null) {

                JSONArray articles = null;
                try {
                    // If "videos" is missing, the exception is logged and nothing is added, but
                    // the call still counts as a success; on a reset the list is still emptied,
                    // because reinitAdapter is set below either way.
                    articles = resultFlux.getResultDict().getJSONArray("videos");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A reset makes onPostExecute swap in a new list, so the old adapter, which still
                // holds the old list, must be rebuilt. reinitAdapter tells onPostExecute to do that.
                if (lastTimestamp.equals("0")) {
                    reinitAdapter = true;
                }

                if (articles != null) {
                    // Holds the last parsed video once the loop ends; its date becomes the next
                    // cursor.
                    PIArticle article = null;

                    for(int i=0; i<articles.length(); i++) {
                        JSONObject articleJSON = null;
                        try {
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
                        // No time zone is set, so the date is read in the device's default zone;
                        // if parsing fails the cursor is left unchanged and the next request sends
                        // the same cursor again.
                        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = null;
                        try {
                            date = formatDate.parse(article.getDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (date != null) {
                            // The date's milliseconds are divided by 1000: a date of
                            // 1,500,000,000,000 ms becomes the cursor "1500000000".
                            lastTimestamp = "" + date.getTime()/1000;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            waitProgressBar.setVisibility(View.GONE);
            // Stops the pull-to-refresh indicator on both outcomes.
            swipeContainer.setRefreshing(false);

            if (resultFlux.isSuccess() && resultFlux.getResultDict() != null) {
                // A new list object is used here; video fragments opened earlier keep a reference
                // to the old one.
                if (reinitAdapter)
                    arrayOfArticles = new ArrayList<PIArticle>();
                arrayOfArticles.addAll(arrayOfPage);
                System.out.println("arrayOfArticles =" + arrayOfArticles.size());

                actualitesListView.setVisibility(View.VISIBLE);
                swipeContainer.setVisibility(View.VISIBLE);

                // A new adapter is needed the first time or after a reset; otherwise the same list
                // grew in place and a change notice is enough.
                if (articlesAdapter == null || reinitAdapter) {
                    reinitAdapter = false;
                    articlesAdapter = new PIArticlesAdapter(activity, R.layout.row_articles, arrayOfArticles);
                    actualitesListView.setAdapter(articlesAdapter);
                } else {
                    articlesAdapter.notifyDataSetChanged();
                }

                verrouReload = false;

            } else {
                // The lock is also released on failure so a later scroll can retry; lastTimestamp
                // is unchanged, so the retry asks for the same page.
                verrouReload = false;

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
