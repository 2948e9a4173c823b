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
 * Transaction para realizar o login do usuario.
 */
public class LoginTransaction extends AsyncTask<String, String, String> {

    /**
     * Receives "sucesso", the server's "msg", or an empty string when the response is empty or not
     * valid JSON.
     */
    private MyAsynkMethods mam;
    
    /**
     * Instancia de usuario compartilhada entre varias classes.
     */
    private static Usuario usuario;

    /**
     * Lazily creates the shared Usuario. The other transactions send this same instance as their
     * "dados" payload, so it never returns null.
     */
    public static Usuario getInstance() {

        if (usuario == null) {
            usuario = new Usuario();
        }

        return usuario;
    }

    /**
     * Replaces the shared user. Passing null makes the next getInstance start over with a new
     * empty Usuario.
     */
    public static void setInstance(Usuario usuario) {

        LoginTransaction.usuario = usuario;

    }
    
    /**
     * Cliente do protocolo REST
     */
    RestClient client;
    
    Activity ctx;

    /**
     * Construtor da classe <code>LoginTransaction</code>.
     *
     * @param url - url do recurso REST utilizado.
     * @param ctx - activity que chamou a transaction
     */
    public LoginTransaction(String url, Activity ctx, MyAsynkMethods mam) {
        this.ctx = ctx;
        this.mam = mam;
        try {
            this.client = new RestClient(url, RestClient.REQUEST_METHOD.POST, ctx);
            PackageInfo pinfo;
            pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            this.client.AddHeader("APP_VERSION", pinfo.versionName);

            try {
                // Sends the current shared user. This is the same object that the success handler
                // later fills from the response.
                this.client.AddParam("dados", Usuario.toJSonArray(getInstance()));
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
                    	// The session time is stored first (0 when "timeoffline" is missing). The
                    	// user is filled next, and the callback runs last, so the handler sees
                    	// both.
                    	SocialUtils.saveTimeSession(ctx, json.optLong("timeoffline"));
                        // Fills the shared instance in place. Transactions built after this point
                        // therefore send the logged-in user's data.
                        getInstance().fromJsonObject(json.optJSONObject("result"));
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
