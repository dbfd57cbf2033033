/*
 * Binds PIArticle items to rows of the given layout, reusing recycled rows and loading each
 * picture through the shared ImageLoader.
 */
package fr.renrora.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.renrora.R;
import fr.renrora.models.PIArticle;

import java.util.ArrayList;

/**
 * Rows of a news or video feed: picture, title and date. The caller's list is shown as it is, so
 * notifyDataSetChanged shows what was appended to it.
 */
public class PIArticlesAdapter extends ArrayAdapter<PIArticle> {

    /**
     * The layout inflated for new rows. It must contain titreTextView, dateTextView and
     * articleImageView, since getView looks them up by those ids.
     */
    private int resource;
    private DisplayImageOptions options;

    public PIArticlesAdapter(Context context, int resource, ArrayList<PIArticle> articles) {
        super(context, resource, articles);
        this.resource = resource;
        // One set of display options is built here and shared by every row. Loaded pictures are
        // kept in memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.vide)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.vide)
                .showImageOnFail(R.drawable.vide)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row already holds the layout, so only its contents are rewritten. Every field
        // set below has to be set for every item, or an old row's value would show.
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);

        PIArticle article = getItem(position);

        TextView titreTextView = row.findViewById(R.id.titreTextView);
        titreTextView.setText(article.getTitre());

        TextView dateTextView = row.findViewById(R.id.dateTextView);
        dateTextView.setText(article.getDate());

        ImageView articleImageView = row.findViewById(R.id.articleImageView);
        // Needs the loader that PIMainActivity.onCreate initializes.
        ImageLoader.getInstance().displayImage(article.getImage(), articleImageView, options);

        return row;
    }
}
