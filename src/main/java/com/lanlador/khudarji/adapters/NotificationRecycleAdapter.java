/*
 * Binds a list of Notification objects to rows inflated from rv_notification_row. Each row copies
 * the notification's title, body and creation date into three text views. The adapter keeps the
 * list reference it was given rather than a copy, so getItemCount and onBindViewHolder always read
 * the caller's current contents. Changes to that list appear only after the RecyclerView is told
 * to refresh.
 */
package com.lanlador.khudarji.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.models.Notification;

import java.util.List;

/**
 * Read-only list of the user's notifications: title, text and date per row.
 */
public class NotificationRecycleAdapter extends RecyclerView.Adapter<NotificationRecycleAdapter.ViewHolder> {
    private Activity context;
    /**
     * Its size is the row count and its order is the row order.
     */
    private final List<Notification> notificationList;

    public NotificationRecycleAdapter(Activity context, List<Notification> notificationList) {
        this.context = context;
        this.notificationList = notificationList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params, while leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_notification_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The RecyclerView supplies a position in 0..getItemCount()-1 of this same list.
        final Notification notification = notificationList.get(position);
        holder.tv_notification_title.setText(notification.getTitle());
        holder.tv_notification_body.setText(notification.getBody());
        // The date string is shown as received, with no parsing or formatting.
        holder.tv_notification_date.setText(notification.getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_notification_title;
        private final TextView tv_notification_body;
        private final TextView tv_notification_date;

        /**
         * The three text views are looked up once per inflated row, so binding does not search the
         * view tree again.
         */
        private ViewHolder(View view) {
            super(view);
            tv_notification_title = view.findViewById(R.id.tv_notification_title);
            tv_notification_body = view.findViewById(R.id.tv_notification_body);
            tv_notification_date = view.findViewById(R.id.tv_notification_date);
        }
    }
}
