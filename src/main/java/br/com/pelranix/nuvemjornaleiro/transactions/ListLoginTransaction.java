package br.com.pelranix.nuvemjornaleiro.transactions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import br.com.pelranix.nuvemjornaleiro.connection.RestClient;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.TipoLogin;
import br.com.pelranix.nuvemjornaleiro.models.Usuario;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction para solicitar a lista de logins.
 */
public class ListLoginTransaction extends AsyncTask<String, String, String> {
    
    /**
     * Receives "sucesso", the server's "msg", or an empty string when the response is empty or not
     * valid JSON.
     */
    private MyAsynkMethods mam;
    
    /**
     * Lista dos tipos de login recebidos.
     */
    private static List<TipoLogin> tipoUsuarios;
    
    /**
     * Cliente do protocolo REST
     */
    RestClient client;
    
    /**
     * Construtor da classe <code>ListLoginTransaction</code>.
     * 
     * @param url
     *            - url do recurso REST utilizado.
     * @param activity
     *            - activity que chamou a transaction
     *            
     * @param mam
     *            - Implementacao dos métodos que serão executados
     *            antes/depois da execução do post da Task
     */
    public ListLoginTransaction(String url, Activity activity, MyAsynkMethods mam) {
        this.mam = mam;
        try {
            this.client = new RestClient(url, RestClient.REQUEST_METHOD.POST, activity);
            PackageInfo pinfo;
            pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            this.client.AddHeader("APP_VERSION", pinfo.versionName);
            
            try {
                // Sends the shared user from LoginTransaction. Before any login, this is a freshly
                // created empty Usuario.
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
                        // The list is kept in a static field, so each successful response replaces
                        // it for every instance of this class. The field is set before the
                        // callback, so the handler already sees the new list.
                        tipoUsuarios = TipoLogin.fromJsonObject(json.optJSONArray("result"));
                        mam.onPostExecute("sucesso");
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
