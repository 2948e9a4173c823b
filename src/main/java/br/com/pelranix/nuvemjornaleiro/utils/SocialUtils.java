/*
 * Most of this code keeps state in one private SharedPreferences file named by PREFS_NAME. It
 * stores, reads and clears the signed-in user's eight string fields, and holds typed key/value
 * settings, Base64-wrapped billing JSON, per-subscriber message flags and the last screen shown.
 * Callers pass any Context, and every write is committed at once with commit(). The other helpers
 * share an issue by e-mail intent, or by Facebook share dialog with a browser fallback, and check
 * whether an app is installed.
 */
package br.com.pelranix.nuvemjornaleiro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivityDegustacao;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletPublicidadeActivity;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.models.Usuario;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Map;

public class SocialUtils {

	public static String LANG = "LANGUAGE";
	public static final String PREFS_NAME = "LogInPref";
	public static final String FACEBOOK_PKG = "com.facebook.katana";
	/**
	 * Keys for the stored user. saveUser, getPreferences, isLoginStored and removeUser each handle
	 * this same set of eight, from LOGIN through GRUPO.
	 */
	public static final String LOGIN = "LOGIN";
	public static final String SEN = "SEN";
	public static final String TIPOLOGIN = "TIPOLOGIN";
	public static final String EMAIL = "EMAIL";
	public static final String SUBSCRIBER = "SUBSCRIBER";
	public static final String NOME = "NOME";
	public static final String SOBRENOME = "SOBRENOME";
	public static final String GRUPO = "GRUPO";
    public static String DEVICE_TABLET = "TABLET";
    public static String DEVICE_SMART = "SMART";	
    public static String DEVICE_ = "DEVICE_";	
    /**
     * Checks whether the app with the given package name is installed
     * 
     * @param context
     * @param uri package name
     * @return true if it's installed, false otherwise
     */
    public static boolean isAppInstalled(Context context, String uri) {
	boolean appInstalledOrNot;
	PackageManager pm = context.getPackageManager();

	try {
	    // The result comes only from whether this throws. Android 11+ package visibility rules
	    // also make a package this app cannot see throw NameNotFoundException, so it reads as not
	    // installed.
	    pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	    appInstalledOrNot = true;
	} catch (PackageManager.NameNotFoundException e) {
	    appInstalledOrNot = false;
	}
	return appInstalledOrNot;
    }

    /**
     * Check if Facebook app is installed
     * 
     * @param context
     * @return true if it's installed, false otherwise
     */
    public static boolean isFbAppInstalled(Context context) {
	boolean rs;
	PackageManager pm = context.getPackageManager();
	try {
	    // Same check as isAppInstalled with FACEBOOK_PKG fixed.
	    pm.getPackageInfo(FACEBOOK_PKG, PackageManager.GET_ACTIVITIES);
	    rs = true;
	} catch (PackageManager.NameNotFoundException e) {
	    rs = false;
	}
	return rs;
    }
    
    
    /**
     * True when at least one of the eight user keys holds a value, even an empty string. Other
     * keys in the file make the map non-empty but are not counted, so after removeUser this
     * returns false.
     */
    public static boolean isLoginStored(Context context){ 
				
    	SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    	Map<String, ?> map = pref.getAll();
    	
    	if(map.size() > 0){
    		
    		// Each cast expects the key to have been written as a String, as saveUser does; an
    		// absent key gives null.
    		String tipologin = (String)map.get(TIPOLOGIN);
	    	String login = (String)map.get(LOGIN);
	    	String sen = (String)map.get(SEN);
    		String nome = (String)map.get(NOME);
	    	String sobrenome = (String)map.get(SOBRENOME);
	    	String email = (String)map.get(EMAIL);
	    	String subscriber = (String)map.get(SUBSCRIBER);
	    	String grupo = (String)map.get(GRUPO);
    		
	    	if(tipologin != null || login != null || sen != null  || nome != null  || 
	    			email != null || sobrenome != null || subscriber != null  || grupo != null){
	    		return true;
	    	} else return false;
    		
    	} else return false;
    	
    }
    
    
    /**
     * A key never saved, or removed by removeUser, comes back as an empty string rather than null.
     */
    public static Usuario getPreferences(Context context){ 
		
    	SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	
    	Usuario user = new Usuario();
    	
    	user.setSenha(pref.getString(SEN,""));
    	user.setLogin(pref.getString(LOGIN, ""));
    	user.setTipoLogin(pref.getString(TIPOLOGIN,""));
    	user.setEmail(pref.getString(EMAIL,""));
    	user.setNome(pref.getString(NOME,""));
    	user.setSobrenome(pref.getString(SOBRENOME,""));
    	user.setSubscriber(pref.getString(SUBSCRIBER,""));
    	user.setGrupo(pref.getString(GRUPO,""));
    	
    	return user;
    }
    
