package br.com.pelranix.nuvemjornaleiro.transactions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import br.com.pelranix.nuvemjornaleiro.connection.RestClient;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Configuracao;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction para salvar a configuracao da agencia.
 */
public class SalvarConfigAgencia extends AsyncTask<String, String, String> {

    /**
     * Receives "sucesso", the server's "msg", or an empty string when the response is empty or not
     * valid JSON.
     */
    private MyAsynkMethods mam;
    private Activity ctx;
    
    /**
     * Cliente do protocolo REST
     */
    RestClient client;

    /**
     * Construtor da classe <code>SalvarConfigAgencia</code>.
     *
     * @param url      - url do recurso REST utilizado.
     * @param ctx      - activity que chamou a transaction
     * @param mam
     *            - Implementacao dos métodos que serão executados
     *            antes/depois da execução do post da Task
     */
    public SalvarConfigAgencia(String url, Activity ctx, String fone, String cnpj, String cidade, String cep, MyAsynkMethods mam) {
        this.ctx = ctx;
        this.mam = mam;
        try {
            this.client = new RestClient(url, RestClient.REQUEST_METHOD.POST, ctx);
            PackageInfo pinfo;
            pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            this.client.AddHeader("APP_VERSION", pinfo.versionName);
           
            try {
                // The payload combines the shared user with the phone, CNPJ, city and CEP passed
                // in. All of it is built here, at construction time.
                this.client.AddParam("dados", Configuracao.toJSonArray(LoginTransaction.getInstance(), fone, cnpj, cidade, cep));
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
                        // The callback runs before the session time is stored, so a handler that
                        // reads the session time still sees the previous value.
                        mam.onPostExecute("sucesso");
                        // A missing "timeoffline" is stored as 0.
                        SocialUtils.saveTimeSession(ctx, json.optLong("timeoffline"));   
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
