/*
 * Shows a swipeable carousel of up to five promotional slides on tablets, loaded from
 * MyExtras.initListPublicidade, with one action button whose label, colour and behaviour follow
 * the slide on screen. init fills five fixed slide slots in the layout. onTouchEvent turns
 * horizontal swipes into ViewFlipper moves and keeps the button and radio indicator in step. The
 * button's click handler dispatches on the current slide's flow value to a subscription dialog, an
 * external URL or a trial shelf. The flipper's displayed-child index is used directly as an index
 * into listaPublicidade, so the two must stay aligned, and leaving by the continue button or back
 * first saves a flag through SocialUtils.
 */
package br.com.pelranix.nuvemjornaleiro.activity.tablet;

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

import br.com.pelranix.nuvemjornaleiro.activity.ActivityAssinarMovile;
import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivityDegustacao;
import br.com.pelranix.nuvemjornaleiro.activity.CadastroVarejo;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Assinatura;
import br.com.pelranix.nuvemjornaleiro.models.Publicidade;
import br.com.pelranix.nuvemjornaleiro.transactions.ListAssinaturaTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TabletPublicidadeActivity extends AppCompatActivity {
    private ViewFlipper viewFlipper;
    /**
     * X coordinate from the latest ACTION_DOWN; onTouchEvent compares it with the ACTION_UP X to
     * pick the swipe direction.
     */
    private float lastX;
    private int maxPage = 0;
    private Button btnContinuar;

    /**
     * Slides in display order; position i feeds layout slot i+1 in init and is read back through
     * the flipper's displayed-child index in the swipe and button handlers.
     */
    private List<Publicidade> listaPublicidade;
    /**
     * Single action button shared by all slides; its text, background colour and click behaviour
     * are taken from whichever slide is shown.
     */
    private Button btnFlow;

    /**
     * Five fixed view slots, one per possible slide, bound in init only for indexes that have a
     * Publicidade; slots past the list size stay null.
     */
    private ImageView image_001, image_002, image_003, image_004, image_005;
    private TextView header_001, header_002, header_003, header_004, header_005;
    private TextView footer_001, footer_002, footer_003, footer_004, footer_005;
    /**
     * Page indicators; setIndicator checks the one matching the shown slide, and init makes
     * visible only those that have a slide.
     */
    private RadioButton radio_001, radio_002, radio_003, radio_004, radio_005;

    /**
     * Analytics tracker, fetched from the application object each time a screen view is sent
     * rather than once in onCreate.
     */
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Facebook SDK is initialised with the application context before the layout is inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.act_publicidade);

        // The list must be loaded before init, whose loop reads it to decide which slots to fill.
        listaPublicidade = MyExtras.initListPublicidade(this);
        // maxPage is the index of the last slide: three items give 2, and an empty list gives -1.
        // The swipe handler stops moving forward when the displayed child reaches or passes this value.
        maxPage = listaPublicidade.size() - 1;

        // init also assigns btnContinuar and btnFlow, so it has to run before the click listeners
        // below are attached.
        init(TabletPublicidadeActivity.this);

        // The action bar is configured and then hidden, so the icon and title set here are not
        // shown while it stays hidden.
        getSupportActionBar().setIcon(R.drawable.logo_nj_nav_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().hide();
        getSupportActionBar().setTitle(R.string.app_name);

        btnContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so the FROMPUBLICIDADE flag is saved before the
                // activity closes.
                onBackPressed();
            }
        });

        btnFlow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guards the list lookup below: with an empty list the flipper still reports child
                // 0, and 0 >= 0 returns before get is called.
                if (viewFlipper.getDisplayedChild() >= listaPublicidade.size())
                    return;
                Publicidade publicidade = listaPublicidade.get(viewFlipper.getDisplayedChild());

                // The flow value is compared case-insensitively against the Publicidade.FLOW
                // constants; a null, blank or unmatched flow makes the button do nothing.
                if(publicidade.getFlow() != null && !publicidade.getFlow().trim().isEmpty() && publicidade.getFlow().equalsIgnoreCase(Publicidade.FLOW.ASSINATURA.get())) {
                    // Without a network the request is not started and a no-connection dialog is
                    // shown instead.
                    if(MyUtil.isNetworkAvailable(TabletPublicidadeActivity.this)) {
                        MyDialogs.showProgressDialog(TabletPublicidadeActivity.this);
                        // The plan list is requested from the slide's own service URL; the
                        // progress dialog opened above is closed first thing in the callback,
                        // whatever the result.
                        new ListAssinaturaTransaction(publicidade.getUrlService(), TabletPublicidadeActivity.this, new MyAsynkMethods() {
                            @Override
                            public void onPostExecute(String result) {
                                MyDialogs.hideProgressMessage();
                                // Only the literal "sucesso", in any case, counts as success; any
                                // other result string is shown as a long toast.
                                if(result.equalsIgnoreCase("sucesso")) {
                                    final Dialog dialog = new Dialog(TabletPublicidadeActivity.this);

                                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.shapedetalhes);
                                    dialog.setContentView(R.layout.assinar_agora);
                                    dialog.setTitle(R.string.tipoassinatura);

                                    ListView lvAssinar = (ListView) dialog.findViewById(R.id.lvassinar);

                                    // The dialog's rows come from MyExtras.initListsAssinatura
                                    // rather than from the callback's result string, which serves
                                    // only as a status.
                                    List lista = MyExtras.initListsAssinatura(TabletPublicidadeActivity.this);

                                    ArrayAdapter<Assinatura> adapterAssinatura = new ArrayAdapter<Assinatura>(TabletPublicidadeActivity.this, R.layout.textviewassinar, lista);
                                    lvAssinar.setAdapter(adapterAssinatura);
                                    lvAssinar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> a, View v, int i, long arg3) {
                                            // A screen view is sent on every plan tap, before
                                            // navigation, with a name built from three string
                                            // resources.
                                            AplicacaoNuvem application = (AplicacaoNuvem) getApplication();
                                            mTracker = application.getDefaultTracker();
                                            mTracker.setScreenName(getString(R.string.cat_login) + "-" + getString(R.string.act_login_opcao) + " " + getString(R.string.lab_login_assine));
                                            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                                            Assinatura assinaturaSelecionada = (Assinatura) a.getItemAtPosition(i);
                                            Intent intent;
                                            Bundle bundle;

                                            // Plans whose getPlano contains the substring "oogle"
                                            // open CadastroVarejo with the bundle under the extra
                                            // "varejo"; every other plan opens
                                            // ActivityAssinarMovile under "movile". Both bundles
                                            // carry the selected Assinatura under the key
                                            // "assinatura".
                                            if (assinaturaSelecionada.getPlano().contains("oogle")) {

                                                intent = new Intent(TabletPublicidadeActivity.this, CadastroVarejo.class);
                                                bundle = new Bundle();
                                                bundle.putSerializable("assinatura", assinaturaSelecionada);
                                                intent.putExtra("varejo", bundle);
                                                // FLAG_ACTIVITY_NO_ANIMATION suppresses the default
                                                // transition, and overridePendingTransition, called
                                                // right after startActivity, supplies the custom
                                                // animations instead.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.transac_out, R.anim.transac_in);
                                            } else {
                                                intent = new Intent(TabletPublicidadeActivity.this,
                                                        ActivityAssinarMovile.class);
                                                bundle = new Bundle();
                                                bundle.putSerializable("assinatura",
                                                        assinaturaSelecionada);

                                                intent.putExtra("movile", bundle);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.transac_out, R.anim.transac_in);
                                            }

                                            // The dialog is dismissed after either branch starts
                                            // its activity, so returning lands on the carousel
                                            // rather than the plan list.
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    Toast.makeText(TabletPublicidadeActivity.this, result, Toast.LENGTH_LONG).show();
                                }
                            }
                        }).execute("");
                    } else {
                        MyDialogs.showMessageDialog(TabletPublicidadeActivity.this, getString(R.string.seminternet), getString(R.string.atencaoo));
                    }
                } else if(publicidade.getFlow() != null && !publicidade.getFlow().trim().isEmpty() && publicidade.getFlow().equalsIgnoreCase(Publicidade.FLOW.WEBVIEW.get())) {
                    // Only a non-blank string that URLUtil.isValidUrl accepts is opened, through a
                    // generic ACTION_VIEW intent handled outside this activity; otherwise the tap
                    // is silently ignored.
                    if(publicidade.getUrlService() != null && !publicidade.getUrlService().trim().isEmpty() && URLUtil.isValidUrl(publicidade.getUrlService())) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(publicidade.getUrlService()));
                        startActivity(i);
                    }
                } else if(publicidade.getFlow() != null && !publicidade.getFlow().trim().isEmpty() && publicidade.getFlow().equalsIgnoreCase(Publicidade.FLOW.DEGUSTACAO.get())) {
                    if(MyUtil.isNetworkAvailable(TabletPublicidadeActivity.this)) {
                        MyDialogs.showProgressDialog(TabletPublicidadeActivity.this);
                        // The trial content list is requested from the URL_LIST_CONTEUDOS
                        // resource, passing the DEGUSTACAO flow name along.
                        new ThumbTransaction(getString(R.string.URL_LIST_CONTEUDOS), TabletPublicidadeActivity.this, Publicidade.FLOW.DEGUSTACAO.get(), new MyAsynkMethods() {
                            @Override
                            public void onPostExecute(String result) {
                                MyDialogs.hideProgressMessage();
                                if (result.equalsIgnoreCase("sucesso")) {
                                    AplicacaoNuvem application = (AplicacaoNuvem) getApplication();
                                    mTracker = application.getDefaultTracker();
                                    mTracker.setScreenName(getString(R.string.cat_estante) + " Degustação");
                                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                                    // Before the trial screen opens, a list field is stored
                                    // through SocialUtils and both static fragment references of
                                    // BaseActivityDegustacao are reset to null.
                                    SocialUtils.saveListField(TabletPublicidadeActivity.this, "titulos_acao", "titulos_acao_estante");
                                    BaseActivityDegustacao.oldFragment = null;
                                    BaseActivityDegustacao.currentFragment = null;

                                    Intent intent = new Intent(TabletPublicidadeActivity.this, BaseActivityDegustacao.class);
                                    startActivity(intent);
                                } else if(!result.equalsIgnoreCase("")) {
                                    Toast.makeText(TabletPublicidadeActivity.this, result, Toast.LENGTH_LONG).show();
                                } else {
                                    MyDialogs.showMessageDialog(TabletPublicidadeActivity.this, getString(R.string.tente_novamente_em_alguns_instantes), getString(R.string.erro_login));
                                }
                            }
                        }).execute((String[]) null);
                    } else {
                        MyDialogs.showMessageDialog(TabletPublicidadeActivity.this, getString(R.string.seminternet), getString(R.string.atencao));
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {

        switch (touchevent.getAction()) {
            // when user first touches the screen we get the x coordinate
            case MotionEvent.ACTION_DOWN:
                lastX = touchevent.getX();
                break;
            // On release the two X values decide the direction; equal values, as in a plain tap,
            // change nothing.
            case MotionEvent.ACTION_UP:
                float currentX = touchevent.getX();

                // if left to right sweep event on screen
                if (lastX < currentX) {
                    // Already on the first slide, so the rightward swipe is ignored; this break
                    // leaves the whole switch, which is harmless because the leftward check cannot
                    // also hold.
                    if (viewFlipper.getDisplayedChild() == 0)
                        break;

                    // set the required Animation type to ViewFlipper
                    // The Next screen will come in form Left and current
                    // Screen will go OUT from Right
                    viewFlipper.setInAnimation(this, R.anim.slide_in_left);
                    viewFlipper.setOutAnimation(this, R.anim.slide_out_right);
                    // Show The Previous Screen
                    viewFlipper.showPrevious();

                    // Button text and colour are refreshed from the new index after the flip;
                    // getColor must be a string Color.parseColor accepts, such as "#448CCB", or it
                    // throws IllegalArgumentException.
                    btnFlow.setText(listaPublicidade.get(viewFlipper.getDisplayedChild()).getButton());
                    btnFlow.setBackgroundDrawable(new ColorDrawable(Color.parseColor(listaPublicidade.get(viewFlipper.getDisplayedChild()).getColor())));

                    setIndicator(viewFlipper.getDisplayedChild());
                }

                // if right to left sweep event on screen
                if (lastX > currentX) {
                    // Stops at maxPage so the displayed child stays a valid list index; with three
                    // slides, a leftward swipe on child 2 is ignored, and with an empty list every
                    // swipe is.
                    if (viewFlipper.getDisplayedChild() >= maxPage)
                        break;
                    // set the required Animation type to ViewFlipper
                    // The Next screen will come in form Right and current
                    // Screen will go OUT from Left
                    viewFlipper.setInAnimation(this, R.anim.slide_in_right);
                    viewFlipper.setOutAnimation(this, R.anim.slide_out_left);
                    // Show The Next Screen
                    viewFlipper.showNext();

                    btnFlow.setText(listaPublicidade.get(viewFlipper.getDisplayedChild()).getButton());
                    btnFlow.setBackgroundDrawable(new ColorDrawable(Color.parseColor(listaPublicidade.get(viewFlipper.getDisplayedChild()).getColor())));

                    setIndicator(viewFlipper.getDisplayedChild());
                }
                break;
        }
        // Returning false reports the touch as not consumed, even when a swipe was handled above.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item goes through onBackPressed so the flag is saved; the call to super below
        // still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the radio for a slide position from 0 to 4; other positions change nothing.
     * onTouchEvent only passes positions between 0 and maxPage, and init has bound the radio for
     * each of those up to 4, so the field used is set.
     */
    private void setIndicator(int position) {
        switch (position) {
            case 0:
                radio_001.setChecked(true);
                break;

            case 1:
                radio_002.setChecked(true);
                break;

            case 2:
                radio_003.setChecked(true);
                break;

            case 3:
                radio_004.setChecked(true);
                break;

            case 4:
                radio_005.setChecked(true);
                break;

            default:
                break;
        }
    }

    /**
     * Binds the flipper and both buttons, then fills one layout slot for each of the first five
     * slides. Must run after setContentView, so the views exist, and after listaPublicidade is
     * set.
     */
    private void init(final Activity act) {
        // get The reference of ViewFlipper
        viewFlipper = (ViewFlipper)findViewById(R.id.vf_publicidade);
        btnContinuar = (Button) findViewById(R.id.button_publicidade);
        btnFlow = (Button) findViewById(R.id.button_flow_publicidade);

        // The continue button gets a fixed colour, independent of any slide.
        btnContinuar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#448CCB")));

        for(int i=0; i< listaPublicidade.size(); i++) {
            Publicidade publicidade = listaPublicidade.get(i);

            // Each case repeats the same steps for its own slot; only case 0 also sets the action
            // button and checks its radio, because a ViewFlipper starts on child 0.
            switch (i) {
                case 0:
                    image_001 = (ImageView) act.findViewById(R.id.image_publicidade_001);
                    header_001 = (TextView) act.findViewById(R.id.header_publicidade_001);
                    footer_001 = (TextView) act.findViewById(R.id.footer_publicidade_001);
                    radio_001 = (RadioButton) act.findViewById(R.id.radio_001_publicidade);

                    // A null or blank header or footer hides its TextView with GONE, so it takes
                    // no space, instead of showing empty text.
                    if(publicidade.getHeader() != null && !publicidade.getHeader().trim().isEmpty()) {
                        header_001.setText(publicidade.getHeader());
                    } else {
                        header_001.setVisibility(View.GONE);
                    }

                    if(publicidade.getFooter() != null && !publicidade.getFooter().trim().isEmpty()) {
                        footer_001.setText(publicidade.getFooter());
                    } else {
                        footer_001.setVisibility(View.GONE);
                    }

                    // Picasso loads the image asynchronously, and only for a valid URL; otherwise
                    // the ImageView keeps whatever the layout gives it.
                    if(publicidade.getImage() != null && !publicidade.getImage().trim().isEmpty() && URLUtil.isValidUrl(publicidade.getImage())) {
                        Picasso.with(act).load(publicidade.getImage()).into(image_001);
                    }

                    btnFlow.setText(publicidade.getButton());
                    btnFlow.setBackgroundDrawable(new ColorDrawable(Color.parseColor(publicidade.getColor())));

                    // Only slots with a slide have their radio made visible, so the number of
                    // indicators shown follows the list size up to five.
                    radio_001.setVisibility(View.VISIBLE);
                    radio_001.setChecked(true);

                    break;
                case 1:
                    image_002 = (ImageView) act.findViewById(R.id.image_publicidade_002);
                    header_002 = (TextView) act.findViewById(R.id.header_publicidade_002);
                    footer_002 = (TextView) act.findViewById(R.id.footer_publicidade_002);
                    radio_002 = (RadioButton) act.findViewById(R.id.radio_002_publicidade);

                    if(publicidade.getHeader() != null && !publicidade.getHeader().trim().isEmpty()) {
                        header_002.setText(publicidade.getHeader());
                    } else {
                        header_002.setVisibility(View.GONE);
                    }

                    if(publicidade.getFooter() != null && !publicidade.getFooter().trim().isEmpty()) {
                        footer_002.setText(publicidade.getFooter());
                    } else {
                        footer_002.setVisibility(View.GONE);
                    }

                    if(publicidade.getImage() != null && !publicidade.getImage().trim().isEmpty() && URLUtil.isValidUrl(publicidade.getImage())) {
                        Picasso.with(act).load(publicidade.getImage()).into(image_002);
                    }

                    // No setChecked here: the first radio, checked in case 0, stays selected until
                    // a swipe calls setIndicator.
                    radio_002.setVisibility(View.VISIBLE);

                    break;
                case 2:
                    image_003 = (ImageView) act.findViewById(R.id.image_publicidade_003);
                    header_003 = (TextView) act.findViewById(R.id.header_publicidade_003);
                    footer_003 = (TextView) act.findViewById(R.id.footer_publicidade_003);
                    radio_003 = (RadioButton) act.findViewById(R.id.radio_003_publicidade);

                    if(publicidade.getHeader() != null && !publicidade.getHeader().trim().isEmpty()) {
                        header_003.setText(publicidade.getHeader());
                    } else {
                        header_003.setVisibility(View.GONE);
                    }

                    if(publicidade.getFooter() != null && !publicidade.getFooter().trim().isEmpty()) {
                        footer_003.setText(publicidade.getFooter());
                    } else {
                        footer_003.setVisibility(View.GONE);
                    }

                    if(publicidade.getImage() != null && !publicidade.getImage().trim().isEmpty() && URLUtil.isValidUrl(publicidade.getImage())) {
                        Picasso.with(act).load(publicidade.getImage()).into(image_003);
                    }

                    radio_003.setVisibility(View.VISIBLE);

                    break;
                case 3:
                    image_004 = (ImageView) act.findViewById(R.id.image_publicidade_004);
                    header_004 = (TextView) act.findViewById(R.id.header_publicidade_004);
                    footer_004 = (TextView) act.findViewById(R.id.footer_publicidade_004);
                    radio_004 = (RadioButton) act.findViewById(R.id.radio_004_publicidade);

                    if(publicidade.getHeader() != null && !publicidade.getHeader().trim().isEmpty()) {
                        header_004.setText(publicidade.getHeader());
                    } else {
                        header_004.setVisibility(View.GONE);
                    }

                    if(publicidade.getFooter() != null && !publicidade.getFooter().trim().isEmpty()) {
                        footer_004.setText(publicidade.getFooter());
                    } else {
                        footer_004.setVisibility(View.GONE);
                    }

                    if(publicidade.getImage() != null && !publicidade.getImage().trim().isEmpty() && URLUtil.isValidUrl(publicidade.getImage())) {
                        Picasso.with(act).load(publicidade.getImage()).into(image_004);
                    }

                    radio_004.setVisibility(View.VISIBLE);

                    break;
                case 4:
                    image_005 = (ImageView) act.findViewById(R.id.image_publicidade_005);
                    header_005 = (TextView) act.findViewById(R.id.header_publicidade_005);
                    footer_005 = (TextView) act.findViewById(R.id.footer_publicidade_005);
                    radio_005 = (RadioButton) act.findViewById(R.id.radio_005_publicidade);

                    if(publicidade.getHeader() != null && !publicidade.getHeader().trim().isEmpty()) {
                        header_005.setText(publicidade.getHeader());
                    } else {
                        header_005.setVisibility(View.GONE);
                    }

                    if(publicidade.getFooter() != null && !publicidade.getFooter().trim().isEmpty()) {
                        footer_005.setText(publicidade.getFooter());
                    } else {
                        footer_005.setVisibility(View.GONE);
                    }

                    if(publicidade.getImage() != null && !publicidade.getImage().trim().isEmpty() && URLUtil.isValidUrl(publicidade.getImage())) {
                        Picasso.with(act).load(publicidade.getImage()).into(image_005);
                    }

                    radio_005.setVisibility(View.VISIBLE);

                    break;
                // Indexes from 5 upward have no slot in the layout and are skipped.
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is written before super.onBackPressed finishes the activity; the continue
        // button and the home item both end up here.
        SocialUtils.saveBooleanField(TabletPublicidadeActivity.this, SocialUtils.FROMPUBLICIDADE, true);
        super.onBackPressed();
    }
}
