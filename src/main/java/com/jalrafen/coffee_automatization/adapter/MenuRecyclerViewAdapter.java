/*
 * Binds menu rows from the product_row layout in one of two modes: a list of products, or, when
 * the category list is non-empty, a list of categories that replaces the products entirely. For a
 * product row it first reads any saved copy of the product from ModifiersChoiceDataBase and copies
 * valid saved modifier choices onto the displayed product. It then fills picture, title,
 * description, price or points, and weight or volume, and wires the price button to the basket
 * callback. Category rows reuse the icon and title and hide the rest. Row clicks go to a listener
 * that only logs until setOnItemClickListener replaces it.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Info;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MenuRecyclerViewAdapter extends RecyclerView.Adapter<MenuRecyclerViewAdapter.ViewHolder> {
    /**
     * Taken from MainActivity at construction and passed to every Picasso load.
     */
    private Bitmap.Config config;
    private List<Product> products;
    private List<Category> categories;
    private Context context;
    private OnItemButtonCLickListener callbackBucket;
    private OnItemClickListener onItemClickListener;
    /**
     * View type ids; the type is chosen for the whole adapter, not per position.
     */
    private static final int PRODUCT_TYPE_ID = 0;
    private static final int CATEGORY_TYPE_ID = 1;

    /**
     * Product-only mode: the empty category list makes every row a product.
     */
    public MenuRecyclerViewAdapter(List<Product> products, OnItemButtonCLickListener productAddedToBucketCallback, Context context) {
        this(products, new ArrayList<Category>(), productAddedToBucketCallback, context);
    }

    public MenuRecyclerViewAdapter(List<Product> products, List<Category> categories, OnItemButtonCLickListener productAddedToBucketCallback, Context context) {
        this.products = products;
        this.categories = categories;
        this.context = context;
        this.config = MainActivity.getBitmapConfig();
        callbackBucket = productAddedToBucketCallback;
        // Placeholder listener that only logs; row clicks have no other effect until
        // setOnItemClickListener is called.
        onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(Product product) {
                Log.e("wow click", "product empty");
            }

            @Override
            public void onItemClick(List<Category> categories, int position) {
                Log.e("wow click", "category empty");
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, and categories win whenever the list has any entry.
        return categories.size() == 0 ? PRODUCT_TYPE_ID : CATEGORY_TYPE_ID;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both modes share one layout, so a single holder class serves either type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_row, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case PRODUCT_TYPE_ID:
                final Product product = products.get(position);
                // The saved product is null when nothing is stored for this id. Otherwise its
                // choices are merged into the displayed product, changing the modifiers and price
                // it shows.
                Product readFromDatabase = ModifiersChoiceDataBase.readProduct(product.getId(), context);
                if (readFromDatabase != null) {
                    checkModifiersAndChangeIfNeeded(readFromDatabase, product);
                }
                if (!TextUtils.isEmpty(product.getPic())) {
                    // The center_crop resource chooses between cropping the image to fill the icon
                    // and fitting it whole inside.
                    if (context.getResources().getBoolean(R.bool.center_crop)) {
                        Picasso.with(holder.icon.getContext())
                                .load(product.getPic())
                                .config(config)
                                .fit()
                                .centerCrop()
                                .into(holder.icon);
                    } else {
                        Picasso.with(holder.icon.getContext())
                                .load(product.getPic())
                                .config(config)
                                .fit()
                                .centerInside()
                                .into(holder.icon);
                    }
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    //no image
                    holder.icon.setVisibility(View.GONE);
                }
                holder.title.setText(product.getTitle());
                // An empty description hides the line, so a recycled row does not keep an earlier
                // product's text.
                if (!product.getDescription().isEmpty()) {
                    holder.description.setText(product.getDescription());
                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.GONE);
                }
                // The price includes the selected modifiers, so it reflects any choices restored
                // above.
                double sum = product.getPriceWithModifiers();

                // A non-zero point cost replaces the ruble price. Otherwise whole sums drop
                // decimals, e.g. 120.0 shows "120 руб." while 120.5 shows "120.5 руб.".
                if (product.getPoints() == 0) {

                    if (sum - (int) sum == 0) {
                        holder.order.setText(String.format("%s руб.", (int) sum));
                    } else
                        holder.order.setText(String.format("%s руб.", sum));
                } else {

                    holder.order.setText(String.valueOf(product.getPoints()));
                }
                double weight = product.getWeight();
                double volume = product.getVolume();
                // Weight takes precedence over volume, and both are cut to whole numbers, e.g.
                // weight 250.7 shows "250 г".
                if (weight != 0) {
                    holder.weight.setText(String.format("%s г", (int) product.getWeight()));
                    holder.weight.setVisibility(View.VISIBLE);
                } else if (volume != 0) {
                    holder.weight.setText(String.format("%s мл", (int) product.getVolume()));
                    holder.weight.setVisibility(View.VISIBLE);
                } else {
                    holder.weight.setVisibility(View.GONE);

                }

                // Logs the price text and position, then plays the shake animation on the price
                // button.
                holder.order.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        AnalyticsTracker.sendEvent(context, R.string.menuScreen, "price_shaked", holder.order.getText() + ", " + position);
                        Animation animationShake = AnimationUtils.loadAnimation(context, R.anim.shake);
                        holder.order.startAnimation(animationShake);
                        // The long press is consumed, so releasing it adds nothing to the basket.
                        return true;
                    }
                });
                // A click sends two analytics events and hands the product and its whole row view
                // to the basket callback.
                holder.order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsTracker.sendEvent(context, R.string.menuScreen, "price_backlight", holder.order.getText() + ", " + position);
                        AnalyticsTracker.sendEvent(context, R.string.menuScreen, "product_added", product.getId() + ", " + position);
                        callbackBucket.onClick(product, holder.rootView);
                    }
                });
                // Tints the basket icon with the main color and places it to the left of the
                // button text.
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
                drawable.setColorFilter(context.getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
                holder.order.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                if (BuildConfig.FLAVOR.contains("demo")) {
                    int color = Color.parseColor(CompanyData.getActionColor(context));
                    holder.order.setTextColor(color);
                }

                // The listener captures the product bound at this position, so each rebind
                // replaces it with the new row's product.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("wow click", "product");
                        onItemClickListener.onItemClick(product);
                    }
                });
                break;
            case CATEGORY_TYPE_ID:
                // Category rows show only the category's icon and title.
                Info info = categories.get(position).getInfo();
                if (!TextUtils.isEmpty(info.getPic())) {
                    if (context.getResources().getBoolean(R.bool.center_crop)) {
                        Picasso.with(holder.icon.getContext())
                                .load(info.getPic())
                                .config(config)
                                .fit()
                                .centerCrop()
                                .into(holder.icon);
                    } else {
                        Picasso.with(holder.icon.getContext())
                                .load(info.getPic())
                                .config(config)
                                .fit()
                                .centerInside()
                                .into(holder.icon);
                    }
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    //no image
                    holder.icon.setVisibility(View.GONE);
                }
                holder.title.setText(info.getTitle());
                // Description, price button and weight have no category counterpart, so they are
                // hidden.
                holder.description.setVisibility(View.GONE);
                holder.order.setVisibility(View.GONE);
                holder.weight.setVisibility(View.GONE);
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("wow click", "category");
                        // Passes the whole list plus the position so the listener can pick out the
                        // category.
                        onItemClickListener.onItemClick(categories, position);
                    }
                });
                break;
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Counts categories when there are any, otherwise products, in step with getItemViewType.
        return categories.size() != 0 ? categories.size() : products.size();
    }

    /**
     * Holds the row's child views; rootView takes the row click and is passed to the basket
     * callback.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        TextView title;
        TextView description;
        TextView weight;
        Button order;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            icon = (ImageView) view.findViewById(R.id.product_icon);
            title = (TextView) view.findViewById(R.id.product_title);
            description = (TextView) view.findViewById(R.id.product_description);
            weight = (TextView) view.findViewById(R.id.product_weight);
            order = (Button) view.findViewById(R.id.price_button);
        }
    }

    /**
     * Receives the product and its row view when the price button is tapped.
     */
    public interface OnItemButtonCLickListener {
        void onClick(Product item, View view);
    }

    /**
     * One overload handles product rows, the other handles category rows with the list and
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(Product item);

        void onItemClick(List<Category> categoryList, int position);
    }

    /**
     * Copies saved modifier selections onto currentProduct in place, matching modifiers by id;
     * readFromDatabase is only read.
     */
    private void checkModifiersAndChangeIfNeeded(Product readFromDatabase, Product currentProduct) {
        List<GroupModifier> groupModifierListFromDatabase = readFromDatabase.getGroupModifiers();
        List<SingleModifier> singleModifierListFromDatabase = readFromDatabase.getSingleModifiers();
        List<GroupModifier> groupModifierList = currentProduct.getGroupModifiers();
        List<SingleModifier> singleModifierList = currentProduct.getSingleModifiers();


        // Both group lists must be present; if either is null, no group choice is restored and the
        // required check below is skipped too.
        if (groupModifierList != null && groupModifierListFromDatabase != null) {
            for (int i = 0; i < groupModifierList.size(); i++) {
                boolean found = false;
                for (int j = 0; j < groupModifierListFromDatabase.size(); j++) {
                    //если модификатор найден, рассматриваем и меняем выбранный
                    if (groupModifierListFromDatabase.get(j).getModifierId().equals(groupModifierList.get(i).getModifierId())) {
                        // A saved index is restored only if it still fits the current choices,
                        // e.g. saved index 3 with three choices (0 to 2) is ignored and the
                        // current selection stays.
                        if (groupModifierListFromDatabase.get(j).getSelectedChoice() < groupModifierList.get(i).getChoices().size()) {
                            groupModifierList.get(i).setSelectedChoice(groupModifierListFromDatabase.get(j).getSelectedChoice());
                        }
                        found = true;
                        break;
                    }
                }
                //если модификатор не найден и он обязательный, нужно открыть страницу продукта
                if (!found && groupModifierList.get(i).isRequired()) {
                    currentProduct.setNeedToOpenProductPage(true);
                }
            }
        }
        // Loops over saved entries first, and each stops at the first current modifier with the
        // same id; null entries on either side are skipped.
        if (singleModifierList != null && singleModifierListFromDatabase != null) {
            for (int i = 0; i < singleModifierListFromDatabase.size(); i++) {
                for (int j = 0; j < singleModifierList.size(); j++) {
                    if (singleModifierListFromDatabase.get(i) != null && singleModifierList.get(j) != null
                            && singleModifierListFromDatabase.get(i).getModifier_id().equals(singleModifierList.get(j).getModifier_id())) {
                        // A saved count above the current max is dropped, e.g. saved 4 with max 3
                        // leaves the current count unchanged.
                        if (singleModifierListFromDatabase.get(i).getCount() <= singleModifierList.get(j).getMax()) {
                            singleModifierList.get(j).setCount(singleModifierListFromDatabase.get(i).getCount());
                        }
                        break;
                    }
                }
            }
        }
    }
}
