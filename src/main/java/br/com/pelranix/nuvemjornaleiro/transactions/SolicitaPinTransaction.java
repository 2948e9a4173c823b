package br.com.pelranix.nuvemjornaleiro.transactions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import br.com.pelranix.library.playerservice.util.MyPreferences;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.connection.RestClient;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction para solicitar o PIN.
 */
public class SolicitaPinTransaction extends AsyncTask<String, String, String> {
    
    private MyAsynkMethods mam;
    
    private Activity act;
    
    /**
     * Cliente do protocolo REST
     */
    RestClient client;
    

    /**
     * Static, so it is shared by every instance. It is reset to an empty string at the start of
     * each non-empty response.
     */
    public static String msg;

    /**
     * Construtor da classe <code>SolicitaPinTransaction</code>.
     * 
     * @param url
     *            - url do recurso REST utilizado.
     * @param act
     *            - activity que chamou a transaction
     * @param mam
     *            - Implementacao dos métodos que serão executados
     *            antes/depois da execução do post da Task
     */
    public SolicitaPinTransaction(String url, Activity act, String dados, MyAsynkMethods mam) {
        this.mam = mam;
        this.act = act;
        try {
            this.client = new RestClient(url, RestClient.REQUEST_METHOD.POST, act);
            PackageInfo pinfo;

            pinfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            this.client.AddHeader("APP_VERSION", pinfo.versionName);
            // The caller supplies the complete "dados" payload as a string. Unlike the other
            // transactions, no shared user is added here.
            this.client.AddParam("dados", dados);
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
            msg = "";
			try {
				json = new JSONObject(result.toString());
				Boolean success = (Boolean) json.opt("success");
				if (success != null) {
					if (success) {
                        // "codesms" and "la" are read from the "result" object and stored through
                        // MyPreferences before the success callback.
                        MyPreferences.saveListField(act, "codesms", json.optJSONObject("result").optString("codesms"));
                        MyPreferences.saveListField(act, "la", json.optJSONObject("result").optString("la"));
                        // Success is signalled with SocialUtils.SUCESSO rather than a literal
                        // string.
                        mam.onPostExecute(SocialUtils.SUCESSO);

					} else {
                        mam.onPostExecute(json.optString("msg"));
					}
				} else {
					// A missing "success" field, a parse failure and an empty response all produce
					// the localized retry message. This transaction never reports an empty string.
					mam.onPostExecute(act.getString(R.string.tente_novamente_em_alguns_instantes));
					}
			} catch (JSONException e) {
				e.printStackTrace();
                mam.onPostExecute(act.getString(R.string.tente_novamente_em_alguns_instantes));
			}
		} else {
			mam.onPostExecute(act.getString(R.string.tente_novamente_em_alguns_instantes));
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
