/*
 * Lists an order's cost lines, each as a title and a value followed by the currency string. The
 * last row is treated as the grand total: it shows a divider, and its title and value turn bold
 * red.
 */
package com.lanlador.khudarji.adapters.order;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.models.order.Total;

import java.util.List;

public class OrderTotalRecycleAdapter extends RecyclerView.Adapter<OrderTotalRecycleAdapter.ViewHolder> {

    private final List<Total> totalList;

    private Activity context;

    public OrderTotalRecycleAdapter(Activity context, List<Total> totalList) {
        this.context = context;
        this.totalList = totalList;
        setHasStableIds(true);
    }

    @Override
    public OrderTotalRecycleAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_order_total_row, parent, false);
        return new OrderTotalRecycleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Total total = totalList.get(position);

        // The divider is hidden first on every row so that only the last position shows it.
        holder.view_line.setVisibility(View.GONE);
        holder.tv_title.setText(total.getText());
        holder.tv_total.setText(total.getValue() + " " + context.getResources().getString(R.string.SAR));

        // Only the final position matches, so in a list of three totals only position 2 gets the
        // divider and red style.
        if (position == totalList.size() - 1) {
            holder.view_line.setVisibility(View.VISIBLE);
            setStyleRed(holder.tv_title);
            setStyleRed(holder.tv_total);
        }
    }

    /**
     * Keeps the view's current typeface family and adds bold, with red text.
     */
    private void setStyleRed(TextView textView) {
        textView.setTextColor(context.getResources().getColor(R.color.red));
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return totalList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, and the row id is the position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final View view_line;

        private final TextView tv_title;
        private final TextView tv_total;


        private ViewHolder(View view) {
            super(view);
            mView = view;
            view_line = mView.findViewById(R.id.view_line);

            tv_title = mView.findViewById(R.id.tv_title);
            tv_total = mView.findViewById(R.id.tv_total);

        }
    }


}
