/*
 * Shows wallet transactions in rv_wallet_transaction_row rows, one per Transactions entry, with
 * its reason, creation date and amount followed by the R.string.SAR text. It only displays data
 * and handles no clicks. The list is the caller's own instance and is read live.
 */
package com.lanlador.khudarji.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarji.R;
import com.lanlador.khudarji.models.wallet.Transactions;

import java.util.List;

public class WalletTransactionRecycleAdapter extends RecyclerView.Adapter<WalletTransactionRecycleAdapter.ViewHolder> {

    private final List<Transactions> transactionsList;
    private Activity context;


    public WalletTransactionRecycleAdapter(Activity context, List<Transactions> transactionsList) {
        this.context = context;
        this.transactionsList = transactionsList;
        // Ids equal positions (see getItemId), so an item's id stays the same only while nothing
        // is inserted or removed before it.
        setHasStableIds(true);
    }

    @Override
    public WalletTransactionRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_wallet_transaction_row, parent, false);
        return new WalletTransactionRecycleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WalletTransactionRecycleAdapter.ViewHolder holder, int position) {

        final Transactions transactions = transactionsList.get(position);

        holder.tv_reason.setText(transactions.getReason());
        holder.tv_date.setText(transactions.getCreatedAt());
        // The amount is turned into text by string concatenation without number formatting, so an
        // amount of 50 reads as 50, a space, then the SAR resource text.
        holder.tv_amount.setText(transactions.getAmount()+" "+context.getResources().getString(R.string.SAR));

    }

    @Override
    public int getItemCount() {
        return transactionsList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Returning the position gives every row its own view type, so a holder is never shared
     * between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_reason;
        private final TextView tv_date;
        private final TextView tv_amount;
        private final View mView;

        private ViewHolder(final View itemView) {
            super(itemView);
            mView = itemView;
            tv_reason = itemView.findViewById(R.id.tv_reason);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_amount = itemView.findViewById(R.id.tv_amount);


        }
    }
}
