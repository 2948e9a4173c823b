/*
 * An AsyncTask that posts the shared user's data, with an APP_VERSION header, and then stores the
 * response's "result" text under one of four saved-list keys chosen by the tipo given to the
 * constructor. doInBackground sends the request on a worker thread and hands the raw response to
 * onPostExecute, which parses it on the UI thread. The MyAsynkMethods callback then gets
 * "sucesso", the server's "msg", or "" when the response is empty, is not JSON, or has no
 * "success" key. The content types also record cache expiration and offline session time.
 */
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
 * Transaction para solicitar as listas de categorias e de conteudos
 * de jornais e revistas, conforme o tipo informado.
 */
public class ListsTransactions extends AsyncTask<String, String, String> {
    
    private MyAsynkMethods mam;
    
    private Context context;
    
    /**
     * Matched case-insensitively against "revista", "jornal", "conteudo jornal" and "conteudo
     * revista". With any other value, a successful response stores nothing and the callback is not
     * called.
     */
    private String tipo;
    
    /**
     * Cliente do protocolo REST
     */
    RestClient client;
    
    /**
     * The "dados" parameter is built from LoginTransaction.getInstance(), so the shared user's
     * fields must already be filled when this task is constructed, not when it runs.
     */
    public ListsTransactions(String url, Activity context, String tipo, MyAsynkMethods mam) {
        this.mam = mam;
        this.tipo = tipo;
        try {
            this.client = new RestClient(url, RestClient.REQUEST_METHOD.POST, context);
            PackageInfo pinfo;
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.client.AddHeader("APP_VERSION", pinfo.versionName);
            this.context = context;
            try {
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
        // A null or "" response skips parsing, and the callback gets "".
        if (result != null && !result.equalsIgnoreCase("")) {
            JSONObject json;
            try {
                json = new JSONObject(result.toString());
                // A missing "success" key makes opt return null, which leads to the "" callback at
                // the end of this block.
                Boolean success = (Boolean) json.opt("success");
                if (success != null) {
                    if (success) {
                        
                        if (tipo.equalsIgnoreCase("revista")) {
                            // The key is cleared before "result" is read. When "result" is absent,
                            // the key is left empty instead of holding the previous list, and the
                            // callback gets "msg".
                            SocialUtils.saveListField(context, "categoria_revista", null);
                            String listJson = json.optString("result", null);
                            if (listJson == null) {
                                mam.onPostExecute(json.optString("msg"));
                            } else {
                                SocialUtils.saveListField(context, "categoria_revista", listJson);
                                mam.onPostExecute("sucesso");
                            }
                        } else if (tipo.equalsIgnoreCase("jornal")) {
                            SocialUtils.saveListField(context, "categoria_jornais", null);
                            String listJson = json.optString("result", null);
                            if (listJson == null) {
                                mam.onPostExecute(json.optString("msg"));
                            } else {
                                SocialUtils.saveListField(context, "categoria_jornais", listJson);
                                mam.onPostExecute("sucesso");
                            }
                        } else if (tipo.equalsIgnoreCase("conteudo jornal")) {
                            SocialUtils.saveListField(context, "conteudo_jornais", null);
                            // Expiration and the offline session time are saved before "result" is
                            // checked, so they change even when no list arrives. optLong gives 0
                            // for an absent "expiration" or "timeoffline" key.
                            Expiration.setTime(context, "conteudo_jornais");
                            Expiration.setCache(context, json.optLong("expiration"), "conteudo_jornais");
                            SocialUtils.saveTimeSession(context, json.optLong("timeoffline"));
                            String listJson = json.optString("result", null);
                            if (listJson == null) {
                                mam.onPostExecute(json.optString("msg"));
                            } else {
                                SocialUtils.saveListField(context, "conteudo_jornais", listJson);
                                mam.onPostExecute("sucesso");
                            }
                        } else if (tipo.equalsIgnoreCase("conteudo revista")) {
                            SocialUtils.saveListField(context, "conteudo_revistas", null);
                            Expiration.setTime(context, "conteudo_revistas");
                            Expiration.setCache(context, json.optLong("expiration"), "conteudo_revistas");
                            SocialUtils.saveTimeSession(context, json.optLong("timeoffline"));
                            String listJson = json.optString("result", null);
                            if (listJson == null) {
                                mam.onPostExecute(json.optString("msg"));
                            } else {
                                SocialUtils.saveListField(context, "conteudo_revistas", listJson);
                                mam.onPostExecute("sucesso");
                            }
                        }
                            
                    } else {
                        // optString returns "" when "msg" is absent, so a failure without a
                        // message looks the same as an unparseable response.
                        mam.onPostExecute(json.optString("msg"));
                    }
                } else {
                    mam.onPostExecute("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON is reported with "" as well, so the caller cannot tell it apart
                // from an empty response.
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
        // This string becomes the result parameter of onPostExecute.
        return this.client.getResponse();
    }
}
