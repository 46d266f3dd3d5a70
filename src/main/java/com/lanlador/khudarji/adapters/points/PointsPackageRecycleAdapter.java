/*
 * Shows point packages as rows of name and point count, and hands the tapped package to the
 * listener given at construction. RecyclerView calls onCreateViewHolder to inflate a row, then
 * onBindViewHolder to fill it from the list entry at that position. The list is held by reference,
 * so the caller owns its contents and must notify the adapter after changing it.
 */
package com.lanlador.khudarji.adapters.points;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.interfaces.OnItemClickListener;
import com.lanlador.khudarji.models.points.PointPackage;

import java.util.List;

public class PointsPackageRecycleAdapter extends RecyclerView.Adapter<PointsPackageRecycleAdapter.ViewHolder> {
    private Activity context;
    private final List<PointPackage> pointList;
    private OnItemClickListener<PointPackage> itemClickListener;
    private int row_index = -1;

    /**
     * Stable ids are switched on here, and getItemId returns the position itself, so an item's id
     * is its index in the list rather than anything taken from the package.
     */
    public PointsPackageRecycleAdapter(Activity context, List<PointPackage> pointList, OnItemClickListener<PointPackage> itemClickListener) {
        this.context = context;
        this.pointList = pointList;
        this.itemClickListener = itemClickListener;
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_point_package_row, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PointPackage pointPackage = pointList.get(position);
        holder.tv_package_name.setText(pointPackage.getName());
        // The count and the localized point label are joined with a space, e.g. 500 becomes "500 "
        // followed by the label.
        holder.tv_package_points.setText(pointPackage.getPointsAmount() + " " + context.getResources().getString(R.string.point));

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets the package captured when this row was bound.
                itemClickListener.onItemClick(pointPackage);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pointList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder made for one
        // position is not handed to another.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView tv_package_name;
        private final TextView tv_package_points;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            tv_package_name = view.findViewById(R.id.tv_package_name);
            tv_package_points = view.findViewById(R.id.tv_package_points);
        }
    }
}
