package br.com.pelranix.nuvemjornaleiro.transactions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import br.com.pelranix.nuvemjornaleiro.connection.RestClient;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Usuario;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction para solicitar a lista de publicidades.
 */
public class PublicidadeTransaction extends AsyncTask<String, String, String> {
    
    /**
     * Receives "sucesso", the server's "msg", or an empty string when the response is empty or not
     * valid JSON.
     */
    private MyAsynkMethods mam;
    
    private Activity context;
    
    /**
     * Cliente do protocolo REST
     */
    RestClient client;
    
    /**
     * Construtor da classe <code>PublicidadeTransaction</code>.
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
    public PublicidadeTransaction(String url, Activity context, MyAsynkMethods mam) {
        this.mam = mam;
        try {
            this.client = new RestClient(url, RestClient.REQUEST_METHOD.POST, context);
            PackageInfo pinfo;
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.context = context;
            this.client.AddHeader("APP_VERSION", pinfo.versionName);
            try {
                // The user payload comes from the shared LoginTransaction instance when this
                // object is built. Before any login, this is an empty Usuario.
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
                // If the "success" field is missing, the callback gets "".
                Boolean success = (Boolean) json.opt("success");
                if (success != null) {
                    if (success) {
                        String listJson = json.optString("result", null);
                        if (listJson == null) {
                            mam.onPostExecute(json.optString("msg"));
                        } else {
                            // The raw "result" text is stored under "lista_publicidades" before
                            // the callback. A missing key passes the server's "msg" on instead.
                            SocialUtils.saveListField(context, "lista_publicidades", listJson);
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
            // An empty or null response is reported as an empty string.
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
