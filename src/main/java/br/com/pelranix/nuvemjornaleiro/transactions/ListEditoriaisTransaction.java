package br.com.pelranix.nuvemjornaleiro.transactions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import br.com.pelranix.nuvemjornaleiro.connection.RestClient;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Usuario;
import br.com.pelranix.nuvemjornaleiro.utils.Expiration;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction para solicitar a lista de editoriais.
 */
public class ListEditoriaisTransaction extends AsyncTask<String, String, String> {
    
    /**
     * Receives "sucesso", the server's "msg", "false" when the server reports the account as not
     * configured, or an empty string for an empty or unparseable response.
     */
    private MyAsynkMethods mam;
    
    private Context context;
    
    /**
     * Cliente do protocolo REST
     */
    RestClient client;
    
    /**
     * Construtor da classe <code>ListEditoriaisTransaction</code>.
     * 
     * @param url
     *            - url do recurso REST utilizado.
     * @param context
     *            - activity que chamou a transaction
     * @param mam
     *            - Implementacao dos métodos que serão executados
     *            antes/depois da execução do post da Task
     */
    public ListEditoriaisTransaction(String url, Activity context, MyAsynkMethods mam) {
        this.mam = mam;
        try {
            this.client = new RestClient(url, RestClient.REQUEST_METHOD.POST, context);
            PackageInfo pinfo;
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.client.AddHeader("APP_VERSION", pinfo.versionName);
            this.context = context;
            try {
                // The user payload comes from the shared LoginTransaction instance at construction
                // time. If no login has run yet, getInstance supplies a new empty Usuario, and
                // that is what gets sent.
                this.client.AddParam("dados", Usuario.toJSonArray(LoginTransaction.getInstance()));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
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
        if (result != null && !result.equalsIgnoreCase("")) {
            JSONObject json;
            try {
                json = new JSONObject(result.toString());
                Boolean success = (Boolean) json.opt("success");
                if (success != null) {
                    if (success) {
                        // A "configured" value other than true yields the literal "false" instead
                        // of a message. This lets the caller tell an unconfigured account apart
                        // from a server error.
                        Boolean configured = (Boolean) json.opt("configured");
                        if(Boolean.TRUE.equals(configured))
                        {
                            String listJson = json.optString("result", null);
                            if (listJson == null) {
                                mam.onPostExecute(json.optString("msg"));
                            } else {
                                SocialUtils.saveListField(context, "list_editoriais", listJson);
                                // The save time is recorded first, then the lifetime from
                                // "expiration". optLong returns 0 when the key is missing, so a
                                // response without it stores a lifetime of 0.
                                Expiration.setTime(context, "list_editoriais");
                                Expiration.setCache(context, json.optLong("expiration"), "list_editoriais");
                                // "timeoffline" likewise becomes 0 when absent. All storage
                                // happens before the callback below runs.
                                SocialUtils.saveTimeSession(context, json.optLong("timeoffline"));
                                
                                mam.onPostExecute("sucesso");
                            }
                        }else{
                            mam.onPostExecute("false");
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
        // Runs off the UI thread; the result goes to onPostExecute on the UI thread.
        return this.client.getResponse();
    }
}
