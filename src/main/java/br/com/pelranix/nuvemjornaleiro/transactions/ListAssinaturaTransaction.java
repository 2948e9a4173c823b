package br.com.pelranix.nuvemjornaleiro.transactions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import br.com.pelranix.nuvemjornaleiro.connection.RestClient;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction para solicitar a lista de tipos de assinatura.
 */
public class ListAssinaturaTransaction extends AsyncTask<String, String, String> {
    
    /**
     * Callback target. It receives one string per run: "sucesso" on success, the server's "msg" on
     * a refused request, or an empty string when the response is empty or not valid JSON.
     */
    private MyAsynkMethods mam;
    
    private Context context;
    
    /**
     * Cliente do protocolo REST
     */
    RestClient client;
    
    /**
     * Construtor da classe <code>ListAssinaturaTransaction</code>.
     * 
     * @param url
     *            - url do recurso REST utilizado.
     * @param context
     *            - activity que chamou a transaction
     *            
     * @param mam
     *            - Implementacao dos métodos que serão executados
     *            antes/depois da execução do post da Task
     */
    public ListAssinaturaTransaction(String url, Activity context, MyAsynkMethods mam) {
        this.mam = mam;
        try {
            this.client = new RestClient(url, RestClient.REQUEST_METHOD.POST, context);
            PackageInfo pinfo;
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Every request carries the installed versionName in the APP_VERSION header. This
            // transaction sends no "dados" user payload.
            this.client.AddHeader("APP_VERSION", pinfo.versionName);
            this.context = context;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Chamado apos executar a thread e atualiza a interface do usuario com o conteudo
     * da resposta.
     */
    @Override
    public void onPostExecute(String result) {
        // A null or empty response takes the same path as a parse failure and is reported as an
        // empty string.
        if (result != null && !result.equalsIgnoreCase("")) {
            JSONObject json;
            try {
                json = new JSONObject(result.toString());
                // If the response has no "success" field, the callback gets "".
                Boolean success = (Boolean) json.opt("success");
                if (success != null) {
                    if (success) {
                        String listJson = json.optString("result", null);
                        if (listJson == null) {
                            mam.onPostExecute(json.optString("msg"));
                        } else {
                            // The raw "result" text is stored under "tipos_assinatura" before the
                            // callback, so the handler can read it back. A missing key passes the
                            // server's "msg" on instead.
                            SocialUtils.saveListField(context, "tipos_assinatura", listJson);
                            
                            mam.onPostExecute("sucesso");
                        }
                    } else {
                        mam.onPostExecute(json.optString("msg"));
                    }
                } else {
                    mam.onPostExecute("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mam.onPostExecute("");
            }
        } else {
            mam.onPostExecute("");
        }
    }
    
    /**
     * Thread secundaria que executa o processo mais pesados sem
     * atrapalhar a experiencia do usuario.
     */
    @Override
    protected String doInBackground(String... params) {
        // Executa o post.
        this.client.execute();
        // Runs off the UI thread. The value returned here is handed to onPostExecute on the UI
        // thread.
        return this.client.getResponse();
    }
}
