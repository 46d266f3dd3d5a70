/*
 * Lists point entries as rows of reason, amount and creation date, read straight from the list
 * passed in; rows have no click handling. RecyclerView inflates rows in onCreateViewHolder and
 * fills them in onBindViewHolder. The list is held by reference, so the caller must notify the
 * adapter after changing it.
 */
package com.lanlador.khudarji.adapters.points;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.models.points.Point;

import java.util.List;

public class PointsRecycleAdapter extends RecyclerView.Adapter<PointsRecycleAdapter.ViewHolder> {
    private Activity context;
    private final List<Point> pointList;

    public PointsRecycleAdapter(Activity context, List<Point> pointList) {
        this.context = context;
        this.pointList = pointList;
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_point_row, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Point point = pointList.get(position);
        holder.tv_point_reason.setText(point.getReason());
        holder.tv_point_amount.setText(point.getAmount());
        holder.tv_point_date.setText(point.getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return pointList.size();
    }

    @Override
    public long getItemId(int position) {
        // With stable ids on, each row's id is just its position in the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row a separate view type, so holders are not reused
        // across positions.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView tv_point_reason;
        private final TextView tv_point_amount;
        private final TextView tv_point_date;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            tv_point_reason = view.findViewById(R.id.tv_point_reason);
            tv_point_amount = view.findViewById(R.id.tv_point_amount);
            tv_point_date = view.findViewById(R.id.tv_point_date);
        }
    }
}
