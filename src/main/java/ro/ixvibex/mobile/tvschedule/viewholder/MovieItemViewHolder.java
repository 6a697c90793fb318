package ro.ixvibex.mobile.tvschedule.viewholder;

import com.squareup.picasso.Picasso;

import util.StringUtils;

import android.content.res.Resources;
import android.text.Spanned;
import android.view.View;

import ro.ixvibex.mobile.IxvibexUrls;
import ro.ixvibex.mobile.core.SharedServices;
import ro.ixvibex.mobile.tvschedule.Constants;
import ro.ixvibex.mobile.tvschedule.R;
import ro.ixvibex.mobile.tvschedule.model.Movie;
import ro.ixvibex.mobile.tvschedule.viewmodel.TvEventItem;

public class MovieItemViewHolder extends TvEventItemViewHolder {
    private final Resources resources;
    public MovieItemViewHolder(View itemView) {
        super(itemView);
        // Resources are taken once from the item view because three of the detail strings need
        // them.
        resources = itemView.getResources();
    }

    @Override
    public void onBindItem(TvEventItem item, int position) {
        super.onBindItem(item, position);
        Movie movie = item.getTvEvent().getMovie();
        details1TextView.setText(item.getMovieDetails1String());
        details2TextView.setText(item.getMovieDetails2String(resources));
        details3TextView.setText(item.getMovieDetails3String(resources));
        Spanned details4Text = item.getMovieDetails4String(resources);
        if (details4Text != null) {
            details4TextView.setText(details4Text);
            details4TextView.setVisibility(View.VISIBLE);
        } else {
            details4TextView.setVisibility(View.GONE);
        }

        // The link tag is built from the movie id, so getMovie must return a movie for every item
        // bound here.
        itemView.setTag(R.id.view_tag_url_link, IxvibexUrls.getMovieUrl(movie.getId()));
        String imageUrl = movie.getImageUrl();
        if (!StringUtils.isEmpty(imageUrl)) {
            // Both branches use the same Picasso tag so these list loads can be handled as one
            // group. Both also go through Picasso, so the new request replaces any still pending
            // for this recycled poster view; the placeholder shows until the URL loads.
            SharedServices.getService(Picasso.class).load(imageUrl).tag(Constants.PICASSO_TV_LIST_IMAGE_TAG).placeholder(R.drawable.movie_poster_placeholder).into(posterImageView);
        } else {
            SharedServices.getService(Picasso.class).load(R.drawable.movie_poster_placeholder).tag(Constants.PICASSO_TV_LIST_IMAGE_TAG).into(posterImageView);
        }
    }
}
