/*
 * Signs up a retail subscriber and buys a Google Play subscription for the Assinatura passed in
 * the intent. The OK button first checks the accounts permission. It then validates the form and
 * asks the server whether the email can subscribe, and only on success starts the in-app purchase
 * with a random developer payload. When the purchase result returns, its signature and payload are
 * checked against the app key. The signup and purchase data are then posted as JSON to the monthly
 * or annual URL, or saved to preferences when there is no network. The billing service binding,
 * the IabHelper and the payload are shared across these callbacks.
 */
package br.com.pelranix.nuvemjornaleiro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.library.android.utils.MessageUtils;
import br.com.pelranix.nuvemjornaleiro.bill_v3.IabHelper;
import br.com.pelranix.nuvemjornaleiro.bill_v3.IabResult;
import br.com.pelranix.nuvemjornaleiro.bill_v3.Purchase;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Assinatura;
import br.com.pelranix.nuvemjornaleiro.models.Cadastro;
import br.com.pelranix.nuvemjornaleiro.models.GooglePlay;
import br.com.pelranix.nuvemjornaleiro.transactions.AssinarGoogleTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.VerificarEmailAssinanteTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.Permissions;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CadastroVarejo extends AppCompatActivity implements View.OnClickListener {

    private String nome,email,senha;

    private String confirma_senha;
    private Button btnOK;
    private Assinatura assinatura;
    private Cadastro cadastro;
    ProgressDialog dialog;

    /**
     * Set only while the billing service is bound, and used by onDestroy to decide whether to
     * unbind.
     */
    IInAppBillingService mService;

    /**
     * Filled from the purchase result extras in onActivityResult and passed to compraValida.
     */
    private String INAPP_PURCHASE_DATA="";
    private String INAPP_DATA_SIGNATURE ="";
    public static final int RC_REQUEST = 10001; // request code do fluxo de compra
    IabHelper mHelper;
    private TextView tvDescricao;
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Holds the UUID from the latest buyClick. Both verifyDeveloperPayload and compraValida
     * compare the returned purchase payload with it.
     */
    String developerPayload = "";
    /**
     * Requires mHelper to have been created in onCreate. The result reaches this activity through
     * onActivityResult with RC_REQUEST, and the helper then calls mPurchaseFinishedListener.
     */
    public void buyClick(Context mContext) {
        // payload aleatorio conferido no retorno da compra
        developerPayload = UUID.randomUUID().toString();

        mHelper.launchSubscriptionPurchaseFlow(this, assinatura.getSkuId(), RC_REQUEST,
                mPurchaseFinishedListener, developerPayload);
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // The listener only filters failures and payload mismatches. The server call happens
            // in onActivityResult.
            if (result.isFailure()) {
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }
        }


    };

    /**
     * Exact string comparison, so a null or different payload from the purchase gives false.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        if (this.developerPayload.equals(payload))
            return true;
        else
            return false;
    }

    /**
     * Decodes the Base64 app key as an X.509 RSA public key and checks the Base64 signature over
     * the UTF-8 purchase JSON with SHA1withRSA. Only a valid signature leads to parsing the JSON
     * and checking its developerPayload against the one sent in buyClick. Any exception, such as
     * bad Base64, a bad key or malformed JSON, returns false.
     */
    private boolean compraValida(String dadosCompra, String assinaturaCompra) {
        try {
            byte[] chave = Base64.decode(assinatura.getAppKey(), Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(chave));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(dadosCompra.getBytes("UTF-8"));
            if (!sig.verify(Base64.decode(assinaturaCompra, Base64.DEFAULT))) {
                return false;
            }
            // Read only after the signature has passed, so the payload comparison runs on signed
            // data.
            GooglePlay dados = new Gson().fromJson(dadosCompra, GooglePlay.class);
            return dados != null && this.developerPayload.equals(dados.getDeveloperPayload());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only a granted permission continues to cadastro. A denial does nothing here; TedPermission
     * shows the denied message set in onClick.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            cadastro();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

        }
    };

    /**
     * Produces a one-element array such as
     * [{"cadastro":{"nome":..,"email":..,"senha":..,"valor":..},"googleplay":{"orderId":..,..,"purchaseToken":..}}].
     * A JSONException reaches the caller, which then keeps an empty string.
     */
    public static String assinarNuvemVerificarToJSon(Cadastro cad, String inappPurchaseData) throws JSONException {

        GooglePlay googledata = new Gson().fromJson(inappPurchaseData, GooglePlay.class);

        JSONArray jsonGeral = new JSONArray();
        JSONObject jsonObjCadastro = new JSONObject();
        jsonObjCadastro.put("nome", cad.getNome());
        jsonObjCadastro.put("email", cad.getEmail());
        jsonObjCadastro.put("senha", cad.getSenha());
        jsonObjCadastro.put("valor", cad.getValor());


        JSONObject jsonObjGooglePlay = new JSONObject();
        jsonObjGooglePlay.put("orderId", googledata.getOrderId());
        jsonObjGooglePlay.put("packageName", googledata.getPackageName());
        jsonObjGooglePlay.put("productId", googledata.getProductId());
        jsonObjGooglePlay.put("purchaseTime", googledata.getPurchaseTime());
        jsonObjGooglePlay.put("purchaseState", googledata.getPurchaseState());
        jsonObjGooglePlay.put("developerPayload", googledata.getDeveloperPayload());
        jsonObjGooglePlay.put("purchaseToken", googledata.getPurchaseToken());

        JSONObject obj = new JSONObject();
        // accumulate on keys not yet present behaves like put, so each key holds a single object
        // rather than an array.
        obj.accumulate("cadastro",jsonObjCadastro).accumulate("googleplay",jsonObjGooglePlay);

        jsonGeral.put(obj);

        return jsonGeral.toString();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A null helper means the activity was already destroyed.
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, pass it to the default handling
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Response code 0 means the purchase succeeded. The data and signature extras are read
        // only in that case.
        if (data != null && data.getExtras() .getInt("RESPONSE_CODE") == 0) {

            INAPP_PURCHASE_DATA = data.getExtras().get("INAPP_PURCHASE_DATA").toString();
            INAPP_DATA_SIGNATURE = data.getExtras().get("INAPP_DATA_SIGNATURE").toString();
            // An unverified purchase stops here, before anything is sent or saved.
            if (!compraValida(INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE)) {
                return;
            }
            // Any periodicity other than "mensal", ignoring case, uses the annual URL.
            String url = getString(assinatura.getPeriodicidade()
                    .equalsIgnoreCase("mensal") ? R.string.URL_ASSINAR_GOOGLE_PLAY_ASSINATURA_MENSAL
                    : R.string.URL_ASSINAR_GOOGLE_PLAY_ASSINATURA_ANUAL);
            // Stays empty if building the JSON fails, and the empty value is still sent or saved
            // below.
            String json = "";
            try
            {
                json = assinarNuvemVerificarToJSon(cadastro, INAPP_PURCHASE_DATA);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            Log.w("DOWN", "onActivityResult json: "+ json);

            // Offline, the purchase is not lost: its periodicity and JSON are stored through
            // SocialUtils so they can be sent later.
            if (MyUtil.isNetworkAvailable(CadastroVarejo.this))
            {
                MyDialogs.showProgressDialog(CadastroVarejo.this);
                new AssinarGoogleTransaction( url, json , CadastroVarejo.this, new MyAsynkMethods() {
                    @Override
                    public void onPostExecute(String resultado) {

                        MyDialogs.hideProgressMessage();

                        // A successful reply contains SUCESSO. The text after the "SUCESSO|"
                        // prefix is shown and the screen closes. Any other reply is shown as is
                        // and the screen stays open.
                        if(resultado.contains(SocialUtils.SUCESSO))
                        {
                            Toast.makeText(CadastroVarejo.this, resultado.replace(SocialUtils.SUCESSO+"|", ""), Toast.LENGTH_LONG).show();
                            finish();
                        }
                        else
                            Toast.makeText(CadastroVarejo.this, resultado, Toast.LENGTH_LONG).show();

                    }
                }

                ).execute();
            }
            else
            {
                SocialUtils.saveBillingGooglePlay(CadastroVarejo.this, SocialUtils.BILL_PERIODICIDADE_GOOGLE_PLAY, assinatura.getPeriodicidade());
                SocialUtils.saveBillingGooglePlay(CadastroVarejo.this, SocialUtils.BILL_GOOGLE_PLAY, json);

                MyDialogs.showMessageDialog(CadastroVarejo.this, this.getString(R.string.seminternet),
                        this.getString(R.string.atencaoo));
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assinatura_google);

        // arruma logo mobile
        getSupportActionBar().setIcon(R.drawable.logo_nj_nav_bar);


        // Requires the caller to put an Assinatura under "assinatura" inside a bundle extra named
        // "varejo"; otherwise this line throws.
        assinatura = (Assinatura) getIntent().getBundleExtra("varejo").get("assinatura");
        Log.w("DOWN", assinatura.toString2());


        tvDescricao = (TextView) findViewById(R.id.tvdescricao);
        btnOK = (Button) findViewById(R.id.btnOk);

        tvDescricao.setText(assinatura.getDescricao());
        btnOK.setOnClickListener(this);

        //INAPP BILLING
        if (Build.VERSION.SDK_INT >= 21){
            // From API 21 an explicit package is set on the bind intent, since implicit service
            // intents are not accepted there.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            this.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
        else{
            this.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND"),
                    mServiceConn, Context.BIND_AUTO_CREATE);
        }

        // The Assinatura app key is used here and again in compraValida to check purchase
        // signatures.
        mHelper = new IabHelper(this, assinatura.getAppKey());

        // iniciar setup
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A failed setup only returns, so a later buyClick will go through a helper that
                // did not finish setup.
                if (!result.isSuccess()) {
                    // problem setting up in-app billing
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
            }
        });
    }

    /**
     * Setting mHelper to null after dispose makes the billing callbacks that check for null return
     * without acting.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mService != null) {
            this.unbindService(mServiceConn);
        }
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    @Override
    public void onClick(View v) {

        // The permission check comes first; the form is only read once TedPermission reports the
        // permission as granted.
        if (v.getId()==R.id.btnOk)
        {
            new TedPermission(this).setPermissionListener(permissionlistener)
                    .setDeniedMessage(R.string.permission_get_account)
                    .setPermissions(Permissions.PERMISSIONS_GET_ACCOUNTS)
                    .check();
        }

    }

    /**
     * Validation and a network check come before the email check on the server. The Cadastro is
     * built in the callback from the fields validaDados stored, and the purchase starts only when
     * the reply equals SUCESSO exactly.
     */
    private void cadastro() {

        if(this.validaDados()){

            if (!MyUtil.isNetworkAvailable(this)) {
                MessageUtils.alertDialog(this, R.string.sem_conexao);
                return;
            }

            MyDialogs.showProgressDialog(this);
            new VerificarEmailAssinanteTransaction(getString(R.string.URL_ASSINAR_VERIFICAR_EMAIL), email,
                    this,
					new MyAsynkMethods() {
						@Override
						public void onPostExecute(String resultado) {

							MyDialogs.hideProgressMessage();

                            // Uses confirma_senha, which equals senha after validation, together
                            // with the subscription value.
                            cadastro = new Cadastro(nome,email,confirma_senha,assinatura.getValor());

							if(resultado.equals(SocialUtils.SUCESSO))
		                    {
		                        buyClick(CadastroVarejo.this);
		                    }
		                    else
		                        Toast.makeText(CadastroVarejo.this, resultado, Toast.LENGTH_LONG).show();

						}
					}).execute();
        }
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast, storing each value
     * into a field along the way. Only the name is trimmed. The email must match
     * Patterns.EMAIL_ADDRESS.
     */
    private boolean validaDados(){
        nome = ((EditText) findViewById(R.id.txtnome)).getText().toString().trim();
        if (nome == null || nome.equals("")) {
            Toast.makeText(this, R.string.preencha_o_campo_nome_corretamente_, Toast.LENGTH_LONG).show();
            return false;
        }

        email = ((EditText) findViewById(R.id.txtemail)).getText().toString();
        if (email == null || email.equals("")) {
            Toast.makeText(this, R.string.preencha_email, Toast.LENGTH_LONG).show();
            return false;
        }
        else if ( !Patterns.EMAIL_ADDRESS.matcher( email ).matches()  ){
            Toast.makeText( getApplicationContext() , "O e-mail informado não é válido.", Toast.LENGTH_LONG ).show( );
            return false;
        }

        senha = ((EditText) findViewById(R.id.txtsenha)).getText().toString();
        if (senha == null || senha.equals("")) {
            Toast.makeText(this, R.string.preencha_senha, Toast.LENGTH_LONG).show();
            return false;
        }


        // The confirmation is read from the txttelefone view and must equal senha exactly.
        confirma_senha = ((EditText) findViewById(R.id.txttelefone)).getText().toString();
        if (confirma_senha == null || confirma_senha.equals("")) {
            Toast.makeText(this, R.string.confirmar_senha, Toast.LENGTH_LONG).show();
            return false;
        }

        else if(!senha.equals(confirma_senha)){
            Toast.makeText(this, R.string.confirmar_senha_erro, Toast.LENGTH_LONG).show();
            return false;
        }

        // senha min
        int tam1 = senha.length();
        // The length limits are inclusive: "abc" (3) fails, "abcd" (4) and a 10-character password
        // pass, and 11 characters fail.
        if(tam1 < 4 || tam1 > 10){
            Toast.makeText(this, R.string.senha_minima_maxima, Toast.LENGTH_LONG).show();
            return false;
        }


        return true;
    }

    /**
     * Asks before leaving; "sim" closes the signup, and "nao" only lets the dialog close.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CadastroVarejo.this);
        alertDialog.setMessage(R.string.deseja_cancelar_cadastro);

        alertDialog.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CadastroVarejo.this.finish();
            }
        });

        alertDialog.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

}
