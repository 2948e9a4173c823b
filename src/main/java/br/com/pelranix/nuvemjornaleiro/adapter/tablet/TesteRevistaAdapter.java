/*
 * Lays out a list of Thumb items as shelf rows, where each adapter position is one row holding
 * itensPorLinha thumbnails. getView inflates or reuses a row layout, clears its children, then
 * adds one cell per slot, using a filler layout for slots past the end of the list. Each cell
 * starts a DownloadImageTask for the cover image and carries its Thumb as the image tag. Tapping a
 * cell stores that Thumb in FragmentThumbMinhaEstante.thumbRevista, sends an Analytics screen view
 * and asks the hosting BaseActivity to switch to the details fragment. The context passed in must
 * therefore be a BaseActivity, and act's application context must be an AplicacaoNuvem.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.tablet;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pelranix.library.android.utils.ImageLoader;
import br.com.pelranix.library.android.utils.ImageLoaderListener;
import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.fragments.FragmentThumbMinhaEstante;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadImageTask;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class TesteRevistaAdapter extends BaseAdapter implements
        ImageLoaderListener {

    /**
     * Number of thumbnails per row. It defaults to 2 and is replaced in the constructor by the
     * THUMBPORLINHAS setting when that setting is non-zero. It must stay above zero, since
     * getCount divides by it.
     */
    private int itensPorLinha = 2;
    private List<Thumb> itens;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * classe APLICACAO - Google Analytics
     */
    private Tracker mTracker;
    /**
     * Activity that hosts each image download task and gives access to the AplicacaoNuvem
     * application for the Analytics tracker.
     */
    private Activity act;
    private boolean foiProDownload = false;

    public boolean getFoiProDownload() {
        return foiProDownload;
    }

    String filesDir;

    public TesteRevistaAdapter(Context context, List<Thumb> itens,
            String filesDir, Activity act) {
        this.act = act;
        this.itens = itens;
        this.context = context;
        // A stored value of 0 is treated as unset, which also keeps itensPorLinha from becoming
        // zero.
        if (SocialUtils.getInt(context, "THUMBPORLINHAS") != 0) {
            this.itensPorLinha = SocialUtils.getInt(context,
                    "THUMBPORLINHAS");
        }
        // The loader is created with resizing off, the background-image option on and this adapter
        // as its listener, so onLoad receives its callbacks.
        imageLoader = new ImageLoader(context);
        imageLoader.setResizeImageOn(false);
        imageLoader.setSettingBackgroundImage(true);
        imageLoader.setListener(this);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filesDir = filesDir;
    }

    @Override
    public int getCount() {
        // Counts rows, not items: the item count divided by items per row, rounded up. For
        // example, 5 items with 2 per row gives ceil(2.5) = 3 rows, and a null list gives 0.
        int li = 0;
        if (itens != null) {
            li = (int) Math.ceil(((double) itens.size())
                    / itensPorLinha);
        }
        return li;
    }

    /**
     * A row has no single backing object, so getItem returns null and getItemId returns 0 for
     * every position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given. Either way its old cells are removed below,
        // so thumbnails from a previous position never remain.
        View lineView = (convertView == null) ? inflater.inflate(
                R.layout.jorprateleira, null) : convertView;
        LinearLayout pLay = (LinearLayout) lineView
                .findViewById(R.id.prateleira);
        removerViews(pLay);
        for (int i = 0; i < itensPorLinha; i++) {

            // The flat index of this slot is itensPorLinha * position + i, so with 2 per row, row
            // 2 covers items 4 and 5. Slots past the end of the list get a filler cell, so the
            // last row still gets itensPorLinha cells, while a null entry inside the range adds no
            // cell at all.
            if (((itensPorLinha * position) + i) < itens.size()) {
                Thumb revista = itens.get((itensPorLinha * position) + i);
                if (revista != null) {
                    View view = inflater.inflate(R.layout.prateleira_unica,
                            null);
                    LinearLayout thumblayler = (LinearLayout) view
                            .findViewById(R.id.thumblayleft);

                    ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
                            thumblayler.getLayoutParams());
                    android.widget.LinearLayout.LayoutParams llp;

                    // The first cell gets a right margin and later cells get a left margin, both
                    // BaseActivity.width / 20, with a top margin of width / 18. For example, width
                    // 1200 gives a 60 px side margin and a 66 px top margin.
                    if (i == 0) {
                        mlp.setMargins(0, BaseActivity.width / 18,
                                BaseActivity.width / 20, 0);
                        llp = new android.widget.LinearLayout.LayoutParams(mlp);
                        thumblayler.setLayoutParams(llp);
                    } else {
                        mlp.setMargins(BaseActivity.width / 20,
                                BaseActivity.width / 18, 0, 0);
                        llp = new android.widget.LinearLayout.LayoutParams(mlp);
                        thumblayler.setLayoutParams(llp);
                    }

                    ImageView img = (ImageView) view
                            .findViewById(R.id.thumbimgthumbleft);

                    // A new download task starts for every cell each time the row is bound,
                    // including when a recycled row is rebound.
                    DownloadImageTask dwimg = new DownloadImageTask(img, act);
                    dwimg.execute(revista.getCaminhoImagem());

                    img.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // salvar os dados da revista selecionada para que
                            // possa ser mostrado depois na activity de detalhe
                            // da revista.
                            Thumb revista = (Thumb) v.getTag();
                            // The Thumb comes from the tag set further down, so a tap acts on
                            // whatever Thumb the image is tagged with at that moment, and an
                            // untagged view does nothing.
                            if (revista != null) {
                                // This is a static field shared across all instances, so each new
                                // selection overwrites the previous one.
                                FragmentThumbMinhaEstante.thumbRevista = revista;
                                // enviando Analytics para catálogo de revistas
                                // para o screend detalhes de revistas.
                                AplicacaoNuvem application = (AplicacaoNuvem) act
                                        .getApplicationContext();
                                mTracker = application
                                        .getDefaultTracker();
                                // The screen name is the cat_revista string, the name and the
                                // edition joined by single spaces.
                                mTracker.setScreenName(v.getContext().getString(
                                        R.string.cat_revista)
                                        + " "
                                        + revista.getNome()
                                        + " "
                                        + revista.getEdicao());

                                // The screen view is sent before the fragment change below.
                                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                                ((BaseActivity) context).changeFragment(
                                        BaseActivity.FRAGMENTS.FRAGMENTO_DETALHES, false,
                                        revista.getNome());
                            }
                        }
                    });

                    img.setTag(revista);
                    TextView titulo = (TextView) view
                            .findViewById(R.id.thumbtvtituloleft);
                    // The title view shows the edition, and the separate edition view is hidden.
                    titulo.setText(revista.getEdicao());
                    TextView edicao = (TextView) view
                            .findViewById(R.id.thumbtvedicaoleft);
                    edicao.setVisibility(View.GONE);
                    img.setTag(revista);
                    pLay.addView(view);
                }
            } else {
                View view = inflater.inflate(R.layout.jorrevistas_item, null);
                pLay.addView(view);
            }
        }
        return lineView;
    }

    /**
     * Empties a view tree depth first: every nested ViewGroup is cleared before its parent removes
     * all of its own children.
     */
    private void removerViews(ViewGroup prateleira) {
        for (int i = 0; i < prateleira.getChildCount(); i++) {
            View v = prateleira.getChildAt(i);
            if (v instanceof ViewGroup) {
                removerViews((ViewGroup) v);
            }
        }
        prateleira.removeAllViews();
    }

    /**
     * Listener callback from imageLoader. It sets the placeholder thumb drawable on the view and
     * ignores the given width and height.
     */
    @Override
    public void onLoad(ImageView view, int width, int height) {
        view.setImageResource(R.drawable.thumb);
    }

    /**
     * Replaces the list read by getCount and getView. This method does not call
     * notifyDataSetChanged, so the caller has to do that for the list to redraw.
     */
    public void setItens(ArrayList<Thumb> itens) {
        this.itens = itens;
    }
}