    public static String USUARIO_VIVO = "naousuariovivo";

    /**
     * Builds a fixed Usuario from literal values on each call, independent of the stored user, and
     * writes nothing, so the stored login is left as it was.
     */
    public static Usuario getUserDegustacao(Context context){ 
		
    	SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	
    	Usuario user = new Usuario();
    	
    	user.setSenha("conheca");
    	user.setLogin("acervo");
    	user.setTipoLogin("acervo");
    	user.setEmail("");
    	user.setNome("");
    	user.setSobrenome("");
    	user.setSubscriber("999999999");
    	user.setGrupo("");
    	
    	return user;
    }
    
    
    /**
     * Each field gets its own edit and commit, so the eight writes land one after another rather
     * than as one batch. A null getter value passed to putString removes that key.
     */
    public static void saveUser(Context context, Usuario user){
    	
       SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    	pref.edit().putString(LOGIN,user.getLogin()).commit();
        pref.edit().putString(SEN,user.getSenha()).commit();
    	pref.edit().putString(TIPOLOGIN,user.getTipoLogin()).commit();
    	pref.edit().putString(EMAIL,user.getEmail()).commit();
    	pref.edit().putString(NOME,user.getNome()).commit();
    	pref.edit().putString(SOBRENOME,user.getSobrenome()).commit();
    	pref.edit().putString(SUBSCRIBER,user.getSubscriber()).commit();
    	pref.edit().putString(GRUPO,user.getGrupo()).commit();
    	
    }
    
    /**
     * Only the eight user keys go; counters, billing data, ultima_tela and other settings stay.
     */
    public static void removeUser(Context context){
    	
       SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

       //remove removendo mesmo do nome dos campos
    	
    	pref.edit().remove(LOGIN).commit();
        pref.edit().remove(SEN).commit();
    	pref.edit().remove(TIPOLOGIN).commit();
    	pref.edit().remove(NOME).commit();
    	pref.edit().remove(EMAIL).commit();   
    	pref.edit().remove(SOBRENOME).commit();
    	pref.edit().remove(SUBSCRIBER).commit();
    	pref.edit().remove(GRUPO).commit();
    	
    }
    
    /**
     * Unlike the other setters here, this writes to the file named by USUARIO_VIVO, not
     * PREFS_NAME, so the getters in this class do not read this value.
     */
    public static void saveStringField(Context context, String nomeKey, String dados){
        SharedPreferences pref = context.getSharedPreferences(USUARIO_VIVO, Context.MODE_PRIVATE);
 
    	pref.edit().putString(nomeKey,dados).commit();
    }

    /**
     * The Boolean is unboxed for putBoolean, so null throws NullPointerException; the same holds
     * for the Long and Integer setters below.
     */
    public static void saveBooleanField(Context context, String nomeKey, Boolean dados){
        // "LogInPref"
    	SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
 
    	pref.edit().putBoolean(nomeKey,dados).commit();
    	
    }
    
    public static void saveLongField(Context context, String nomeKey, Long dados){
        // "LogInPref"
    	SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
 
    	pref.edit().putLong(nomeKey,dados).commit();
    	
    }
    
   public static void saveListField(Context context, String nomeKey, String dados){
        // "LogInPref"
    	SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
 
    	pref.edit().putString(nomeKey,dados).commit();
    	
   }
   
   /**
    * Returns an empty string when the key was never saved.
    */
   public static String getListField(Context context, String nomeKey){
        // "LogInPref"
    	SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
 
    	return pref.getString(nomeKey,"");
    	
   }
    
    
    public static String BILL_GOOGLE_PLAY = "BILL_GOOGLE_PLAY";
    public static String BILL_PERIODICIDADE_GOOGLE_PLAY = "BILL_PERIODICIDADE_GOOGLE_PLAY";
    public static String DETALHES_CACHE = "DETALHES_CACHE";
    
    /**
     * An absent key reads as false, so an unset flag behaves like one saved as false.
     */
    public static Boolean getBooleanField(Context context, String nomeKey){
        // "LogInPref"
    	SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
 
    	return pref.getBoolean(nomeKey,false);
    	
    }
    
    
    public static Long getLongField(Context context, String nomeKey){
        // "LogInPref"
    	SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
 
    	return pref.getLong(nomeKey,0L);
    	
    }

