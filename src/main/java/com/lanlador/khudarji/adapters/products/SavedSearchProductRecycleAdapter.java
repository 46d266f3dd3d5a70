/*
 * Lists saved searches by name, showing at most the first five, and passes the tapped entry to the
 * listener. The list is held by reference, so entries past the fifth stay in it but are never
 * bound.
 */
package com.lanlador.khudarji.adapters.products;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.interfaces.OnItemClickListener;
import com.lanlador.khudarji.models.product.SearchProduct;

import java.util.List;

public class SavedSearchProductRecycleAdapter extends RecyclerView.Adapter<SavedSearchProductRecycleAdapter.ViewHolder> {
    private Activity context;
    private final List<SearchProduct> searchProductList;
    private OnItemClickListener<SearchProduct> mListener;

    public SavedSearchProductRecycleAdapter(Activity context, List<SearchProduct> searchProductList, OnItemClickListener<SearchProduct> listener) {
        this.context = context;
        this.searchProductList = searchProductList;
        this.mListener = listener;
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_saved_search_row, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Binding reads the name straight from the list at this position.
        holder.tv_search_name.setText(searchProductList.get(position).getName());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is looked up again from the list at tap time, by the position captured
                // when the row was bound.
                mListener.onItemClick(searchProductList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the count at 5: a list of 8 gives 5 rows, a list of 3 gives 3, and an empty list
        // gives none.
        if (searchProductList.size() > 5)
            return 5;
        else
            return searchProductList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not reused between rows.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView tv_search_name;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            tv_search_name = view.findViewById(R.id.tv_search_name);

        }
    }
}
