/*
 * Shows a carousel of promotional pages taken from MyExtras.initListPublicidade and offers two
 * actions. The continue button runs TiposTransactions and, on "sucesso", replaces this screen with
 * ActMainActivity. Each page's flow value decides what the second button does. ASSINATURA loads
 * subscription plans into a dialog, WEBVIEW opens the page's URL, and DEGUSTACAO loads content and
 * opens BaseActivityDegustacao. init fills up to five fixed page slots from the list, and
 * onTouchEvent moves between them. The flow button's text and colour and the radio indicator
 * follow the page on screen, whose flipper index doubles as the list index.
 */
package br.com.pelranix.nuvemjornaleiro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Assinatura;
import br.com.pelranix.nuvemjornaleiro.models.Publicidade;
import br.com.pelranix.nuvemjornaleiro.transactions.ListAssinaturaTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.TiposTransactions;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ActivityPublicidade extends AppCompatActivity {

    private Button btnContinuar;
    private Button btnFlow;
    private ViewFlipper viewFlipper;
    private float lastX;
    private TextView header_001;
    private TextView header_002;
    private TextView header_003;
    private TextView header_004;
    private TextView header_005;
    private TextView footer_001;
    private TextView footer_002;
    private TextView footer_003;
    private TextView footer_004;
    private TextView footer_005;
    private ImageView image_001;
    private ImageView image_002;
    private ImageView image_003;
    private ImageView image_004;
    private ImageView image_005;
    private RadioButton radio_001;
    private RadioButton radio_002;
    private RadioButton radio_003;
    private RadioButton radio_004;
    private RadioButton radio_005;
    /**
     * Loaded once in onCreate; item i fills flipper slot i, so the displayed child index is also
     * the index into this list.
     */
    private List<Publicidade> listaPublicidade;
    /**
     * Last index a left swipe may reach: three items give 2, and an empty list gives -1, which
     * blocks every forward swipe.
     */
    private int maxPage = 0;
    /**
     * Assigned lazily from the application's default tracker each time a screen view is reported.
     */
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publicidade);
        // The list must be loaded before maxPage and init, which both read it.
        listaPublicidade = MyExtras.initListPublicidade(this);
        maxPage = listaPublicidade.size()-1;
        init(this);

        getSupportActionBar().setIcon(R.drawable.logo_nj_nav_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The bar is configured and then hidden, so icon and title show only if something shows
        // the bar again.
        getSupportActionBar().hide();
        getSupportActionBar().setTitle(R.string.app_name);



        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network no request is made; only the message dialog appears.
                if (MyUtil.isNetworkAvailable(ActivityPublicidade.this)) {
                    MyDialogs.showProgressDialog(ActivityPublicidade.this);
                    // The cast to String[] makes execute receive a null parameter array rather
                    // than an array holding one null element.
                    new TiposTransactions(getString(R.string.URL_TIPOS_LOGIN), ActivityPublicidade.this, "", new MyAsynkMethods() {
                        @Override
                        public void onPostExecute(String result) {
                            // On "sucesso" the main screen opens and this activity finishes, so
                            // back does not return to the carousel; any other result keeps the
                            // user here with a connection message.
                            if(result.equalsIgnoreCase("sucesso")){
                                Intent intentBaseAct = new Intent(ActivityPublicidade.this,ActMainActivity.class);
                                intentBaseAct.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intentBaseAct);
                                overridePendingTransition(R.anim.transac_out, R.anim.transac_in);
                                finish();
                            }else{
                                MyDialogs.showMessageDialog(ActivityPublicidade.this, getString(R.string.verifique_conexao_reinicie_app), getString(R.string.atencao_));
                            }
                            // Runs after either branch, so the progress dialog closes whether or
                            // not the request succeeded.
                            MyDialogs.hideProgressMessage();
                        }
                    }).execute((String[]) null);
                } else {
                    MyDialogs.showMessageDialog(ActivityPublicidade.this, getString(R.string.este_app_so_funciona_conectado), getString(R.string.atencao_));
                }
            }
        });


        btnFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this guard the get below would throw on an empty list.
                if (listaPublicidade.isEmpty()) {
                    return;
                }
                // Forward swipes are capped at maxPage, so the displayed child is always a valid
                // index here.
                final Publicidade p = listaPublicidade.get(viewFlipper.getDisplayedChild());
                // Flows are compared ignoring case; a null, blank or unknown flow matches none of
                // the three branches, so the click does nothing.
                if(p.getFlow() != null && !p.getFlow().trim().isEmpty() && p.getFlow().equalsIgnoreCase(Publicidade.FLOW.ASSINATURA.get())){
                    if (MyUtil.isNetworkAvailable(ActivityPublicidade.this)) {
                        MyDialogs.showProgressDialog(ActivityPublicidade.this);
                        // The transaction's URL comes from the current page item, not from a
                        // string resource.
                        new ListAssinaturaTransaction(p.getUrlService(),ActivityPublicidade.this,new MyAsynkMethods() {
                            @Override
                            public void onPostExecute(String result) {
                                MyDialogs.hideProgressMessage();
                                // The result string only reports success; the plans themselves are
                                // read afterwards through MyExtras.initListsAssinatura.
                                if(result.equalsIgnoreCase("sucesso")) {
                                    final Dialog dialog = new Dialog(ActivityPublicidade.this);
                                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.shapedetalhes);
                                    dialog.setContentView(R.layout.assinar_agora);
                                    dialog.setTitle(R.string.tipoassinatura);
                                    ListView listAssinar = (ListView) dialog.findViewById(R.id.lvassinar);
                                    List<Assinatura> listAssinatura = MyExtras.initListsAssinatura(ActivityPublicidade.this);
                                    // ArrayAdapter uses each Assinatura's toString() as the row
                                    // text.
                                    listAssinar.setAdapter(new ArrayAdapter<Assinatura>(ActivityPublicidade.this, R.layout.textviewassinar, listAssinatura));
                                    listAssinar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
                                            // A screen view is sent on each plan picked, before
                                            // navigating.
                                            AplicacaoNuvem application = (AplicacaoNuvem) getApplication();
                                            mTracker = application.getDefaultTracker();
                                            mTracker.setScreenName("Login Opção Assinar");
                                            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                                            Assinatura a = (Assinatura) parent.getItemAtPosition(position);
                                            // A plan name containing "oogle" leads to
                                            // CadastroVarejo, any other to ActivityAssinarMovile.
                                            // Both receive the chosen Assinatura as a Serializable
                                            // under "assinatura", in a Bundle stored under the
                                            // extra "varejo" or "movile", so the receiving screens
                                            // must read those same keys.
                                            if (a.getPlano().contains("oogle")) {
                                                Intent varejo = new Intent(ActivityPublicidade.this, CadastroVarejo.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("assinatura", a);
                                                varejo.putExtra("varejo", bundle);
                                                varejo.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                startActivity(varejo);
                                                overridePendingTransition(R.anim.transac_out, R.anim.transac_in);
                                            } else {
                                                Intent movile = new Intent(ActivityPublicidade.this, ActivityAssinarMovile.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("assinatura", a);
                                                movile.putExtra("movile", bundle);
                                                movile.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                startActivity(movile);
                                                overridePendingTransition(R.anim.transac_out, R.anim.transac_in);
                                            }
                                            // The dialog closes only after the next activity has
                                            // been started; this activity itself stays open.
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }else{
                                    // Any non-success result is shown to the user as is.
                                    Toast.makeText(ActivityPublicidade.this,result, Toast.LENGTH_LONG).show();
                                }
                            }
                        }).execute("");
                    }else{
                        MyDialogs.showMessageDialog(ActivityPublicidade.this,
                                ActivityPublicidade.this.getString(R.string.seminternet),
                                ActivityPublicidade.this.getString(R.string.atencaoo));
                    }
                }else if(p.getFlow() != null && !p.getFlow().trim().isEmpty() && p.getFlow().equalsIgnoreCase(Publicidade.FLOW.WEBVIEW.get())){
                    // Only a non-blank string that URLUtil accepts is opened; otherwise the click
                    // does nothing. The URL goes to whichever activity resolves ACTION_VIEW for
                    // it.
                    if(p.getUrlService() != null && !p.getUrlService().trim().isEmpty() && URLUtil.isValidUrl(p.getUrlService())){
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(p.getUrlService()));
                        startActivity(i);
                    }
                }else if(p.getFlow() != null && !p.getFlow().trim().isEmpty() && p.getFlow().equalsIgnoreCase(Publicidade.FLOW.DEGUSTACAO.get())){

                    if (MyUtil.isNetworkAvailable(ActivityPublicidade.this)) {
                        MyDialogs.showProgressDialog(ActivityPublicidade.this);
                        // The DEGUSTACAO flow value is passed as the transaction's argument
                        // together with the content-list URL.
                        new ThumbTransaction(getString(R.string.URL_LIST_CONTEUDOS), ActivityPublicidade.this, Publicidade.FLOW.DEGUSTACAO.get(), new MyAsynkMethods() {
                            @Override
                            public void onPostExecute(String result) {
                                MyDialogs.hideProgressMessage();
                                if (result.equalsIgnoreCase("sucesso")) {

                                    AplicacaoNuvem application = (AplicacaoNuvem) getApplication();
                                    mTracker = application.getDefaultTracker();
                                    mTracker.setScreenName("Meu Acervo Degustação");
                                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                                    // Runs before the next screen starts, so the saved list field
                                    // is in place when BaseActivityDegustacao opens.
                                    SocialUtils.saveListField(ActivityPublicidade.this, "titulos_acao", "titulos_acao_estante");

                                    // Clearing these static fragment references keeps
                                    // BaseActivityDegustacao from reusing fragments left over from
                                    // an earlier launch.
                                    BaseActivityDegustacao.oldFragment = null;
                                    BaseActivityDegustacao.currentFragment = null;
                                    Intent i = new Intent(ActivityPublicidade.this, BaseActivityDegustacao.class);
                                    startActivity(i); // chamar a Degustacao
                                }else{
                                    // A non-empty failure text is shown as a toast; an empty one
                                    // gets a generic retry dialog instead.
                                    if(!result.equalsIgnoreCase("")){
                                        Toast.makeText(ActivityPublicidade.this,result, Toast.LENGTH_LONG).show();
                                    }else{
                                        MyDialogs.showMessageDialog(ActivityPublicidade.this, getString(R.string.tente_novamente_em_alguns_instantes), getString(R.string.erro_login));
                                    }
                                }
                            }
                        }).execute((String[]) null);
                    } else{
                        MyDialogs.showMessageDialog(ActivityPublicidade.this,getString(R.string.seminternet),getString(R.string.atencao));
                    }
                }
            }
        });
    }



    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        // Same swipe logic as the help screen: down at 100 and up at 350 means a right swipe and
        // shows the previous page. After each move the flow button and the indicator are refreshed
        // from the newly displayed item.
        switch (touchevent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastX = touchevent.getX();
                break;
            case MotionEvent.ACTION_UP:
                float currentX = touchevent.getX();

                if (lastX < currentX) {
                    // A right swipe on the first page does nothing, so there is no wrap-around.
                    if (viewFlipper.getDisplayedChild() == 0){
                        break;
                    }

                    viewFlipper.setInAnimation(this, R.anim.slide_in_left);
                    viewFlipper.setOutAnimation(this, R.anim.slide_out_right);
                    viewFlipper.showPrevious();
                    btnFlow.setText(listaPublicidade.get(viewFlipper.getDisplayedChild()).getButton());
                    // getColor must hold a string Color.parseColor accepts, such as "#448CCB", or
                    // parseColor throws IllegalArgumentException.
                    btnFlow.setBackgroundDrawable(new ColorDrawable(Color.parseColor(listaPublicidade.get(viewFlipper.getDisplayedChild()).getColor())));
                    setIndicator(viewFlipper.getDisplayedChild());
                    break;
                }

                if (lastX > currentX) {
                    // The limit comes from the list size rather than the flipper's child count, so
                    // slots with no item are never reached.
                    if (viewFlipper.getDisplayedChild() >= maxPage){
                        break;
                    }else {
                        viewFlipper.setInAnimation(this, R.anim.slide_in_right);
                        viewFlipper.setOutAnimation(this, R.anim.slide_out_left);
                        viewFlipper.showNext();
                        btnFlow.setText(listaPublicidade.get(viewFlipper.getDisplayedChild()).getButton());
                        btnFlow.setBackgroundDrawable(new ColorDrawable(Color.parseColor(listaPublicidade.get(viewFlipper.getDisplayedChild()).getColor())));
                        setIndicator(viewFlipper.getDisplayedChild());
                        break;
                    }
                }
                break;
        }
        // Returning false reports the event as not consumed by this handler.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only positions 0 to 4 have a radio; any other position leaves the indicator unchanged. The
     * radios for those positions exist only if init filled the slot, which the swipe limits
     * guarantee for every position reached.
     */
    private void setIndicator(int position){
        switch (position){
            case 0: radio_001.setChecked(true);
                break;
            case 1: radio_002.setChecked(true);
                break;
            case 2: radio_003.setChecked(true);
                break;
            case 3: radio_004.setChecked(true);
                break;
            case 4: radio_005.setChecked(true);
                break;
        }
    }

    /**
     * Looks up the flipper and buttons and fills one slot per list item, in list order. With an
     * empty list the loop never runs, and the flow button keeps its layout text.
     */
    private void init(Activity act){

        viewFlipper = (ViewFlipper) findViewById(R.id.vf_publicidade);
        btnContinuar = (Button) findViewById(R.id.button_publicidade);
        btnFlow = (Button) findViewById(R.id.button_flow_publicidade);
        // The continue button gets a fixed colour, unlike the flow button, whose colour comes from
        // each item.
        btnContinuar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#448CCB")));



        // Indices above 4 match no case, so items past the fifth are never shown.
        for(int i = 0; i < listaPublicidade.size(); i++){
            Publicidade p = listaPublicidade.get(i);
            switch (i){
                case 0:
                    image_001 = (ImageView)act.findViewById(R.id.image_publicidade_001);
                    header_001 = (TextView)act.findViewById(R.id.header_publicidade_001);
                    footer_001 = (TextView)act.findViewById(R.id.footer_publicidade_001);
                    radio_001 = (RadioButton)act.findViewById(R.id.radio_001_publicidade);
                    // A null or blank header or footer hides its TextView instead of showing empty
                    // text.
                    if(p.getHeader() != null && !p.getHeader().trim().isEmpty()){
                        header_001.setText(p.getHeader());
                    }else{header_001.setVisibility(View.GONE);}
                    if(p.getFooter() != null && !p.getFooter().trim().isEmpty()){
                        footer_001.setText(p.getFooter());
                    }else{footer_001.setVisibility(View.GONE);}
                    // Picasso loads the image only for a URL that URLUtil accepts; otherwise the
                    // ImageView keeps whatever the layout gives it.
                    if(p.getImage() != null && !p.getImage().trim().isEmpty() && URLUtil.isValidUrl(p.getImage())){
                        Picasso.with(act).load(p.getImage()).into(image_001);
                    }
                    // Only slot 0 sets the flow button, because the flipper starts on the first
                    // page; later pages set it during swipes.
                    btnFlow.setText(p.getButton());
                    btnFlow.setBackgroundDrawable(new ColorDrawable(Color.parseColor(p.getColor())));

                    radio_001.setVisibility(View.VISIBLE);
                    // Checking the first radio here gives the indicator its starting position.
                    radio_001.setChecked(true);
                    break;

                case 1:
                    image_002 = (ImageView)act.findViewById(R.id.image_publicidade_002);
                    header_002 = (TextView)act.findViewById(R.id.header_publicidade_002);
                    footer_002 = (TextView)act.findViewById(R.id.footer_publicidade_002);
                    radio_002 = (RadioButton)act.findViewById(R.id.radio_002_publicidade);
                    if(p.getHeader() != null && !p.getHeader().trim().isEmpty()){
                        header_002.setText(p.getHeader());
                    }else{header_002.setVisibility(View.GONE);}
                    if(p.getFooter() != null && !p.getFooter().trim().isEmpty()){
                        footer_002.setText(p.getFooter());
                    }else{footer_002.setVisibility(View.GONE);}
                    if(p.getImage() != null && !p.getImage().trim().isEmpty() && URLUtil.isValidUrl(p.getImage())){
                        Picasso.with(act).load(p.getImage()).into(image_002);

                    }
                    // Making a radio visible only when its slot is filled means the dots show how
                    // many pages can be reached.
                    radio_002.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    image_003 = (ImageView)act.findViewById(R.id.image_publicidade_003);
                    header_003 = (TextView)act.findViewById(R.id.header_publicidade_003);
                    footer_003 = (TextView)act.findViewById(R.id.footer_publicidade_003);
                    radio_003 = (RadioButton)act.findViewById(R.id.radio_003_publicidade);
                    if(p.getHeader() != null && !p.getHeader().trim().isEmpty()){
                        header_003.setText(p.getHeader());
                    }else{header_003.setVisibility(View.GONE);}
                    if(p.getFooter() != null && !p.getFooter().trim().isEmpty()){
                        footer_003.setText(p.getFooter());
                    }else{footer_003.setVisibility(View.GONE);}
                    if(p.getImage() != null && !p.getImage().trim().isEmpty() && URLUtil.isValidUrl(p.getImage())){
                        Picasso.with(act).load(p.getImage()).into(image_003);
                    }
                    radio_003.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    image_004 = (ImageView)act.findViewById(R.id.image_publicidade_004);
                    header_004 = (TextView)act.findViewById(R.id.header_publicidade_004);
                    footer_004 = (TextView)act.findViewById(R.id.footer_publicidade_004);
                    radio_004 = (RadioButton)act.findViewById(R.id.radio_004_publicidade);
                    if(p.getHeader() != null && !p.getHeader().trim().isEmpty()){
                        header_004.setText(p.getHeader());
                    }else{header_004.setVisibility(View.GONE);}
                    if(p.getFooter() != null && !p.getFooter().trim().isEmpty()){
                        footer_004.setText(p.getFooter());
                    }else{footer_004.setVisibility(View.GONE);}
                    if(p.getImage() != null && !p.getImage().trim().isEmpty() && URLUtil.isValidUrl(p.getImage())){
                        Picasso.with(act).load(p.getImage()).into(image_004);
                    }
                    radio_004.setVisibility(View.VISIBLE);
                    break;

                // The fifth slot is the last one the layout offers; it is filled the same way as
                // the others.
                case 4:
                    image_005 = (ImageView)act.findViewById(R.id.image_publicidade_005);
                    header_005 = (TextView)act.findViewById(R.id.header_publicidade_005);
                    footer_005 = (TextView)act.findViewById(R.id.footer_publicidade_005);
                    radio_005 = (RadioButton)act.findViewById(R.id.radio_005_publicidade);
                    if(p.getHeader() != null && !p.getHeader().trim().isEmpty()){
                        header_005.setText(p.getHeader());
                    }else{header_005.setVisibility(View.GONE);}
                    if(p.getFooter() != null && !p.getFooter().trim().isEmpty()){
                        footer_005.setText(p.getFooter());
                    }else{footer_005.setVisibility(View.GONE);}
                    if(p.getImage() != null && !p.getImage().trim().isEmpty() && URLUtil.isValidUrl(p.getImage())){
                        Picasso.with(act).load(p.getImage()).into(image_005);
                    }

                    radio_005.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }
}