    public static void setInt(Context context, String nomeKey, Integer value){
        // "LogInPref"
    	SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
    	pref.edit().putInt(nomeKey,value).commit();
		
	}

	/**
	 * An absent key reads as 0, the value resetarMensagens writes, so a never-set counter and a
	 * reset one look the same.
	 */
	public static Integer getInt(Context context, String nomeKey){
        // "LogInPref"
    	SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		return pref.getInt(nomeKey,0);
	}

    
	
	public static String FROMPUBLICIDADE = "frompublicidade";
	public static final String THUMBPORLINHAS = "THUMBPORLINHAS";
	
	
	/**
	 * The duration is scaled by 1000, so 30 is stored as 30000, in the same millisecond unit as
	 * SystemClock.elapsedRealtime, which is saved beside it. elapsedRealtime counts from boot, so
	 * a lastaccess saved before a reboot can exceed the clock afterwards.
	 */
	public static void saveTimeSession(Context context, Long timesession){
		
		SocialUtils.saveLongField(context, "timeoffline", timesession * 1000 );
		SocialUtils.saveLongField(context, "lastaccess", SystemClock.elapsedRealtime());
		
	}
	
	
	public static String DOWNLOADFAIL = "downloadfail";
	public static String SUCESSO = "sucesso";
	
	public static final String DOWNLOAD_MENSAGEM = "DOWNLOAD_MENSAGEM";
	
	public static final String AVISO_CONTEUDO_CHECK = "AVISO_CONTEUDO_CHECK";
	public static final String AVISO_CONTEUDO_ESTANTE = "AVISO_CONTEUDO_ESTANTE";
	public static final String ESTANTE_OFF = "ESTANTE_OFF";
	
