/*
 * Shows a list of businesses as cards, one per Business, with name, address, a status label and a
 * logo. Each bind fills the text views at once, then loads the logo on a fresh worker thread and
 * posts it back to the view, using the view's tag to drop logos that arrive after the holder was
 * rebound. Tapping a logo opens the registration screen for that business, passing the Business
 * along. The list is held by reference, so the adapter shows whatever the caller's list contains
 * when rows are bound.
 */
package com.dranelio.truek.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranelio.truek.R;
import com.dranelio.truek.controllers.RegisterBusinessActivity;
import com.dranelio.truek.core.TConstants;
import com.dranelio.truek.core.Pojos.Business;
import com.dranelio.truek.utils.TImageUtils;

import java.util.List;

public class AdapterBusiness extends RecyclerView.Adapter<AdapterBusiness.ViewHolder> {
    private Context context;
    private List<Business> mDataset;

    /**
     * Looks up the card's four views once per inflated card, so binding only has to set their
     * contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textNombre, textDomicilio, textStatus;
        public ImageView imgLogo;

        public ViewHolder(View v) {
            super(v);
            textNombre = (TextView) v.findViewById(R.id.textNombre);
            textDomicilio = (TextView) v.findViewById(R.id.textDomicilio);
            textStatus = (TextView) v.findViewById(R.id.textStatus);
            imgLogo = (ImageView) v.findViewById(R.id.imgLogo);
        }
    }

    public AdapterBusiness(List<Business> mDataset, Context context) {
        this.context = context;
        this.mDataset = mDataset;
    }

    @Override
    public AdapterBusiness.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_business, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Business negocio = mDataset.get(position);
        holder.textNombre.setText(negocio.getNombre());
        holder.textDomicilio.setText("Calle: " + negocio.getCalle() + "   Número: " + negocio.getNumero() +
                "   Colonia: " + negocio.getColonia());
        // Maps the stored status code to its label; a code outside "0" to "4", such as "5", leaves
        // the status text blank.
        String statusString = "";
        switch (negocio.getEst()){
            case "0": statusString = "Pendiente de pago";
                break;
            case "1": statusString = "Proceso de aprobación";
                break;
            case "2": statusString = "Aprobada";
                break;
            case "3": statusString = "Rechazada";
                break;
            case "4": statusString = "Vencida";
                break;
        }
        holder.textStatus.setText(statusString);
        // The logo is fetched over the network, which must stay off the main thread, so each bind
        // starts its own worker thread. The tag names the business the holder shows now.
        holder.imgLogo.setTag(negocio);
        new Thread(new Runnable() {
            @Override
            public void run() {
                TImageUtils imgUtil = new TImageUtils(context);
                // The path joins the base images address with the owner's user id, the business id
                // and the logo file name, e.g. user 7, business 12 and logo a.png give
                // IMAGES_URL/7/12/a.png.
                final Bitmap imgLogo = imgUtil.getImageFromUrlString(TConstants.IMAGES_URL + "/" + negocio.getIdUsuario() + "/" + negocio.getId() + "/" + negocio.getLogo());
                // Views may only be touched on the UI thread, so the bitmap is handed back through
                // the view's message queue. A holder rebound meanwhile keeps its new business's logo.
                holder.imgLogo.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check is by identity: if a holder bound to business A is rebound to
                        // B before A's logo arrives, the tag is B and A's bitmap is discarded.
                        if (holder.imgLogo.getTag() == negocio) holder.imgLogo.setImageBitmap(imgLogo);
                    }
                });
            }
        }).start();
        // The listener is replaced on every bind, so a recycled card opens the business it shows
        // now; the Business goes into the intent under the key "negocio".
        holder.imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, RegisterBusinessActivity.class);
                i.putExtra("negocio", negocio);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
