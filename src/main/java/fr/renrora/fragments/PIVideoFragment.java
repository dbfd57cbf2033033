/*
 * Shows one video page in a WebView and steps through the list it was opened from. The caller sets
 * article, arrayOfArticles and indexArticle before showing it; initViews wires the back, up and
 * down buttons and loads the current article. Up and down move indexArticle within the list, hide
 * the WebView behind the progress bar and load the new article's link, and onPageFinished shows
 * the page again. onPause and onResume are passed on to the WebView.
 */
package fr.renrora.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import fr.renrora.R;
import fr.renrora.activities.PIMainActivity;
import fr.renrora.models.PIArticle;

import java.util.ArrayList;

public class PIVideoFragment extends Fragment {

    public PIArticle article;
    /**
     * Position of article in arrayOfArticles; the up and down buttons keep it between 0 and size
     * minus 1 and reread article from the list whenever it changes.
     */
    public int indexArticle;
    public ArrayList<PIArticle> arrayOfArticles;
    private WebView contentWebView;

    private PIMainActivity activity;
    private ProgressBar waitProgressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PIMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    public void initViews() {
        ImageView backImageView = getView().findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.back(true);
            }
        });

        waitProgressBar = getView().findViewById(R.id.waitProgressBar);
        contentWebView = getView().findViewById(R.id.contentWebView);

        ImageView upImageView = getView().findViewById(R.id.upImageView);
        ImageView downImageView = getView().findViewById(R.id.downImageView);

        upImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // At the first video the up button does nothing.
                if (indexArticle == 0) return;

                indexArticle--;
                article = arrayOfArticles.get(indexArticle);

                contentWebView.setVisibility(View.GONE);
                waitProgressBar.setVisibility(View.VISIBLE);

                loadArticle();
            }
        });
        downImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // At the last video the down button does nothing: with 5 videos, index 4 is the
                // last, so a tap there is ignored.
                if (indexArticle >= arrayOfArticles.size() - 1) return;

                indexArticle++;
                article = arrayOfArticles.get(indexArticle);

                contentWebView.setVisibility(View.GONE);
                waitProgressBar.setVisibility(View.VISIBLE);

                loadArticle();
            }
        });

        loadArticle();
    }

    private void loadArticle() {
        // These settings are applied again on every load; JavaScript is enabled and the plugin
        // state is on so video pages can run.
        contentWebView.setFocusable(false);
        contentWebView.setHorizontalScrollBarEnabled(true);
        contentWebView.getSettings().setSupportZoom(false);
        contentWebView.getSettings().setBuiltInZoomControls(false);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        contentWebView.loadUrl(article.getLien());
        System.out.println("ARTICLE " + article.getLien());

        // onPageFinished reverses the hiding done by the up and down buttons; returning false from
        // shouldOverrideUrlLoading lets this WebView load every link itself rather than passing it
        // to another app.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                waitProgressBar.setVisibility(View.GONE);
                contentWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passed on so the WebView pauses and resumes with the fragment; the null check covers a
        // call before initViews has assigned it.
        if (contentWebView != null) contentWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (contentWebView != null) contentWebView.onResume();
    }
}
