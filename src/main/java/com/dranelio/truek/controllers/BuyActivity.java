/*
 * Screen for picking articles to order from one business: it receives the business in its starting
 * intent, loads that business's articles on a worker thread, and shows them in a list whose check
 * boxes build a map of selected articles. The order button passes the business and that map on to
 * the order data screen, or shows an error dialog when nothing is selected. The map holds the same
 * Article objects as the list, so quantities edited after checking an article travel with it. The
 * list has no adapter until the load succeeds; a failed load or no connection only shows a dialog.
 */
package com.dranelio.truek.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranelio.truek.R;
import com.dranelio.truek.adapters.AdapterBuy;
import com.dranelio.truek.core.Pojos.Article;
import com.dranelio.truek.core.Pojos.Business;
import com.dranelio.truek.core.backend.TBackend;
import com.dranelio.truek.uicomponents.AlertDialogOk;
import com.dranelio.truek.utils.network.TNetworkUtil;

import java.util.HashMap;
import java.util.List;

public class BuyActivity extends AppCompatActivity {
    private RecyclerView mRecyclerViewMain;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private Business negocio;

    private TextView tvName, toolbar_subtitle;
    private Toolbar toolbar;
    private LinearLayout btnOrder;

    /**
     * Selected articles keyed by id, so checking the same article again keeps one entry and
     * unchecking removes it.
     */
    private HashMap<String, Article> articlesSelected = new HashMap<String, Article>();
    /**
     * Written by the loading thread and read on the UI thread after the result is posted back;
     * null means the load failed.
     */
    private List<Article> articles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar_subtitle = (TextView) findViewById(R.id.toolbar_subtitle);
        toolbar_subtitle.setText("Truek");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        tvName = (TextView) findViewById(R.id.tvName);
        btnOrder = (LinearLayout) findViewById(R.id.btnOrder);
        mRecyclerViewMain = (RecyclerView) findViewById(R.id.recyclerView);
        // Declares that item changes do not alter the list view's own size, so it need not
        // re-measure itself on them.
        mRecyclerViewMain.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerViewMain.setLayoutManager(mLayoutManager);

        // The starting intent must carry a parcelable Business under "business"; its name is shown
        // at once and its id drives the article load below.
        negocio = getIntent().getParcelableExtra("business");
        tvName.setText(negocio.getNombre());
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is checked rather than the list, so only articles currently checked
                // count; e.g. checking two and unchecking one still allows an order with one
                // article.
                if (articlesSelected.size() > 0) {
                    Intent i = new Intent(BuyActivity.this, OrderDataActivity.class);
                    i.putExtra("business", negocio);
                    // HashMap is serializable, so the whole selection goes as a single extra,
                    // keyed by article id.
                    i.putExtra("articles", articlesSelected);
                    startActivity(i);
                } else {
                    AlertDialogOk.newInstance("Error", "Necesitas seleccionar al menos un artículo!!").show(getFragmentManager(), "");
                }
            }
        });

        // Runs after the business is read, since the load needs its id.
        getBusiness();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); // close this activity and return to the previous activity (if there is any)
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getBusiness() {
        // Connectivity is checked before any thread starts; without it the user sees a dialog and
        // the list stays empty.
        if (TNetworkUtil.isConnected(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TBackend backend = new TBackend(BuyActivity.this);
                    articles = backend.getArticlesByBusiness(negocio.getId());
                    // The adapter and dialogs touch views, so the result is handed to the UI
                    // thread before it is used.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (articles != null) {
                                mAdapter = new AdapterBuy(articles, BuyActivity.this, new AdapterBuy.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Article article, boolean isAdd) {
                                        if (isAdd) {
                                            // put replaces any earlier entry for the same id with
                                            // this article object, which already carries the
                                            // quantity read from its field.
                                            articlesSelected.put(article.getId(), article);
                                        } else {
                                            if (articlesSelected.containsKey(article.getId())) {
                                                articlesSelected.remove(article.getId());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onQuantityChange(String articleId, int quantityTotal) {
                                        // Only articles already selected are updated; a quantity
                                        // for an unchecked article is ignored here.
                                        if (articlesSelected.containsKey(articleId)) {
                                            Article article = articlesSelected.get(articleId);
                                            article.setCantidad(quantityTotal);
                                            articlesSelected.put(articleId, article);
                                        }
                                    }
                                });
                                mRecyclerViewMain.setAdapter(mAdapter);
                            } else {
                                AlertDialogOk.newInstance("Error", "Hubo un problema al intentar obtener la lista de artículos!!").show(getFragmentManager(), "");
                            }
                        }
                    });
                }
            }).start();
        } else {
            AlertDialogOk.newInstance("Error", "No tiene conexión a Internet!!").show(getFragmentManager(), "");
        }
    }
}
