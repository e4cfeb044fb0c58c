/*
 * Supplies the rows of an artwork grid from a list of strings that are either image URLs or local
 * file paths. getView inflates a row or reuses one and caches its three image views in a
 * ViewHolder. It then hands each non-empty entry to Glide with a spinning placeholder. A failed
 * load overwrites its entry with an empty string and refreshes the grid, so the next bind shows
 * the not-found image in its place. saveAsFile decides whether entries are loaded as File objects
 * or as plain strings, and selectedPosition marks a single row with a select box.
 */
package artwork;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.evnelio.app.mp3cscp.R;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.GlideException;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.target.Target;

public class ArtworkAdapter extends BaseAdapter {
    /**
     * Spinner tint, read from the theme's colorPrimary, with colorHighlighted as the fallback when
     * that attribute gives no color.
     */
    private final int highlightColor;
    private Context context;
    /**
     * The caller's list is stored as it is, not copied, so the empty strings written after failed
     * loads also appear in the caller's list.
     */
    private ArrayList imageUrls;
    private boolean saveAsFile = false;
    /**
     * -1 means that no row is selected; getView shows the select box only for a non-negative
     * match.
     */
    private int selectedPosition = -1;

    public ArtworkAdapter(Context context) {
        this.context = context;

        TypedValue typedValue = new TypedValue();
        TypedArray arr = this.context.obtainStyledAttributes(
                typedValue.data, new int[] {R.attr.colorPrimary});
        highlightColor = arr.getColor(0,
                this.context.getResources().getColor(R.color.colorHighlighted, this.context.getTheme()));
        // The TypedArray goes back to its pool here and must not be read after this call.
        arr.recycle();
    }

    ArrayList getImageUrls() {
        return imageUrls;
    }

    String getUrlAt(int i) {
        return (String) imageUrls.get(i);
    }

    public String getUrl(int i) {
        return (String) imageUrls.get(i);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSaveAsFile(boolean isFile) {
        saveAsFile = isFile;
    }

    public void setImageUrls(ArrayList imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // Stays null until setImageUrls is called, and the grid then shows zero rows instead of
        // failing.
        if (imageUrls != null)
            return imageUrls.size();

        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns 0 for every position; the fragment reads entries through getUrlAt instead.
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, final ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a row with nothing to recycle is inflated, and its views are looked up once and
        // kept in the tag for later binds.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.artwork_listrow, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = view.findViewById(R.id.image);
            viewHolder.notFoundView = view.findViewById(R.id.not_found);
            viewHolder.selectBox = view.findViewById(R.id.select_box);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // An empty string marks a missing image or a failed load. Every entry must be a non-null
        // String, or this cast and call throw.
        if (((String) imageUrls.get(i)).isEmpty()) {
            viewHolder.imageView.setVisibility(View.INVISIBLE);
            viewHolder.notFoundView.setVisibility(View.VISIBLE);
        } else {
            // Each bind builds its own spinner, tinted with ADD mode, which shows until Glide has
            // the image or fails.
            CircularProgressDrawable progressDrawable = new CircularProgressDrawable(context);
            progressDrawable.setColorFilter(highlightColor, PorterDuff.Mode.ADD);
            progressDrawable.setStrokeWidth(5f);
            progressDrawable.setCenterRadius(30f);
            progressDrawable.start();

            // Copied into a final local because the listener runs later and needs to know which
            // entry to blank.
            final int position = i;
            Object imgUrl;
            // With saveAsFile set, a stored path string is wrapped in a File so Glide reads it
            // from disk; otherwise the string goes to Glide unchanged.
            if (saveAsFile)
                imgUrl = new File((String) imageUrls.get(i));
            else
                imgUrl = imageUrls.get(i);

            Glide.with(context)
                    .load(imgUrl)
                    .placeholder(progressDrawable)
                    .error(R.drawable.vd_cancel)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide put the drawable into the ImageView
                            // itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                    boolean isFirstResource) {
                            // an empty entry makes the row show the not-found image
                            imageUrls.set(position, "");
                            // The rebind takes the empty-string branch for this position, so the
                            // failed image is not requested again.
                            notifyDataSetChanged();
                            // Returning false lets Glide show the vd_cancel error drawable until
                            // the refresh replaces the row.
                            return false;
                        }
                    })
                    .into(viewHolder.imageView);

            // Set explicitly because a recycled row may still be in the not-found state of an
            // earlier entry.
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.notFoundView.setVisibility(View.GONE);
        }

        // Recycled rows may carry a visible select box, so every bind sets it one way or the
        // other.
        if (selectedPosition > -1 && selectedPosition == i)
            viewHolder.selectBox.setVisibility(View.VISIBLE);
        else
            viewHolder.selectBox.setVisibility(View.GONE);

        return view;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    static class ViewHolder {
        ImageView imageView;
        ImageView notFoundView;
        ImageView selectBox;
    }
}
