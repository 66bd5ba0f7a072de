/*
 * Lists businesses by name and address as search results and hands the tapped business to a
 * listener. Each row view is its own click handler, set once when the holder is created, and it
 * looks up the business from the holder's current adapter position, so the list and the positions
 * must agree when a row is tapped. The list is held by reference, as in the other adapters.
 */
package com.dranelio.truek.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranelio.truek.R;
import com.dranelio.truek.core.Pojos.Business;

import java.util.List;

public class AdapterSearchBusiness extends RecyclerView.Adapter<AdapterSearchBusiness.ViewHolder> {
    private List<Business> mDataset;
    private Context context;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Business business);
    }

    /**
     * Inner rather than static, so the click handler can reach the adapter's list and listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textNombre, textDomicilio, textStatus;
        public ImageView imgLogo;

        public ViewHolder(View v) {
            super(v);
            textNombre = (TextView) v.findViewById(R.id.textNombre);
            textDomicilio = (TextView) v.findViewById(R.id.textDomicilio);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time instead of being stored at bind, so a row that
            // moved since binding still reports the business it shows.
            int pos = getAdapterPosition();
            Business business = mDataset.get(pos);
            if (listener != null) {
                listener.onItemClick(business);
            }
        }
    }

    public AdapterSearchBusiness(List<Business> mDataset, Context context, OnItemClickListener listener) {
        this.context = context;
        this.mDataset = mDataset;
        this.listener = listener;
    }

    @Override
    public AdapterSearchBusiness.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_business, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Business business = mDataset.get(position);
        holder.textNombre.setText(business.getNombre());
        // Only name and address are filled; the address uses the same format as the business
        // cards.
        holder.textDomicilio.setText("Calle: " + business.getCalle() + "   Número: " + business.getNumero() +
                "   Colonia: " + business.getColonia());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
