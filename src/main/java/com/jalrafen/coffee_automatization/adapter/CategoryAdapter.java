/*
 * Binds menu categories to RecyclerView rows that show a title and an optional picture, and
 * reports row clicks by position to a listener that can be replaced. SpacesItemDecoration spaces a
 * two-column grid by splitting the gap between neighbouring cells. getCategories exposes the same
 * list the adapter binds from.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.Category;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public ViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.menu_category_row_icon);
            this.name = (TextView) view.findViewById(R.id.menu_category_row_name);
        }
    }

    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        /**
         * The spacing is given in dp and converted to pixels once: for example, 8 dp at density
         * 2.0 gives 16 px.
         */
        public SpacesItemDecoration(int space, Context context) {

            
            final Resources r = context.getResources();
            this.space = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    space,
                    r.getDisplayMetrics()
            );
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Even positions sit in the left column and odd positions in the right. Each cell
            // takes half the gap on its inner side, so two neighbours add up to the full gap. With
            // a space of 16 px, position 0 gets right = 8 and position 1 gets left = 8. Every cell
            // gets the full space below it, and the first two positions, which form the top row,
            // get no top offset.
            int position = parent.getChildLayoutPosition(view);
    
            outRect.left = position % 2 == 0 ? 0 : space / 2;
            outRect.right = position % 2 == 0 ? space / 2 : 0;
            outRect.bottom = space;

            if(position < 2) outRect.top = 0;
        }
    }

    private List<Category> menu;

    private OnItemClickListener onItemClickListener;
    /**
     * One Picasso for every category adapter, built by the first.
     */
    private static Picasso picasso;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public CategoryAdapter(List<Category> categories,  Context context) {
        this.menu = categories;
        if (picasso == null)
            picasso = new Picasso.Builder(context.getApplicationContext()).defaultBitmapConfig(Bitmap.Config.RGB_565).build();
        // A no-op listener means the click handler has something to call until
        // setOnItemClickListener replaces it.
        onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        };
    }

    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
        	     .inflate(R.layout.category_row_new_oe, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Category category = menu.get(position);

        holder.name.setText(category.getInfo().getTitle());

        // A picture URL is loaded with fit(); the center_crop boolean resource chooses cropping or
        // fitting inside. Without a picture the icon becomes INVISIBLE rather than GONE, so it
        // keeps its space and the titles stay aligned.
        if(!TextUtils.isEmpty(category.getPic())){
            holder.icon.setVisibility(View.VISIBLE);

            if(holder.itemView.getContext().getResources().getBoolean(R.bool.center_crop))
                Picasso.with(holder.icon.getContext()).load(category.getPic()).fit().centerCrop().into(holder.icon);
            else
                Picasso.with(holder.icon.getContext()).load(category.getPic()).fit().centerInside().into(holder.icon);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }



        // The click reports the position captured when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return menu.size();
    }

    /**
     * This is the list the adapter reads from, so changes made through it show up on the next
     * bind.
     */
    public List<Category> getCategories() {
        return menu;
    }
}
