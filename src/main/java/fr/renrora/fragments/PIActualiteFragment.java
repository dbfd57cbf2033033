/*
 * Shows one news article in detail and lets the user step to the previous or next article of a
 * list that the caller supplies. Each display runs through GetArticle, which fetches the article's
 * detail by id off the main thread and stores its HTML and image on the article object. On
 * success, loadArticle fills the header, the image and a WebView page. The arrow handlers move
 * indexArticle and article together, hide the article behind the progress bar and start a new
 * task. Only the WebView's onPageFinished shows the article again.
 */
package fr.renrora.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.renrora.R;
import fr.renrora.activities.PIBrowserActivity;
import fr.renrora.activities.PIMainActivity;
import fr.renrora.models.PIArticle;
import fr.renrora.models.PIResultFlux;
import fr.renrora.utils.PIAsyncTask;
import fr.renrora.webservices.PIWebServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class PIActualiteFragment extends Fragment {

    /**
     * Host activity, cast in onAttach and used for back navigation, the web service call, outside
     * links and dialogs.
     */
    private PIMainActivity activity;

    private ScrollView articleScrollView;
    private ProgressBar waitProgressBar;

    private WebView contentWebView;

    /**
     * The caller must fill this list, article and indexArticle before onActivityCreated, because
     * initViews starts the first GetArticle at once and that task reads article. After that, the
     * arrow handlers keep article equal to arrayOfArticles.get(indexArticle).
     */
    public ArrayList<PIArticle> arrayOfArticles;
    public PIArticle article;
    public int indexArticle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host is not a PIMainActivity, so this
        // fragment can only live in that activity.
        this.activity = (PIMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_actualite, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews calls getView(), so it has to run after onCreateView has returned the inflated
        // layout, as it does here.
        initViews();
    }

    public void initViews() {
        ImageView backImageView = getView().findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.back(true);
            }
        });

        waitProgressBar = getView().findViewById(R.id.waitProgressBar);
        articleScrollView = getView().findViewById(R.id.articleScrollView);

        ImageView upImageView = getView().findViewById(R.id.upImageView);
        ImageView downImageView = getView().findViewById(R.id.downImageView);

        upImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first article the up arrow does nothing, so the index never drops below
                // 0.
                if(indexArticle==0)
                    return;

                indexArticle--;
                article = arrayOfArticles.get(indexArticle);

                // The old article is hidden and the spinner shown until onPageFinished in
                // loadArticle reverses this for the new page.
                articleScrollView.setVisibility(View.GONE);
                waitProgressBar.setVisibility(View.VISIBLE);

                new GetArticle().startTask();
            }
        });

        downImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty list size()-1 is -1, so the check returns before any get. On a
                // list of 5 articles the down arrow stops at index 4.
                if(indexArticle>=arrayOfArticles.size()-1)
                    return;

                indexArticle++;
                article = arrayOfArticles.get(indexArticle);

                articleScrollView.setVisibility(View.GONE);
                waitProgressBar.setVisibility(View.VISIBLE);

                new GetArticle().startTask();
            }
        });

        // First load, for the article the caller set.
        new GetArticle().startTask();
    }

    private void loadArticle(){

        // The task can finish after the fragment's view is gone, and then nothing is drawn.
        if(getView()==null)return;

        // Dates arrive as "yyyy-MM-dd HH:mm:ss". Comparing the day parts as strings in the default
        // time zone gives "Aujourd'hui à HH:mm" on the current day and "Le dd/MM/yyyy à HH:mm" on
        // any other day. A date in another form is shown as it came.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(article.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format;
        if(date != null && formatDay.format(new Date()).equals(formatDay.format(date)))
            format = new SimpleDateFormat("'Aujourd''hui \u00e0' HH:mm");
        else
            format = new SimpleDateFormat("'Le' dd/MM/yyyy '\u00e0' HH:mm");

        DisplayImageOptions options;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.vide)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.vide)
                .showImageOnFail(R.drawable.vide)
                .build();



        TextView titreTextView = getView().findViewById(R.id.actuTitreTextView);
        // The title is placed into the markup as it is, so any tags in it are read by
        // Html.fromHtml. The title shows in bold black, followed by the formatted date in grey.
        titreTextView.setText(Html.fromHtml("<font color=#000000><b>" + article.getTitre() + "</b></font> - <font color=#878787>" + (date == null ? article.getDate() : format.format(date)) + "</font>"));

        TextView lienTextView = getView().findViewById(R.id.lienTextView);
        lienTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads the fragment's article at tap time, so it opens the article
                // on screen at that moment in the app's own PIBrowserActivity.
                Intent intent = new Intent(getActivity(),PIBrowserActivity.class);
                intent.putExtra("url",article.getLien());
                intent.putExtra("is_splashscreen",false);
                startActivity(intent);
            }
        });

        TextView fournisseurTextView = getView().findViewById(R.id.fournisseurTextView);
        fournisseurTextView.setText(article.getFournisseur());

        ImageView articleImageView = getView().findViewById(R.id.articleImageView);
        // The "vide" drawable shows while the image loads, for an empty URI and on failure. Loaded
        // images are kept in the memory cache.
        ImageLoader.getInstance().displayImage(article.getImageDetail(), articleImageView,options);

        // Link colour comes from a colour resource. For example, 0xFF1A2B3C masked with 0xFFFFFF
        // drops the alpha byte, and %06X prints "1A2B3C", which gives "#1A2B3C".
        String html = "<html><head><style type=\"text/css\">body {color: #000000; padding:0px;font-size:12px;font-family:Helvetica; text-align: justify;} " +
                "img {border:0px; max-width:300px;height: auto !important; display: block; margin-left: auto;margin-right: auto; } strong {font-size:10px;}" +
                "a:link {color:"+String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.kColorPrincipal))+"}";
        html += "</style><meta name=\"viewport\" content=\"width=device-width-20, initial-scale=1.0\"/>";
        html += "</head><body  style=\"background-color: transparent;\">";

        // The HTML that GetArticle stored goes into the body unescaped.
        html += article.getHtml();
        html += "<script async src=\"//platform.twitter.com/widgets.js\" charset=\"utf-8\"></script></body></html>";

        contentWebView = getView().findViewById(R.id.contentWebView);
        contentWebView.setFocusable(false);
        contentWebView.setHorizontalScrollBarEnabled(false);
        contentWebView.getSettings().setSupportZoom(false);
        contentWebView.getSettings().setBuiltInZoomControls(false);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // With the article link as base URL, relative links and the protocol-relative script
        // source resolve against it. JavaScript is enabled above so that the script at the end of
        // the page can run.
        contentWebView.loadDataWithBaseURL(article.getLien(), html, "text/html", "UTF-8", null);
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows is handed to an external ACTION_VIEW activity, if one
                // takes it. Returning true keeps the WebView on the article.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After the first load or an arrow tap, this is the only place that shows the
                // article again.
                waitProgressBar.setVisibility(View.GONE);
                articleScrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // contentWebView stays null until loadArticle first runs, hence the checks. The pause and
        // resume calls pass the fragment's lifecycle on to the WebView.
        if ( contentWebView != null)
            contentWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if ( contentWebView != null)
            contentWebView.onResume();
    }

    /**
     * Loads one article's detail and then asks the fragment to draw it. Each arrow tap starts a
     * new instance, and nothing cancels an earlier one.
     */
    public class GetArticle extends PIAsyncTask {

        public PIResultFlux resultFlux;
        // The article shown when the task starts. An arrow tapped meanwhile moves the fragment's
        // article, not this one.
        private PIArticle article = PIActualiteFragment.this.article;

        @Override
        protected Void doInBackground(Void... arg0) {

            // This runs off the main thread and writes the result into the task's article.
            resultFlux = PIWebServices.getArticleDetailForId(activity,article.getIdArticle());

            if (resultFlux.isSuccess() && resultFlux.getResultDict() != null) {

                try {
                    // The html and image keys are read in separate try blocks, so a missing
                    // "image" still keeps the html, and the reverse. A key that is missing leaves
                    // that field on the article unchanged.
                    article.setHtml(resultFlux.getResultDict().getString("html"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    article.setImageDetail(resultFlux.getResultDict().getString("image"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void arg0) {


            // This repeats the test from doInBackground, so the same result decides between
            // drawing and the error dialog.
            if (resultFlux.isSuccess() && resultFlux.getResultDict() != null) {

                loadArticle();

            } else {
                // On failure only the spinner is hidden. The scroll view keeps the visibility it
                // had, so after an arrow tap it stays gone behind the dialog.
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
