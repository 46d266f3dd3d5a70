/*
 * Shows a list of categories as rows, draws one selected row with a bordered background, and
 * reports clicks to the listener passed to the constructor. The first entry shows a drawable
 * resource icon, and the others load a remote image through SettingsUtils. The selection lives in
 * row_index and starts at -1, and in that state the first row is drawn as selected. A click stores
 * the row's position and rebinds every row, so the highlight moves to the clicked row.
 */
package com.lanlador.khudarji.adapters.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.interfaces.OnItemClickListener;
import com.lanlador.khudarji.models.home.Category;
import com.lanlador.khudarji.tools.utils.SettingsUtils;

import java.util.List;

public class CategoryRecycleAdapter extends RecyclerView.Adapter<CategoryRecycleAdapter.ViewHolder> {

    private Activity context;
    private final List<Category> categoryList;

    private OnItemClickListener<Category> mListener;
    /**
     * Index of the selected row. The value -1 means no click has happened yet, and row 0 is then
     * shown as selected.
     */
    private int row_index = -1;

    public CategoryRecycleAdapter(Activity activity, List<Category> items, OnItemClickListener<Category> mListener) {
        this.context = activity;
        this.categoryList = items;
        this.mListener = mListener;
        // Ids equal positions (see getItemId), so an id identifies a slot, not a category.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_category_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final Category category = categoryList.get(position);

        holder.tv_category.setText(category.getName());

        if (position == 0) {
            holder.imv_category.setImageResource(category.getIcon());
        }

        else {
            // With a null or empty image the image view is left unchanged.
            if (category.getImage() != null && !category.getImage().equals(""))
                SettingsUtils.loadImage(context, category.getImage(), holder.imv_category, null);
        }

        if (row_index == position)
            holder.mView.setBackgroundResource(R.drawable.bottom_green_line_white_rect_2dp);
        else
            holder.mView.setBackgroundResource(0);

        // This must run after the block above. With row_index at -1, that block cleared row 0's
        // background, and this puts the highlight back, so before any click row 0 looks selected.
        if (row_index == -1) {
            if (position == 0)
                holder.mView.setBackgroundResource(R.drawable.bottom_green_line_white_rect_2dp);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one captured at bind time. notifyDataSetChanged then rebinds
                // every row, which clears the old highlight and draws the new one.
                row_index = position;
                mListener.onItemClick(category);

                notifyDataSetChanged();
            }
        });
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
        // Every position gets its own view type, so a holder is reused only for the same position.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;
        private final LinearLayout linear_edit_delete;
        private final TextView tv_category;
        private final ImageView imv_category;


        private ViewHolder(View view) {
            super(view);

            this.mView = view;
            this.linear_edit_delete = view.findViewById(R.id.linear_edit_delete);
            this.tv_category = view.findViewById(R.id.tv_category);
            this.imv_category = view.findViewById(R.id.imv_category);
        }
    }
}
