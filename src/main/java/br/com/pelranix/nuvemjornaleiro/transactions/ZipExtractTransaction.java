/*
 * Deletes the path from MyUtil.getPathTmp, then runs MyUtil.extract in the background and reports
 * "sucesso" or "erro" to the listener.
 */
package br.com.pelranix.nuvemjornaleiro.transactions;

import android.app.Activity;
import android.os.AsyncTask;

import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

public class ZipExtractTransaction extends AsyncTask<String, String, String> {

	private MyAsynkMethods listener;
	private Activity act;

	public ZipExtractTransaction(Activity act, MyAsynkMethods listen){
		this.listener = listen;
		this.act = act;
	}

	@Override
	public void onPostExecute(String resultado) {
		this.listener.onPostExecute(resultado);
	}

	@Override
	protected String doInBackground(String... params) {

		try{
			// Apaga pasta
			MyUtil.delete(MyUtil.getPathTmp(act));
			// Extrai
			Boolean result = MyUtil.extract(params[0], params[1]);

			if(result)
				return "sucesso";
			else
				return "erro";
		}
		catch(Exception e){
			return "erro";
		}
	}
}
