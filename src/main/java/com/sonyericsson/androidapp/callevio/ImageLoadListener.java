package com.sonyericsson.androidapp.callevio;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Loads the icon of one bottom navigation item. A loaded bitmap becomes the icon of the menu item
 * at the same position; either way the item is counted as handled in the view model.
 */
public final class ImageLoadListener implements ImageLoader.ImageListener {

    public final int index;
    public final WebViewActivity activity;

    public ImageLoadListener(int index, WebViewActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Bitmap bitmap = response.getBitmap();
        // Volley first answers at once without a bitmap when the image is not cached; the
        // bitmap or an error follows.
        if (bitmap == null) {
            return;
        }
        activity.bottomNavigation.getMenu().getItem(index).setIcon(new BitmapDrawable(activity.getResources(), bitmap));
        // Only a non-null bitmap is counted, so the first answer without a bitmap is not counted
        // on top of the later bitmap or error.
        iconHandled(true);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        iconHandled(false);
    }

    /**
     * The count goes up before updateIconState runs, because that method reports only once the
     * count equals the config's item count; the other order would miss the last item.
     */
    public void iconHandled(boolean loaded) {
        WebViewActivityViewModel viewModel = activity.viewModel;
        viewModel.naviIconLoadCount++;
        viewModel.updateIconState(index, loaded);
    }
}
