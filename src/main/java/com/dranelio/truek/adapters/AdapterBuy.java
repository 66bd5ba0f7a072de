/*
 * Lists a business's articles with name, description, price, a check box and a quantity field, and
 * reports checks and unchecks to a listener. Check state is kept per article id inside the
 * adapter, while quantities are written straight into the Article objects of the list it was
 * given, so the caller sees them through those same objects. Both views carry their position as a
 * tag set at bind time, and their handlers read that tag to find the article currently shown. The
 * listener may be null, in which case checks are only recorded in the adapter.
 */
package com.dranelio.truek.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dranelio.truek.R;
import com.dranelio.truek.core.Pojos.Article;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdapterBuy extends RecyclerView.Adapter<AdapterBuy.ViewHolder> {
    private List<Article> mDataset;
    private Context context;
    private OnItemClickListener listener;
    // Ids of the checked articles, so a recycled holder shows the state of the article it is bound to.
    private Set<String> checkedIds = new HashSet<String>();

    /**
     * Callbacks to the screen that owns the list; onItemClick receives the article with its
     * quantity already set from the field.
     */
    public interface OnItemClickListener {
        void onItemClick(Article article, boolean isAdd);
        void onQuantityChange(String articleId, int quantityTotal);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvDesc, tvPrice;
        public CheckBox chbItem;
        public EditText etQuantity;

        public ViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvDesc = (TextView) v.findViewById(R.id.tvDesc);
            tvPrice = (TextView) v.findViewById(R.id.tvPrice);
            chbItem = (CheckBox) v.findViewById(R.id.chbItem);
            etQuantity = (EditText) v.findViewById(R.id.etQuantity);
        }
    }

    public AdapterBuy(List<Article> mDataset, Context context, OnItemClickListener listener) {
        this.context = context;
        this.mDataset = mDataset;
        this.listener = listener;
    }

    @Override
    public AdapterBuy.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_buy, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Article article = mDataset.get(position);
        holder.tvName.setText(article.getArticulo());
        holder.tvDesc.setText(article.getDesc());
        holder.tvPrice.setText("$" + article.getCosto());
        // The check handler reads the position from this tag instead of capturing it, so it
        // follows whatever position the holder is bound to when the box changes.
        holder.chbItem.setTag(position);
        // The previous listener is removed first, so restoring the state reports nothing.
        holder.chbItem.setOnCheckedChangeListener(null);
        holder.chbItem.setChecked(checkedIds.contains(article.getId()));
        holder.chbItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int position = (int) compoundButton.getTag();
                Article article = mDataset.get(position);
                // The quantity is read from the field at the moment of the check, an empty field
                // counting as 0; e.g. typing 3 and then checking hands the listener an article
                // with quantity 3.
                article.setCantidad(holder.etQuantity.getText().toString().isEmpty() ? 0 : Integer.parseInt(holder.etQuantity.getText().toString()));
                if (b) checkedIds.add(article.getId()); else checkedIds.remove(article.getId());
                if (listener != null) {
                    listener.onItemClick(article, b);
                }
            }
        });
        holder.etQuantity.setTag(position);
        // A quantity of 0 is shown as an empty field rather than "0", matching how an empty field
        // is read back as 0.
        holder.etQuantity.setText(article.getCantidad() == 0 ? "" : String.valueOf(article.getCantidad()));
        holder.etQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit updates the article's quantity right away, whether or not it is
                // checked; clearing the field resets it to 0.
                if (!charSequence.toString().isEmpty()) {
                    int position = (int) holder.etQuantity.getTag();
                    Article article = mDataset.get(position);
                    article.setCantidad(Integer.parseInt(charSequence.toString()));
                } else {
                    int position = (int) holder.etQuantity.getTag();
                    Article article = mDataset.get(position);
                    article.setCantidad(0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
