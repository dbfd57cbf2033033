/*
 * Binds PISite items to rows showing the site's name and logo, in the same way PIArticlesAdapter
 * binds articles.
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
import fr.renrora.models.PISite;

import java.util.ArrayList;

/**
 * Rows of the sites list: the site's logo and name.
 */
public class PISitesAdapter extends ArrayAdapter<PISite> {

    /**
     * The inflated layout must contain nomTextView and logoImageView.
     */
    private int resource;
    private DisplayImageOptions options;

    public PISitesAdapter(Context context, int resource, ArrayList<PISite> sites) {
        super(context, resource, sites);
        this.resource = resource;
        // Shared by every row: vide is shown while loading, for an empty URI and on failure, and
        // loaded logos are cached in memory.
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
        // A recycled row keeps its views, and both the name and the logo are overwritten for the
        // new item.
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);

        PISite site = getItem(position);

        TextView nomTextView = row.findViewById(R.id.nomTextView);
        nomTextView.setText(site.getNom());

        ImageView logoImageView = row.findViewById(R.id.logoImageView);
        ImageLoader.getInstance().displayImage(site.getLogo(), logoImageView, options);

        return row;
    }
}
