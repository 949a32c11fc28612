/*
 * Binds each GameItem into one cell of the more-recommended grid, using a single item layout and
 * an empty starting list that the fragment later fills or extends. onViewCreated sets up the cover
 * image once per created cell, and convert then fills text and images for whichever item that cell
 * shows.
 */
package com.meta.android.mpg.mix.ffgg44s;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.meta.android.mpg.assistant.model.GameItem;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.view.FixedRatioImageView;
import com.meta.android.mpg.foundation.view.RoundImageView;
import com.meta.android.mpg.mix.adapter.SingleTypeAdapter;
import com.meta.android.mpg.mix.adapter.ViewHolder;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.ImageLoader;
import com.meta.android.mpg.mix.util3.ScreenUtils;

import java.util.ArrayList;

public class MoreRecGameAdapter extends SingleTypeAdapter<GameItem> {

    public MoreRecGameAdapter(Context context) {
        super(context, ResourceHelper.getLayoutId("mpg_item_more_rec_game"), new ArrayList<GameItem>());
    }

    /**
     * Fills the name, the icon with rounded corners, the score and the cover image; the score
     * keeps one decimal, so a score of 8.66 shows as "8.7".
     */
    @Override
    protected void convert(ViewHolder holder, GameItem item, int position) {
        holder.setText(ResourceHelper.getId("tv_game_name"), item.name);
        ImageLoader.load((ImageView) holder.getView(ResourceHelper.getId("iv_icon")), item.iconUrl,
                ScreenUtils.pxToDp(AppContext.getContext(), 6f));
        holder.setText(ResourceHelper.getId("tv_score"), String.format("%.1f", item.score));
        ImageLoader.load((FixedRatioImageView) holder.getView(ResourceHelper.getId("iv_image")), item.imageUrl,
                0, "mpg_image_place_holder_top_8", "mpg_image_place_holder_top_8", null);
    }

    /**
     * Runs once per new cell, not per item. The cast requires the iv_image view to be a
     * RoundImageView as well as a FixedRatioImageView, or a ClassCastException is thrown.
     */
    @Override
    public void onViewCreated(ViewHolder holder, View item) {
        FixedRatioImageView ivImage = (FixedRatioImageView) holder.getView(ResourceHelper.getId("iv_image"));
        RoundImageView roundImageView = (RoundImageView) ivImage;
        roundImageView.setTopCornerRadius(ScreenUtils.pxToDp(AppContext.getContext(), 8f));
        ivImage.setSize(118, 92, false);
    }
}
