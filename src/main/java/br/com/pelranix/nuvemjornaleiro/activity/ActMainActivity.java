/*
 * Login screen: it measures the display, fills a login-type spinner, and sends the user to
 * BaseActivity either at once, when SocialUtils reports a stored login, or after typed credentials
 * pass a LoginTransaction. The selected TipoLogin in tipoUsuario is shared state: the spinner
 * listener updates it, and efetuarLogin and recuperarsenha use it to decide whether txtLoginddd is
 * required and prefixed onto the login. Credentials are staged on the LoginTransaction singleton
 * before each new transaction runs. Each server callback hides the progress dialog shown before
 * its request started. The subscribe button loads plans and opens a dialog whose choice picks the
 * signup activity.
 */
package br.com.pelranix.nuvemjornaleiro.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.R;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Assinatura;
import br.com.pelranix.nuvemjornaleiro.models.TipoLogin;
import br.com.pelranix.nuvemjornaleiro.transactions.EsqueciSenhaTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListAssinaturaTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class ActMainActivity extends AppCompatActivity {
    private static final String TAG = "ComoFunciona";
    private EditText txtLoginddd, txtLogin, txtSenha;
    TextView btnEntrar;
    private Spinner spinner;
    /**
     * Currently selected login type; it starts as the first list entry in onCreate and is replaced
     * by the spinner listener.
     */
    TipoLogin tipoUsuario;
    Button btnAssinar;
    /**
     * Display size in pixels, written in onCreate; being static, getWidth and getHeight read the
     * values measured by the most recent instance.
     */
    public static int width, height;
    LinearLayout lay;
    private ImageView imgComoFunciona;
    private Tracker mTracker;
    /**
     * Result code that, when a started activity returns it, makes this activity finish and pass
     * the same code on to its own caller.
     */
    private static final int RES_KILL_YOURSELF = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        // Final so the plan-list click listener inside the nested callbacks can reach the
        // analytics tracker.
        final AplicacaoNuvem aplicacao = (AplicacaoNuvem) getApplication();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // The theme must supply an action bar here, since the result of getSupportActionBar() is
        // used without a check.
        getSupportActionBar().hide();
        imgComoFunciona = (ImageView) findViewById(R.id.img_como_funciona);
        btnAssinar = (Button) findViewById(R.id.btnassinar);

        txtLoginddd = (EditText) findViewById(R.id.txtLoginddd);
        txtLogin = (EditText) findViewById(R.id.txtLogin);
        txtSenha = (EditText) findViewById(R.id.txtSenha);

        // Only below API 11 are text and hint colors forced to R.color.preto; on later levels the
        // layout's own colors stay.
        if (Build.VERSION.SDK_INT < 11) {
            txtLoginddd.setTextColor(getResources().getColor(R.color.preto));
            txtLoginddd.setHintTextColor(getResources().getColor(R.color.preto));
            txtLogin.setTextColor(getResources().getColor(R.color.preto));
            txtLogin.setHintTextColor(getResources().getColor(R.color.preto));
            txtSenha.setTextColor(getResources().getColor(R.color.preto));
            txtSenha.setHintTextColor(getResources().getColor(R.color.preto));
        }

        TextView tvesquecisenha = (TextView) findViewById(R.id.tvesquecisenha);
        // Width is 45 percent of the screen: on a 1080-pixel-wide display getWidth(45) computes
        // 1080 * 45 / 100 = 486.
        tvesquecisenha.setWidth(getWidth(45));

        tvesquecisenha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recuperarsenha();

            }
        });

        spinner = (Spinner) findViewById(R.id.spinner);

        List<TipoLogin> tipolistLogin = MyExtras.initListsTipoLogin(ActMainActivity.this);
        ArrayAdapter<TipoLogin> adapterLogin = new ArrayAdapter<TipoLogin>(this, R.layout.textviewspinner, tipolistLogin);
        adapterLogin.setDropDownViewResource(R.layout.textviewspinnerdrop);
        spinner.setAdapter(adapterLogin);
        // tipoUsuario is set to match the initial selection so efetuarLogin and recuperarsenha
        // have a type before the spinner listener fires; the list must not be empty, or get(0)
        // throws.
        tipoUsuario = tipolistLogin.get(0);
        spinner.setSelection(0);

        btnEntrar = (TextView) findViewById(R.id.btnEntrar);

        SocialUtils.resetarListasConteudo(this);

        // With a stored login and a network the login is replayed silently; offline, the user goes
        // straight to BaseActivity with no server check. In both cases the rest of onCreate still
        // runs and wires the listeners after the call returns.
        if (SocialUtils.isLoginStored(getApplicationContext())) {
            if (MyUtil.isNetworkAvailable(ActMainActivity.this)) {
                efetuarLoginPreference();
            } else {
                // Reset to null before every start of BaseActivity from this class.
                BaseActivity.currentFragment = null;
                Intent newIntent = new Intent(ActMainActivity.this, BaseActivity.class);
                startActivity(newIntent);
                finish();
            }
        }

        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                efetuarLogin();
            }
        });

        imgComoFunciona.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActMainActivity.this, ActivityComoFunciona.class);
                // The extra "smart" carries the value "comofunciona" to the started activity.
                intent.putExtra("smart", "comofunciona");
                startActivity(intent);

            }
        });

        btnAssinar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (MyUtil.isNetworkAvailable(ActMainActivity.this)) {

                    MyDialogs.showProgressDialog(ActMainActivity.this);

                    // On "sucesso" the plans are read back through MyExtras.initListsAssinatura
                    // rather than from the callback argument, which carries only a status word or
                    // a message to show.
                    new ListAssinaturaTransaction(getString(R.string.URL_LISTA_PLANOS), ActMainActivity.this, new MyAsynkMethods() {

                        @Override
                        public void onPostExecute(final String resultado) {

                            MyDialogs.hideProgressMessage();

                            // The status check ignores case, so "Sucesso" or "SUCESSO" also open
                            // the plan dialog.
                            if (resultado.equalsIgnoreCase("sucesso")) {

                                final Dialog dialog = new Dialog(ActMainActivity.this);
                                dialog.getWindow().setBackgroundDrawableResource(R.drawable.shapedetalhes);
                                dialog.setContentView(R.layout.assinar_agora);
                                dialog.setTitle(R.string.tipoassinatura);

                                ListView listview = (ListView) dialog.findViewById(R.id.lvassinar);

                                List<Assinatura> list = MyExtras.initListsAssinatura(ActMainActivity.this);

                                ArrayAdapter<Assinatura> adapter = new ArrayAdapter<Assinatura>(ActMainActivity.this, R.layout
                                        .textviewassinar, list);
                                listview.setAdapter(adapter);

                                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> arg0, View arg1, final int posicao, long arg3) {
                                        // Sends the "Login Opção Assinar" screen hit once per plan
                                        // tapped, before routing.
                                        mTracker = aplicacao.getDefaultTracker();
                                        mTracker.setScreenName("Login Opção Assinar");
                                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                                        // Routing order matters: the plan-name test runs first, so
                                        // a matching plan goes to CadastroVarejo whatever its
                                        // formato; otherwise formato "confirmapin" or "webview",
                                        // compared without case, picks its activity, and any other
                                        // formato falls through to ActivityAssinarMovile.
                                        Assinatura assinatura = null;
                                        assinatura = (Assinatura) arg0.getItemAtPosition(posicao);
                                        // if varejo out intent
                                        // CadastroVarejo.class
                                        if (assinatura.getPlano().contains("oogle")) {
                                            Intent intent = new Intent(ActMainActivity.this, CadastroVarejo.class);
                                            Bundle b = new Bundle();
                                            // Here and in the last branch the Assinatura travels
                                            // inside a Bundle extra ("varejo" or "movile"), while
                                            // the confirmapin and webview branches put it directly
                                            // under "assinatura"; each receiving activity must
                                            // read the matching shape.
                                            b.putSerializable("assinatura", assinatura);
                                            intent.putExtra("varejo", b);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(intent);
                                            // The custom transition is applied right after
                                            // startActivity, and FLAG_ACTIVITY_NO_ANIMATION above
                                            // suppresses the default one.
                                            overridePendingTransition(R.anim.transac_out, R.anim.transac_in);
                                        } else {
                                            // if assinatura corporativa out intent
                                            if (assinatura.getFormato().equalsIgnoreCase("confirmapin")) {
                                                Intent intent = new Intent(ActMainActivity.this, ActivityAssinarEmpresa.class);
                                                intent.putExtra("assinatura", assinatura);
                                                startActivity(intent);
                                            } else if (assinatura.getFormato().equalsIgnoreCase("webview")) {
                                                Intent intent = new Intent(ActMainActivity.this, ActWebViewAssinatura.class);
                                                intent.putExtra("assinatura", assinatura);
                                                // The plan URL is saved under "termo_uso" before
                                                // launching, so it is already in storage when the
                                                // web view activity starts.
                                                SocialUtils.saveListField(ActMainActivity.this, "termo_uso", assinatura
                                                        .getUrl());
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(ActMainActivity.this, ActivityAssinarMovile.class);
                                                Bundle b = new Bundle();
                                                b.putSerializable("assinatura", assinatura);
                                                intent.putExtra("movile", b);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.transac_out, R.anim.transac_in);
                                            }

                                        }
                                        // Reached after every branch, so the plan dialog closes
                                        // once any activity is launched.
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();

                            } else {
                                // Any other result, including an empty one, is shown as is in a
                                // long toast.
                                Toast.makeText(ActMainActivity.this, resultado, Toast.LENGTH_LONG).show();
                            }
                        }
                    }).execute("");

                } else {
                    // Without a network no request is sent and only the warning dialog appears.
                    MyDialogs.showMessageDialog(ActMainActivity.this, getString(R.string.seminternet), getString(R.string.atencaoo));
                }
            }
        });

        // Runs after setSelection(0), so the listener is attached only once the initial selection
        // is already in place.
        iniciarSpinner();

        lay = (LinearLayout) findViewById(R.id.laylogin);
        // The login layout becomes visible only after all views and listeners are set up.
        lay.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Propagates RES_KILL_YOURSELF up the chain: each activity that receives it finishes and
        // hands the same code to its caller, so a whole stack of such activities closes in turn.
        if (resultCode == RES_KILL_YOURSELF) {
            setResult(RES_KILL_YOURSELF);
            finish();
        }
    }

    private void iniciarSpinner() {
        // Attaching the listener inside post() defers it until the spinner's queued message runs,
        // after onCreate has returned.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // The type is read from the adapter at the current selection, so
                        // tipoUsuario always follows what the spinner shows.
                        tipoUsuario = (TipoLogin) arg0.getItemAtPosition(arg0.getSelectedItemPosition());
                        // Type "msisdn" shows txtLoginddd and allows up to 11 digits; any other
                        // type hides it and allows up to 100 characters of text. Both branches
                        // clear the login text so a value typed for the previous type does not
                        // remain.
                        if (tipoUsuario.getTipoLogin().equalsIgnoreCase("msisdn")) {
                            txtLoginddd.setVisibility(View.VISIBLE);
                            txtLogin.setHint(tipoUsuario.getPlaceHolder());
                            txtLogin.setInputType(InputType.TYPE_CLASS_NUMBER);
                            // setFilters replaces all earlier filters, so only this length limit
                            // applies after a type change.
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(11);
                            txtLogin.setFilters(FilterArray);
                            txtLogin.setText("");
                        } else {
                            txtLoginddd.setVisibility(View.GONE);
                            txtLogin.setHint(tipoUsuario.getPlaceHolder());
                            txtLogin.setInputType(InputType.TYPE_CLASS_TEXT);
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(100);
                            txtLogin.setFilters(FilterArray);
                            txtLogin.setText("");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
        });
    }

	/**
	 * Replays the credentials saved in the "LogInPref" preferences: TIPOLOGIN, LOGIN and SEN are
	 * copied onto the LoginTransaction singleton, then a new LoginTransaction posts to URL_LOGIN.
	 * A key that was never saved comes through as null.
	 */
	@SuppressLint("WorldWriteableFiles")
	protected void efetuarLoginPreference() {

        if (MyUtil.isNetworkAvailable(getApplicationContext())) {
            mTracker = ((AplicacaoNuvem) getApplication()).getDefaultTracker();
            mTracker.setScreenName("Login Opção Entrar");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            Context mContext = getApplicationContext();
            SharedPreferences prefs = mContext.getApplicationContext().getSharedPreferences("LogInPref", Context.MODE_PRIVATE);
            // This local String shadows the TipoLogin field of the same name; the field keeps the
            // spinner's type.
            String tipoUsuario = prefs.getString("TIPOLOGIN", null);
            String login = prefs.getString("LOGIN", null);
            String senha = prefs.getString("SEN", null);
            LoginTransaction.getInstance().setLogin(login);
            LoginTransaction.getInstance().setSenha(senha);
            LoginTransaction.getInstance().setTipoLogin(tipoUsuario);

            MyDialogs.showProgressDialog(ActMainActivity.this);
            new LoginTransaction(getString(R.string.URL_LOGIN), ActMainActivity.this, new MyAsynkMethods() {
                @Override
                public void onPostExecute(final String resultado) {
                    // Unlike efetuarLogin, the user is saved through SocialUtils.saveUser before
                    // the result is checked, so it runs on failure too.
                    SocialUtils.saveUser(ActMainActivity.this, LoginTransaction.getInstance());
                    MyDialogs.hideProgressMessage();
                    // Three outcomes: "sucesso" clears the fields and opens BaseActivity, an empty
                    // result shows a generic retry message, and any other text is shown as the
                    // server's message.
                    if (resultado.equalsIgnoreCase("sucesso")) {
                        txtLoginddd.setText("");
                        txtLogin.setText("");
                        txtSenha.setText("");
                        BaseActivity.currentFragment = null;
                        Intent newIntent = new Intent(ActMainActivity.this, BaseActivity.class);
                        startActivity(newIntent);
                        finish();

                    } else if (resultado.equalsIgnoreCase("")) {
                        MyDialogs.showMessageDialog(ActMainActivity.this, getString(R.string.tente_novamente_em_alguns_instantes), getString(R.string.atencao_));
                    } else {
                        MyDialogs.showMessageDialog(ActMainActivity.this, resultado, getString(R.string.atencao_));
                    }
                }
            }).execute((String[]) null);

        } else {
            // Offline, no request is sent and the stored credentials are left untouched.
            MyDialogs.showMessageDialog(ActMainActivity.this, getString(R.string.seminternet), getString(R.string.atencao));
        }
    }

	/**
	 * Checks run in order: login text, then txtLoginddd for type "msisdn", then password; the
	 * first empty one shows a message matched to the login type and returns before any network
	 * call. A missing txtLoginddd moves focus to txtLogin, not to txtLoginddd.
	 */
	protected void efetuarLogin() {

        if (MyUtil.isNetworkAvailable(getApplicationContext())) {
            if (txtLogin.getText().toString() == null || txtLogin.getText().toString().equalsIgnoreCase("")) {
                if (tipoUsuario.getTipoLogin().equalsIgnoreCase("msisdn")) {
                    MyDialogs.showMessageDialog(ActMainActivity.this, getString(R.string.camposlogin), getString(R.string.atencaoo));
                } else {
                    MyDialogs.showMessageDialog(ActMainActivity.this, getString(R.string.camposloginpuro), getString(R.string.atencaoo));
                }
                txtLogin.requestFocus();
                return;
            }

            String login;
            if (tipoUsuario.getTipoLogin().equalsIgnoreCase("msisdn")) {
                if (txtLoginddd.getText().toString() == null || txtLoginddd.getText().toString().equalsIgnoreCase("")) {
                    MyDialogs.showMessageDialog(ActMainActivity.this, getString(R.string.camposlogin), getString(R.string.atencaoo));
                    txtLogin.requestFocus();
                    return;
                }
                // For "msisdn" the login is both fields joined with no separator: txtLoginddd "11"
                // and txtLogin "987654321" give "11987654321".
                login = txtLoginddd.getText().toString() + txtLogin.getText().toString();
            } else {
                login = txtLogin.getText().toString();
            }

            String senha = txtSenha.getText().toString();
            if (senha == null || senha.compareTo("") == 0) {
                if (tipoUsuario.getTipoLogin().equalsIgnoreCase("msisdn")) {
                    MyDialogs.showMessageDialog(ActMainActivity.this, getString(R.string.camposlogin), getString(R.string.atencaoo));
                } else {
                    MyDialogs.showMessageDialog(ActMainActivity.this, getString(R.string.camposloginpuro), getString(R.string.atencaoo));
                }
                txtSenha.requestFocus();
                return;
            }
            // The values are set on the singleton before the transaction is created, as the new
            // instance receives only the URL, the context and the callback.
            LoginTransaction.getInstance().setLogin(login);
            LoginTransaction.getInstance().setSenha(senha);
            LoginTransaction.getInstance().setTipoLogin(tipoUsuario.getTipoLogin());

            MyDialogs.showProgressDialog(ActMainActivity.this);

            new LoginTransaction(getString(R.string.URL_LOGIN), ActMainActivity.this, new MyAsynkMethods() {

                @Override
                public void onPostExecute(final String resultado) {

                    MyDialogs.hideProgressMessage();
                    if (resultado.equalsIgnoreCase("sucesso")) {
                        // Here the user is saved only on success, so failed attempts leave the
                        // stored login as it was.
                        SocialUtils.saveUser(ActMainActivity.this, LoginTransaction.getInstance());
                        Log.i("TESTES", resultado);
                        txtLoginddd.setText("");
                        txtLogin.setText("");
                        txtSenha.setText("");
                        BaseActivity.currentFragment = null;
                        AplicacaoNuvem aplicacao = (AplicacaoNuvem) getApplication();
                        mTracker = aplicacao.getDefaultTracker();
                        mTracker.setScreenName("Login Entrar");
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                        Intent newIntent = new Intent(ActMainActivity.this, BaseActivity.class);
                        startActivity(newIntent);
                        finish();
                    } else if (resultado.equalsIgnoreCase("")) {
                        // An empty result gets a generic retry message and no analytics hit; any
                        // other failure text is shown as returned, after the same "Login Entrar"
                        // hit used on success.
                        MyDialogs.showMessageDialog(ActMainActivity.this, getString(R.string.tente_novamente_em_alguns_instantes), getString(R.string.atencao_));
                    } else {
                        AplicacaoNuvem aplicacao = (AplicacaoNuvem) getApplication();
                        mTracker = aplicacao.getDefaultTracker();
                        mTracker.setScreenName("Login Entrar");
                        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                        MyDialogs.showMessageDialog(ActMainActivity.this, resultado, getString(R.string.atencao_));
                    }
                }

            }).execute((String[]) null);

        } else {
            MyDialogs.showMessageDialog(ActMainActivity.this, getString(R.string.seminternet), getString(R.string.atencao));
        }

    }

	/**
	 * Integer percentage of the measured height; multiplying before dividing keeps precision, e.g.
	 * height 1920 and per 10 give 1920 * 10 / 100 = 192.
	 */
	public int getHeight(int per) {
		return (height * per) / 100;
	}

	/**
	 * Same as getHeight for width: width 720 and per 45 give 720 * 45 / 100 = 324.
	 */
	public int getWidth(int per) {
		return (width * per) / 100;
	}

	@Override
	public void onBackPressed() {
		// Back ends the whole process with status 1 instead of closing only this activity.
		System.exit(1);
	}

	/**
	 * Listener built by initAnimations: it plays R.raw.porta when an animation starts and, when it
	 * ends, hides the login layout and opens BaseActivity.
	 */
	Animation.AnimationListener makeTopGone;

	private void initAnimations() {
		makeTopGone = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Each animation start creates a new MediaPlayer, which releases itself in its own
				// completion callback.
				MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.porta);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mp.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The layout is hidden before BaseActivity starts and this activity finishes.
				lay.setVisibility(View.INVISIBLE);
				Intent newIntent = new Intent(ActMainActivity.this, BaseActivity.class);
				startActivity(newIntent);

				finish();

			}
		};

	}

	/**
	 * Requests a password reminder for the login built the same way as in efetuarLogin; no
	 * password is needed, and the login type is sent along to EsqueciSenhaTransaction. An empty
	 * login or a missing txtLoginddd for type "msisdn" stops it with a message.
	 */
	protected void recuperarsenha() {

        if (txtLogin.getText().toString() != null && !txtLogin.getText().toString().equalsIgnoreCase("")) {

            String login = "";
            if (tipoUsuario.getTipoLogin().equalsIgnoreCase("msisdn")) {
                if (txtLoginddd.getText().toString() == null || txtLoginddd.getText().toString().equalsIgnoreCase("")) {
                    MyDialogs.showMessageDialog(ActMainActivity.this, getString(R.string.camposrecuperarsenha), getString(R.string.atencaoo));
                    txtLogin.requestFocus();
                    return;
                }
                login = txtLoginddd.getText().toString() + txtLogin.getText().toString();
            } else {
                login = txtLogin.getText().toString();
            }

            MyDialogs.showProgressDialog(ActMainActivity.this);

            // The "Login Opção Esqueci a Senha" hit is sent once the login passes validation,
            // before the request completes.
            mTracker = ((AplicacaoNuvem) getApplication()).getDefaultTracker();
            mTracker.setScreenName("Login Opção Esqueci a Senha");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            new EsqueciSenhaTransaction(getString(R.string.URL_ESQUECI_SENHA), ActMainActivity.this, login, tipoUsuario.getTipoLogin(), new MyAsynkMethods() {

                @Override
                public void onPostExecute(String resultado) {

                    MyDialogs.hideProgressMessage();

                    // Any non-empty result is shown as the dialog text, whether it reports success
                    // or an error; only an empty result counts as a failure.
                    if (!resultado.equalsIgnoreCase("")) {
                        final Dialog dialog = new Dialog(ActMainActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.esqueci_senha);
                        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shapedetalhes);
                        ((TextView) dialog.findViewById(R.id.tvtexto)).setText(resultado);
                        ImageView btnOk = (ImageView) dialog.findViewById(R.id.btnok);
                        btnOk.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        MyDialogs.showMessageDialog(ActMainActivity.this, getString(R.string.tente_novamente_em_alguns_instantes), getString(R.string.atencao_));
                    }
                }

            }).execute((String[]) null);

        } else {
            // The message names txtLoginddd's field only for type "msisdn"; other types get the
            // plain login message.
            if (tipoUsuario.getTipoLogin().equalsIgnoreCase("msisdn")) {
                MyDialogs.showMessageDialog(ActMainActivity.this, getString(R.string.camposrecuperarsenha), getString(R.string.atencaoo));
            } else {
                MyDialogs.showMessageDialog(ActMainActivity.this, getString(R.string.camposrecuperarsenhalogin), getString(R.string.atencaoo));
            }
            txtLogin.requestFocus();
        }
    }

}
