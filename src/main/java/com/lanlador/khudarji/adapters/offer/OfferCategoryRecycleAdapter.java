/*
 * Shows offers grouped by category. Each row titles its category and nests a two-column grid of
 * that category's offers, driven by an OfferProductRecycleAdapter. A cart click inside a grid
 * collects the products of every offer in that category. It passes them to
 * CartOperation.addSubCartProduct together with the child adapter, the clicked position and the
 * product id. Ids and view types both equal the row position.
 */
package com.lanlador.khudarji.adapters.offer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.custom.CartOperation;
import com.lanlador.khudarji.custom.SpacesItemDecoration;
import com.lanlador.khudarji.interfaces.OnCartItemClickListener;
import com.lanlador.khudarji.models.home.offer.Category;
import com.lanlador.khudarji.models.home.offer.Offer;
import com.lanlador.khudarji.models.product.Product;

import java.util.ArrayList;
import java.util.List;

public class OfferCategoryRecycleAdapter extends RecyclerView.Adapter<OfferCategoryRecycleAdapter.ViewHolder> {

    private Activity context;
    private final List<Category> categoryList;

    public OfferCategoryRecycleAdapter(Activity activity, List<Category> items) {
        this.context = activity;
        this.categoryList = items;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_offer_company_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Category category = categoryList.get(position);

        // The category name sits between quote marks with a space on each side, after the
        // localized offers label.
        holder.tv_company_name.setText(context.getResources().getString(R.string.offers) + " \" " + category.getName() + " \" ");

        final List<Offer> offerList = category.getOffers();

        // A new layout manager and a new child adapter are built on every bind, replacing those of
        // the recycled row. Each section's clicks refresh that section's own adapter.
        holder.rv_products.setLayoutManager(new GridLayoutManager(context, 2));
        final OfferProductRecycleAdapter offerProductAdapter = new OfferProductRecycleAdapter(context, offerList);
        offerProductAdapter.setOnClickListener(new OnCartItemClickListener() {
            @Override
            public void onAddSubProductClick(int type, int position, Product product) {
                // The list is rebuilt at click time from offerList. The child adapter holds this
                // same list, so offers it has removed since the bind are left out.
                ArrayList<Product> sub_product_list = new ArrayList<>();
                for (int i = 0; i < offerList.size(); i++)
                    sub_product_list.add(offerList.get(i).getProduct());

                // position is the index inside this section's grid, not in categoryList. The
                // product id is passed as a string.
                CartOperation.addSubCartProduct(context, type, sub_product_list, offerProductAdapter,
                        position, String.valueOf(product.getPId()), null);
            }
        });
        holder.rv_products.setAdapter(offerProductAdapter);

        // Without the count check, each rebind of a recycled row would add one more decoration and
        // widen the gaps again.
        int spacing = 8;
        // The decoration, with a spacing of 8, is added on the row's first bind only.
        if (holder.rv_products.getItemDecorationCount() == 0)
            holder.rv_products.addItemDecoration(new SpacesItemDecoration(spacing));
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a section row is reused only for the same
        // position.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;
        private final TextView tv_company_name;
        private final RecyclerView rv_products;

        private ViewHolder(View view) {
            super(view);

            this.mView = view;
            this.tv_company_name = view.findViewById(R.id.tv_company_name);
            this.rv_products = view.findViewById(R.id.rv_products);
        }
    }
}
