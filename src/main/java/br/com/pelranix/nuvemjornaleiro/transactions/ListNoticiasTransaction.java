package br.com.pelranix.nuvemjornaleiro.transactions;

import android.app.Activity;
import android.content.Context;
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
 * Transaction para solicitar a lista de noticias e de categorias.
 */
public class ListNoticiasTransaction extends AsyncTask<String, String, String> {
    
    /**
     * Receives "sucesso", the server's "msg", "false" for an unconfigured account, or an empty
     * string for an empty or unparseable response.
     */
    private MyAsynkMethods mam;
    
    private Context context;
    
    /**
     * Cliente do protocolo REST
     */
    RestClient client;
    
    /**
     * Construtor da classe <code>ListNoticiasTransaction</code>.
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
    public ListNoticiasTransaction(String url, Activity context, MyAsynkMethods mam) {
        this.mam = mam;
        try {
            this.client = new RestClient(url, RestClient.REQUEST_METHOD.POST, context);
            PackageInfo pinfo;
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.client.AddHeader("APP_VERSION", pinfo.versionName);
            this.context = context;
            try {
                // The user payload comes from the shared LoginTransaction instance when this
                // object is built.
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
                        Boolean configured = (Boolean) json.opt("configured");
                        if(Boolean.TRUE.equals(configured)){
                            String listJson = json.optString("result", null);
                            // "listcat" is read together with "result". When it is absent,
                            // optString gives an empty string, and that empty string overwrites
                            // the stored categories.
                            String listJsonCat = json.optString("listcat");
                            if (listJson == null) {
                                mam.onPostExecute(json.optString("msg"));
                            } else {                            
                                // News, categories and session time are all stored before the
                                // callback, so the handler can read them back.
                                SocialUtils.saveListField(context, "list_noticias", listJson);
                                SocialUtils.saveListField(context, "list_categorias", listJsonCat);
                                // A missing "timeoffline" is stored as 0.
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