	/**
	 * Both keys end with the current subscriber, so only that subscriber's values return to 0.
	 * Zeroing the check key lets exibirMensagemEstanteOff show its dialog again once the global
	 * flag is set.
	 */
	public static void resetarMensagens(final Activity activity){
		
		SocialUtils.setInt(activity, SocialUtils.DOWNLOAD_MENSAGEM + LoginTransaction.getInstance().getSubscriber(), 0);
		SocialUtils.setInt (activity, SocialUtils.AVISO_CONTEUDO_CHECK + LoginTransaction.getInstance().getSubscriber(), 0);

	}

	
	/**
	 * The dialog appears only when the subscriber's AVISO_CONTEUDO_CHECK value is 0 and the global
	 * AVISO_CONTEUDO_ESTANTE value, which has no subscriber suffix, is 1.
	 */
	public static void exibirMensagemEstanteOff(final Activity activity, LayoutInflater inflater){
		if(SocialUtils.getInt (activity, SocialUtils.AVISO_CONTEUDO_CHECK + LoginTransaction.getInstance().getSubscriber() ) == 0) {

			View dialog_aviso_estante_off = inflater.inflate(R.layout.dialog_aviso_estante_off, null);

			// Ticking the box stores 1 for this subscriber, which blocks later displays; unticking
			// stores 0 again.
			CheckBox aviso_comprar = dialog_aviso_estante_off.findViewById(R.id.dialog_aviso_estante_off_checkbox);
			aviso_comprar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean visto) {

					// toString() gives the same key as the plain concatenation in the gate above
					// while the subscriber is non-null.
					SocialUtils.setInt (activity, SocialUtils.AVISO_CONTEUDO_CHECK + LoginTransaction.getInstance().getSubscriber().toString(), ( visto ? 1 : 0 ) );

				}
			});


			if(	SocialUtils.getInt(activity, SocialUtils.AVISO_CONTEUDO_ESTANTE) == 1){

				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.setCancelable(true)			
						.setView(dialog_aviso_estante_off)
						.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						}
								).create();

				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.show();
				// show() does not wait for the user, so the global flag is cleared as soon as the
				// dialog appears, and each time the flag is set to 1 gives at most one display.
				SocialUtils.setInt (activity, SocialUtils.AVISO_CONTEUDO_ESTANTE, 0);

			}
		}


	}
	
	
	/**
	 * json must be non-null, since trim() is called on it. Blank input stores an empty string.
	 * Otherwise the default-charset bytes are Base64 encoded with DEFAULT flags, which add a
	 * trailing newline, so {"a":1} is stored as eyJhIjoxfQ== followed by a newline.
	 */
	public static void saveBillingGooglePlay(Context context, String key, String json){
    	
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	
		String json64 = "";
		
		if(!json.trim().isEmpty())
			json64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
		
		  
		pref.edit().putString(key, json64).commit();
		
	}
	
	/**
	 * A missing or blank value yields an empty string. Otherwise the text is decoded and rebuilt
	 * with the default charset, so {"a":1} saved earlier comes back unchanged. A value that is not
	 * valid Base64 makes decode throw IllegalArgumentException.
	 */
	public static String getBillingGooglePlay(Context context, String key){
    	
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
	
		
		String json64 = pref.getString(key, "");
		
		String jsonOutput = "";
		
		if(!json64.trim().isEmpty()){
			
			byte[] decode = Base64.decode(json64.getBytes(), Base64.DEFAULT);
			
			jsonOutput = new String(decode);
		}
			
		return jsonOutput;
	}
	

	/**
	 * The mailto URI carries an empty subject and body; the real subject, the app name, and the
	 * text travel as intent extras.
	 */
	public static void emailShare(Context context,Thumb thumb){

		// Unlike facebookShare's text, this one ends with a newline and the site address, because
		// the e-mail has no separate link field.
		String msg = 
				context.getString(R.string.estou_lendo_a_revista_) + thumb.getNome() + 
				context.getString(R.string.atraves_da_nj) + 
				context.getString(R.string.assine_voce_tambem) +"\n"+
				context.getString(R.string.site_nj);

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setData(Uri.parse("mailto:?subject=&body="));
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(com.jornaleiro.leitor.R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT,msg);
		context.startActivity(intent);

   }

	/**
	 * Types are tested in order and the first match wins. A context of none of the first three
	 * types is cast to BaseActivityDegustacao, so anything outside these four types throws
	 * ClassCastException.
	 */
	private static Activity getBaseActivity(Context context) {
		Activity returnValue = null;

		if (context instanceof BaseActivity) {

			returnValue = (BaseActivity) context;

		} else if (context instanceof TabletBaseActivity) {

			returnValue = (TabletBaseActivity) context;

		} else if (context instanceof TabletPublicidadeActivity) {

			returnValue = (TabletPublicidadeActivity) context;

		} else {
			returnValue = (BaseActivityDegustacao) context;
		}

		return returnValue;
	}

	public static void facebookShare(Context context, Thumb thumb) {

		String msg = context.getString(R.string.estou_lendo_a_revista_)
				+ thumb.getNome() + context.getString(R.string.atraves_da_nj)
				+ context.getString(R.string.assine_voce_tambem);
		
		// The native dialog needs an Activity, so only this branch narrows the context through
		// getBaseActivity. It builds a link card from the message, the issue description, the site
		// link and the cover image.
		if(ShareDialog.canShow(ShareLinkContent.class)){
			Activity activity = getBaseActivity(context);

            ShareDialog shareDialog = new ShareDialog(activity);
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(msg)
                    .setContentDescription(thumb.getDescricao())
                    .setContentUrl(Uri.parse(context.getString(R.string.site_nj)))
                    .setImageUrl(Uri.parse(thumb.getCaminhoCapa()))
                    .build();
            shareDialog.show(content);
        } else {

            // The fallback shares only the site link through a browser page, with no message text,
            // and works with any context.
            String urlToShare = "http://www.facebook.com/sharer.php?u=" + context.getString(R.string.site_nj) + "&display=popup";

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToShare));

            context.startActivity(intent);
		}

	}

    /**
     * Clears cached content lists, categories and ultima_tela, so getUltimaTela then falls back to
     * acao_revista; user fields stay.
     */
    public static void resetarListasConteudo(Activity activity) {

        SharedPreferences pref = activity.getSharedPreferences(SocialUtils.PREFS_NAME, Context.MODE_PRIVATE);
        pref.edit().remove("conteudo_revistas").commit();
        pref.edit().remove("conteudo_jornais").commit();
        pref.edit().remove("list_editoriais").commit();
        pref.edit().remove("categoria_revista").commit();
        pref.edit().remove("categoria_jornais").commit();
        pref.edit().remove("ultima_tela").commit();

    }

    public static String getUltimaTela(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // acao_revista is returned when no screen was saved or after resetarListasConteudo.
        return pref.getString("ultima_tela", "acao_revista");
    }

    public static void setUltimaTela(Context context, String chave) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        pref.edit().putString("ultima_tela", chave).commit();
    }



}
