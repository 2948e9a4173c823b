/*
 * Shelf adapter for the user's own thumbs that lays them out in rows of itensPorLinha, which
 * defaults to 2 and is replaced by the stored THUMBPORLINHAS value when that is non-zero. Each
 * thumb becomes a prateleira_unica view with margins scaled from BaseActivity.width and a cover
 * loaded by ImageDownloadTransaction. Empty slots in the last row get jorrevistas_item
 * placeholders, so the row keeps its width. Tapping a cover stores the Thumb in
 * FragmentThumbMinhaEstante.thumbRevista, sends an analytics screen view and asks the BaseActivity
 * to show the details fragment.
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
import br.com.pelranix.nuvemjornaleiro.transactions.ImageDownloadTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class MinhaEstanteAdapter extends BaseAdapter implements ImageLoaderListener {

    private List<Thumb> itens;
    private Context context;
    private LayoutInflater inflater;
    private int itensPorLinha = 2; // itens por linha, pode vir das preferencias
    private boolean foiProDownload = false;
    private ImageLoader imageLoader;

    private Tracker mTracker;

    String filesDir;

    /**
     * context must be a BaseActivity, because the click handler casts it to switch fragments.
     */
    public MinhaEstanteAdapter(Context context, List<Thumb> itens, String filesDir, Activity a) {
        this.itens = itens;
        this.context = context;
        if (SocialUtils.getInt(context, "THUMBPORLINHAS") != 0) {
            itensPorLinha = SocialUtils.getInt(context, "THUMBPORLINHAS");
        }
        // The loader keeps images at their size, sets them as the background, and reports loads to
        // this adapter's onLoad.
        this.imageLoader = new ImageLoader(context);
        this.imageLoader.setResizeImageOn(false);
        this.imageLoader.setSettingBackgroundImage(true);
        this.imageLoader.setListener(this);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.filesDir = filesDir;
    }

    public boolean getFoiProDownload() {
        return foiProDownload;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout v = (FrameLayout) convertView;

        if (v == null) {
            v = (FrameLayout) inflater.inflate(R.layout.jorprateleira, null);
        }

        LinearLayout prateleira = (LinearLayout) v.findViewById(R.id.prateleira);
        removerViews(prateleira);

        for (int i = 0; i < itensPorLinha; i++) {
            if (itensPorLinha * position + i < itens.size()) {
                final Thumb t = itens.get(itensPorLinha * position + i);
                if (t == null) {
                    continue;
                }

                View vi = inflater.inflate(R.layout.prateleira_unica, null);

                LinearLayout leftLay = (LinearLayout) vi.findViewById(R.id.thumblayleft);
                // The existing params are copied into margin params, then wrapped as LinearLayout
                // params so the LinearLayout parent accepts them.
                ViewGroup.MarginLayoutParams leftlayParams = new ViewGroup.MarginLayoutParams(leftLay.getLayoutParams());

                // With width 1080, the top margin is 1080 / 18 = 60 and the side gap is 1080 / 20
                // = 54. The first cover takes the gap on its right; every later cover takes it on
                // its left.
                if (i == 0) {
                    leftlayParams.setMargins(0, BaseActivity.width / 18, BaseActivity.width / 20, 0);
                } else {
                    leftlayParams.setMargins(BaseActivity.width / 20, BaseActivity.width / 18, 0, 0);
                }
                LinearLayout.LayoutParams ativoParams = new LinearLayout.LayoutParams(leftlayParams);
                leftLay.setLayoutParams(ativoParams);

                final ImageView img = (ImageView) vi.findViewById(R.id.thumbimgthumbleft);
                ImageDownloadTransaction transaction = new ImageDownloadTransaction(img);
                transaction.execute(t.getCaminhoImagem());

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the thumb from the view tag set below, rather than from the
                        // captured t.
                        Thumb t = (Thumb) v.getTag();
                        if (t != null) {
                            FragmentThumbMinhaEstante.thumbRevista = t;
                            AplicacaoNuvem application = (AplicacaoNuvem) context.getApplicationContext();
                            mTracker = application.getDefaultTracker();
                            mTracker.setScreenName(v.getContext().getString(R.string.cat_estante) + " " + v.getContext().getString(R.string.act_conteudo_estante) + " " + t.getDescricao());
                            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                            ((BaseActivity) MinhaEstanteAdapter.this.context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_DETALHES, false, t.getNome());
                        }
                    }
                });
                img.setTag(t);

                TextView tvtitulo = (TextView) vi.findViewById(R.id.thumbtvtituloleft);
                tvtitulo.setText(t.getTitulo());

                TextView tvedicao = (TextView) vi.findViewById(R.id.thumbtvedicaoleft);
                tvedicao.setText(t.getEdicao());

                img.setTag(t);
                prateleira.addView(vi);
            } else {// preenche o espaco vazio da linha
                View vi = inflater.inflate(R.layout.jorrevistas_item, null);
                prateleira.addView(vi);
            }
        }

        return v;
    }

    // remove as views que ja existem, pra nao dar erro no parent
    private void removerViews(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (v instanceof ViewGroup)
                removerViews((ViewGroup) v);
        }
        vg.removeAllViews();
    }

    @Override
    public void onLoad(ImageView img, int height, int width) {
        // Every load callback puts the default thumb drawable on the view, whatever the reported
        // size.
        img.setImageResource(R.drawable.thumb);
    }

    // quantidade de linhas da estante
    @Override
    public int getCount() {
        if (itens != null) {
            // Counts rows: 5 thumbs at 2 per row gives ceil(5 / 2.0) = 3.
            return (int) Math.ceil(itens.size() / (double) itensPorLinha);
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // A row holds several thumbs, so no single item or id is returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Replaces the list only; the caller must call notifyDataSetChanged.
     */
    public void setItens(ArrayList<Thumb> t) {
        itens = t;
    }

}
