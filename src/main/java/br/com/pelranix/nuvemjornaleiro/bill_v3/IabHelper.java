package br.com.pelranix.nuvemjornaleiro.bill_v3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;

/**
 * Google Play In-app Billing v3 client used by CadastroVarejo for subscriptions.
 * <p>
 * startSetup binds the billing service and checks that subscriptions are supported;
 * launchSubscriptionPurchaseFlow asks for the BUY_INTENT and opens it; handleActivityResult reads
 * the store's answer, checks the purchase signature against the app key given to the constructor
 * and reports to the listener. Every answer that is not a verified purchase (store or service
 * missing, item unavailable, cancelled, bad or unsigned data) reaches the listener as a failed
 * IabResult.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    // Billing v3 contract
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_SUBS = "subs";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // Failures found by this helper (negative, outside the contract's codes)
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_NOT_READY = -1007;
    static final int IABHELPER_FLOW_IN_PROGRESS = -1008;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private Context mContext;
    private final String mSignatureBase64;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mBound;
    private boolean mSetupDone;
    private boolean mDisposed;

    // Purchase flow waiting for its activity result
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param ctx             context used to bind the billing service
     * @param base64PublicKey the app's Base64 X.509 RSA key, used to check purchase signatures
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds the billing service. The listener gets success only if the service answers and
     * supports subscriptions for API 3.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mDisposed || mServiceConn != null) {
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    avisarSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Servico de cobranca nao respondeu"));
                    return;
                }
                try {
                    int resposta = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_SUBS);
                    if (resposta != BILLING_RESPONSE_RESULT_OK) {
                        avisarSetup(listener, new IabResult(resposta, "Assinaturas nao disponiveis"));
                        return;
                    }
                    mSetupDone = true;
                    avisarSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Cobranca disponivel"));
                } catch (RemoteException e) {
                    avisarSetup(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Erro ao consultar o servico de cobranca"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                mSetupDone = false;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        try {
            mBound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            mBound = false;
        }
        if (!mBound) {
            avisarSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Servico de cobranca indisponivel neste aparelho"));
        }
    }

    private void avisarSetup(OnIabSetupFinishedListener listener, IabResult result) {
        Log.d(TAG, "setup: " + result);
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    /**
     * Asks the service for the purchase screen of a subscription and opens it with
     * startIntentSenderForResult(requestCode). The answer comes through handleActivityResult; if
     * the screen can't be opened the listener gets the failure at once.
     *
     * @param extraData developer payload, returned inside the purchase data
     */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        if (mDisposed || !mSetupDone || mService == null) {
            avisarCompra(listener, new IabResult(IABHELPER_NOT_READY, "Cobranca nao iniciada"), null);
            return;
        }
        if (mPurchaseListener != null) {
            avisarCompra(listener, new IabResult(IABHELPER_FLOW_IN_PROGRESS, "Outra compra em andamento"), null);
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_SUBS, extraData);
            if (buyIntentBundle == null) {
                avisarCompra(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Resposta vazia do servico de cobranca"), null);
                return;
            }
            int resposta = codigoResposta(buyIntentBundle);
            if (resposta != BILLING_RESPONSE_RESULT_OK) {
                avisarCompra(listener, new IabResult(resposta, "Compra nao iniciada"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (pendingIntent == null) {
                avisarCompra(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Resposta sem BUY_INTENT"), null);
                return;
            }
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            avisarCompra(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Tela de compra nao abriu"), null);
        } catch (RemoteException e) {
            mPurchaseListener = null;
            avisarCompra(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Erro ao pedir a compra"), null);
        }
    }

    /**
     * Handles the purchase screen's result. Returns false if the request code is not that of
     * the pending purchase flow; otherwise reports to the purchase listener and returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        if (data == null) {
            avisarCompra(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Compra sem resposta"), null);
            return true;
        }

        int resposta = codigoResposta(data.getExtras());
        if (resultCode == Activity.RESULT_OK && resposta == BILLING_RESPONSE_RESULT_OK) {
            String dados = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String assinatura = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (dados == null || assinatura == null) {
                avisarCompra(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Compra sem dados ou sem assinatura"), null);
                return true;
            }
            if (!assinaturaValida(dados, assinatura)) {
                avisarCompra(listener, new IabResult(IABHELPER_VERIFICATION_FAILED, "Assinatura da compra invalida"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(dados);
            } catch (JSONException e) {
                avisarCompra(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Dados da compra ilegiveis"), null);
                return true;
            }
            avisarCompra(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Compra efetuada"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            avisarCompra(listener, new IabResult(resposta, "Compra nao efetuada"), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            int codigo = resposta != BILLING_RESPONSE_RESULT_OK ? resposta : BILLING_RESPONSE_RESULT_USER_CANCELED;
            avisarCompra(listener, new IabResult(codigo, "Compra cancelada"), null);
        } else {
            avisarCompra(listener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Resposta de compra desconhecida"), null);
        }
        return true;
    }

    private void avisarCompra(OnIabPurchaseFinishedListener listener, IabResult result, Purchase purchase) {
        Log.d(TAG, "compra: " + result);
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    /**
     * RESPONSE_CODE comes as an Integer (sometimes a Long); when absent the contract's answer is
     * OK, and the purchase data and signature checks still apply.
     */
    private static int codigoResposta(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * SHA1withRSA signature of the purchase data, checked with the app key. A missing or
     * unreadable key fails the check.
     */
    private boolean assinaturaValida(String dados, String assinatura) {
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(assinatura)) {
            return false;
        }
        try {
            byte[] chave = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(chave));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(dados.getBytes("UTF-8"));
            return sig.verify(Base64.decode(assinatura, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "verificacao da assinatura falhou", e);
            return false;
        }
    }

    /**
     * Unbinds the service. Results that arrive afterwards are ignored.
     */
    public void dispose() {
        mDisposed = true;
        mSetupDone = false;
        mPurchaseListener = null;
        if (mServiceConn != null && mBound && mContext != null) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                // not bound anymore
            }
        }
        mBound = false;
        mServiceConn = null;
        mService = null;
        mContext = null;
    }
}
