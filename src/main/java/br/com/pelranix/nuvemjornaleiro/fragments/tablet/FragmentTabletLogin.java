/*
 * Presents the tablet login form and runs sign-in, password recovery and subscription-plan choice
 * through asynchronous transactions that report back through onPostExecute with a status string,
 * where "sucesso" marks success. On creation it takes one of three paths: it replays credentials
 * saved earlier, shows the form at once when the FROMPUBLICIDADE flag is set, or loads the ad
 * slides first. Both the saved and the typed login write the LoginTransaction singleton before a
 * new LoginTransaction runs. On success the user is saved, the magazine titles list and then the
 * categories list are fetched in turn, and the host activity switches to the main fragment. The
 * selected TipoLogin decides whether the txtddd field is shown and how the login string is built.
 */
package br.com.pelranix.nuvemjornaleiro.fragments.tablet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.ActivityAssinarMovile;
import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.CadastroVarejo;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletPublicidadeActivity;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Assinatura;
import br.com.pelranix.nuvemjornaleiro.models.TipoLogin;
import br.com.pelranix.nuvemjornaleiro.transactions.EsqueciSenhaTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListAssinaturaTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ListsTransactions;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.PublicidadeTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jornaleiro.leitor.R;

import java.util.List;

/**
 * Must be hosted by a TabletBaseActivity, because onCreateView and the login callbacks cast
 * getActivity() to that type to disable the drawer and home, and to change fragments.
 */
public class FragmentTabletLogin extends Fragment{

	 Animation.AnimationListener makeTopGone;
	 SharedPreferences sharedpreferences;
	 /**
	  * txtcelular holds either digits or a free-text login, depending on the selected TipoLogin;
	  * txtddd is shown and put in front of it only for the msisdn type.
	  */
	 private EditText txtSenha,txtcelular, txtddd;
	 private Spinner spinner;
	 /**
	  * Currently selected login type, set to entry 0 in onCreateView and then updated by the
	  * spinner listener; efetuarLogin and recuperarsenha read it to pick validation messages and
	  * to build the login string.
	  */
	 TipoLogin tipoUsuario;
	 View vv;
	 public static final String MyPREFERENCES = "MyPrefs" ;
	 /**
	  * Fetched again from AplicacaoNuvem just before each screen hit is sent, rather than once at
	  * creation.
	  */
	 private Tracker mTracker;
	 private TextView tvesquecisenha;
	 /**
	  * Login form container; it is set VISIBLE only where the form must appear: the ad flag is
	  * set, loading the ads fails, or the saved login fails or finds no network.
	  */
	 LinearLayout lay;
	 
	 /**
	  * The startup branch runs before the spinner is wired, so at that point it relies only on the
	  * text fields and lay, which are bound just above it.
	  */
	 @Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
				final Bundle savedInstanceState) {
			// The title is a static field on TabletBaseActivity, so it is written on the class
			// rather than through the activity instance.
			TabletBaseActivity.titulo = getActivity().getString(R.string.app_name);
			vv = inflater.inflate(R.layout.activity_tab_login, container, false);
			txtddd = (EditText) vv.findViewById(R.id.txtddd);
			txtcelular = (EditText) vv.findViewById(R.id.txttelefone);
			txtSenha = (EditText) vv.findViewById(R.id.txtSenha);
			tvesquecisenha = (TextView) vv.findViewById(R.id.tvesquecisenha);
	        lay = (LinearLayout) vv.findViewById(R.id.laylogin);
	         
			
			// Needed so that onCreateOptionsMenu is called and can hide the search item.
			setHasOptionsMenu(true);
			TabletBaseActivity activity = ((TabletBaseActivity)getActivity());
			// The login screen offers no drawer or home navigation; the main fragment is reached
			// only through changeFragment after a successful login.
			activity.disableDrawer();
			activity.disableHome();
			// A saved login is tried silently first, and in that branch the form stays hidden
			// unless the attempt fails.
			if (SocialUtils.isLoginStored(getActivity())) {
				efetuarLoginShared();
			} else {
				if(SocialUtils.getBooleanField(getActivity(), SocialUtils.FROMPUBLICIDADE)){
					lay.setVisibility(View.VISIBLE);
				} else {
					
					// On success this shows the ad slides; their Continue comes back to this form.
					// The login layout is made visible here only on failure.
					PublicidadeTransaction p = new PublicidadeTransaction(getString(R.string.URL_PUBLICIDADE), getActivity(), new MyAsynkMethods() {
						
						public void onPostExecute(String result) {
							MyDialogs.hideProgressMessage();
			         		   // Any other result, including error text, leads to the reconnect
			         		   // message and shows the form instead.
			         		   if(result.equalsIgnoreCase("sucesso")){
			         			  startActivity(new Intent(getActivity(), TabletPublicidadeActivity.class));    
			         		   } else {
			         			  MyDialogs.showMessageDialog(getActivity(), getString(R.string.verifique_conexao_reinicie_app), getString(R.string.atencao_));
			         			  lay.setVisibility(View.VISIBLE);
			         		   }
							
						}
					});
					// No parameters are passed, because the URL was already given to the
					// constructor.
					p.execute((String[])null);
					
				}
				
			}		
			spinner = (Spinner)vv.findViewById(R.id.spinner);
			List<TipoLogin> tipos = MyExtras.initListsTipoLogin(getActivity());

			// Creating adapter for spinner
			ArrayAdapter<TipoLogin> dataAdapter = new ArrayAdapter<TipoLogin>(getActivity(), R.layout.textviewspinner, tipos);
	 		dataAdapter.setDropDownViewResource(R.layout.textviewspinnerdrop);

			// attaching data adapter to spinner
			spinner.setAdapter(dataAdapter);
			// Set by hand to match setSelection(0), because the selection listener is attached
			// only later through iniciarSpinner; get(0) throws if the type list is empty.
			tipoUsuario = tipos.get(0);
			spinner.setSelection(0);
	
			((Button)  vv.findViewById(R.id.btnEntrar)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					efetuarLogin();
				
				}
			});
			
			((Button)  vv.findViewById(R.id.btnassinar)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Sends a screen hit for the subscribe option before any network check, so it
					// is counted even when offline.
					AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplicationContext();
					mTracker = application.getDefaultTracker();
					String login = getString(R.string.cat_login) + " " + getString(R.string.act_login_opcao) + " " + getString(R.string.lab_login_assine);
					mTracker.setScreenName(login);
					mTracker.send(new HitBuilders.ScreenViewBuilder().build());
					
					if(MyUtil.isNetworkAvailable(getActivity())){
						// On success the dialog reads the plans through
						// MyExtras.initListsAssinatura rather than from the callback, which
						// receives only a status string.
						ListAssinaturaTransaction t = new ListAssinaturaTransaction(getString(R.string.URL_LISTA_PLANOS), getActivity(), new MyAsynkMethods() {

							@Override
							public void onPostExecute(String result) {
								if(result.equalsIgnoreCase("sucesso")){
								    final Dialog dialog = new Dialog(getActivity());
								    dialog.getWindow().setBackgroundDrawableResource(R.drawable.shapedetalhes);
									dialog.setContentView(R.layout.assinar_agora);
									dialog.setTitle(R.string.tipoassinatura);
									
									ListView lv = (ListView) dialog.findViewById(R.id.lvassinar);

									List<Assinatura> assinaturas = MyExtras.initListsAssinatura(getActivity());

									ArrayAdapter<Assinatura> dataAdapter = new ArrayAdapter<Assinatura>(getActivity(), R.layout.textviewassinar, assinaturas);
							 		lv.setAdapter(dataAdapter);
							 	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent,final View view, int position, long id) {
											Assinatura assinatura = (Assinatura) parent.getItemAtPosition(position);
											// Plans whose getPlano() contains the case-sensitive
											// substring "oogle" go to CadastroVarejo under the
											// "varejo" extra, and all others go to
											// ActivityAssinarMovile under "movile". In both cases
											// the Assinatura is a Serializable inside a nested
											// Bundle, so the receiver must read the Bundle extra
											// first.
											if(assinatura.getPlano().contains("oogle")){
												Intent i = new Intent(getActivity(), CadastroVarejo.class);
									    		Bundle bundle = new Bundle();
									    		bundle.putSerializable("assinatura", assinatura);
									    		i.putExtra("varejo", bundle);
									    		startActivity(i);
											} else {
												Intent i = new Intent(getActivity(), ActivityAssinarMovile.class);
									    		Bundle bundle = new Bundle();
									    		bundle.putSerializable("assinatura", assinatura);
									    		i.putExtra("movile", bundle);
									    		startActivity(i);
											}
											// The plan dialog closes once a plan is picked,
											// whichever activity was started.
											dialog.dismiss();
										}
									});
									dialog.show();
								} else {
									// On failure the raw result string itself is shown as the
									// toast text.
									Toast.makeText( (TabletBaseActivity)getActivity(), result, Toast.LENGTH_LONG).show();
								}										
							}
						});
					// Passes a one-element array holding an empty string, unlike the null arrays
					// given to the other transactions.
					t.execute(new String[] {""});
					} else {
						MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
					}
				}
			});
			
			tvesquecisenha.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					recuperarsenha();
					
				}
			});
			
			// Keeps the soft keyboard closed when the screen opens, until the user taps a field.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			iniciarSpinner();
			return vv;
			
		}
	 	
	 /**
	  * Attaches the selection listener inside a Runnable posted to the spinner's queue instead of
	  * directly in onCreateView; this is why tipoUsuario is set by hand there.
	  */
	 private void iniciarSpinner(){
			spinner.post(new Runnable() {
				@Override
				public void run() {
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(final AdapterView parent,
								final View view, final int position,
								final long id) {
							// Each type change reconfigures txtcelular and clears it, so text
							// typed for one type never carries over to another.
							tipoUsuario = (TipoLogin) parent.getSelectedItem();
							// With msisdn the field is numeric, limited to 9 characters, and
							// txtddd is shown. Other types get text input, up to 100 characters,
							// and txtddd is hidden. For example, under msisdn a tenth digit is
							// rejected by the LengthFilter.
							if (tipoUsuario.getTipoLogin().equalsIgnoreCase(
									"msisdn")) {
								txtddd.setVisibility(View.VISIBLE);
								txtcelular.setHint(tipoUsuario.getPlaceHolder());
								txtcelular.setInputType(InputType.TYPE_CLASS_NUMBER);
								txtcelular.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
								txtcelular.setText("");
							} else {
								txtddd.setVisibility(View.GONE);
								txtcelular.setHint(tipoUsuario.getPlaceHolder());
								txtcelular.setInputType(InputType.TYPE_CLASS_TEXT);
								txtcelular.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
								txtcelular.setText("");
							}
						}

						@Override
						public void onNothingSelected(
								final AdapterView<?> arg0) {
						}
					});
				}
			});
		}
	 
	 /**
	  * Validates the fields, builds the login string the same way as efetuarLogin, and sends it
	  * with the login type to EsqueciSenhaTransaction. Any non-empty result is shown as the
	  * message of a custom dialog, and an empty result counts as failure. For example, msisdn with
	  * txtddd "11" and txtcelular "912345678" sends "11912345678".
	  */
	 protected void recuperarsenha() {
	    	// The main field is checked first; the txtddd check applies only to msisdn and runs
	    	// after the string has been joined.
	    	if(txtcelular.getText().toString() != null && !txtcelular.getText().toString().equalsIgnoreCase("")){
	    		String numero = "";
				if (tipoUsuario.getTipoLogin().equalsIgnoreCase("msisdn")) {
					numero = txtddd.getText().toString() + txtcelular.getText().toString();
					if(!(txtddd.getText().toString() != null && !txtddd.getText().toString().equalsIgnoreCase(""))){
						MyDialogs.showMessageDialog(getActivity(), getString(R.string.camposrecuperarsenha), getString(R.string.atencaoo));
						txtddd.requestFocus();
						return;
					} 
				} else {
					numero = txtcelular.getText().toString();
				}
	    		
	    		if(MyUtil.isNetworkAvailable(getActivity())){
	        		// The progress dialog is hidden at the start of the callback, before either
	        		// result branch runs.
	        		MyDialogs.showProgressDialog(getActivity());
	        		EsqueciSenhaTransaction t = new EsqueciSenhaTransaction(getString(R.string.URL_ESQUECI_SENHA), getActivity(), numero, tipoUsuario.getTipoLogin(), new MyAsynkMethods() {
	        			
	        			@Override
	        			public void onPostExecute(final String result) {
	        				MyDialogs.hideProgressMessage();
	        				// Here any non-empty text counts as success, while login accepts only
	        				// "sucesso".
	        				if(!result.equalsIgnoreCase("")){
	        					final Dialog dialog = new Dialog(getActivity()); 
	        					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        					dialog.setContentView(R.layout.esqueci_senha);
	        					dialog.getWindow().setBackgroundDrawableResource(R.drawable.shapedetalhes);
	        					  
	        					TextView tvtexto = (TextView)dialog.findViewById(R.id.tvtexto);
	        					
	        					tvtexto.setText(result);
	        					ImageView ok = (ImageView) dialog.findViewById(R.id.btnok);
	        					ok.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										
									}
								});
	        			    
	        					dialog.show();
	        				} else {
	        					MyDialogs.showMessageDialog(getActivity(), getActivity().getString(R.string.tente_novamente_em_alguns_instantes), getActivity().getString(R.string.erro_recuperar_senha));
	        				}
	        			}
	        		});
	        		t.execute((String[])null);
	        	} else {
	        		MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
	        	}
	    		
	    	} else {
	    		if (tipoUsuario.getTipoLogin().equalsIgnoreCase(
						"msisdn")) {
	    			MyDialogs.showMessageDialog(getActivity(), getString(R.string.camposrecuperarsenha), getString(R.string.atencaoo));
				} else {
					MyDialogs.showMessageDialog(getActivity(), getString(R.string.camposrecuperarsenhalogin), getString(R.string.atencaoo));
				}
	    		// Focus moves to txtddd for every type in this branch.
	    		txtddd.requestFocus();
	    		return;
	    	}
			
		}
	 
	 /**
	  * Reads the saved type, login and password from the "LogInPref" preferences into the
	  * LoginTransaction singleton and logs in without user input. Success follows the same two
	  * list fetches as efetuarLogin but sends no analytics hit. A failure or no network shows the
	  * form instead.
	  */
	 private void efetuarLoginShared() {
			
		 if(MyUtil.isNetworkAvailable(getActivity())){

				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LogInPref", Context.MODE_PRIVATE);
							
				// getString with a null default puts null into the singleton for any key that is
				// missing.
				String tipo = sharedPreferences.getString("TIPOLOGIN", null);
				String login =sharedPreferences.getString("LOGIN", null);
				String senha =sharedPreferences.getString("SEN", null);
												
				// Credentials go onto the shared singleton before the transaction runs; the
				// instance built below receives only the URL, the context and the callback.
				LoginTransaction.getInstance().setLogin(login);
				LoginTransaction.getInstance().setSenha(senha);
				LoginTransaction.getInstance().setTipoLogin(tipo);
				
				MyDialogs.showProgressDialog(getActivity());

				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(txtSenha.getWindowToken(), 0);
				
				
				new LoginTransaction(getString(R.string.URL_LOGIN), getActivity(), new MyAsynkMethods() {
					
					@Override
					public void onPostExecute(final String result) {
						// On "sucesso" the progress dialog stays up while the titles list and then
						// the categories list load. The fields are cleared only when the titles
						// load succeeds, and the categories callback switches to the main fragment
						// whatever its own result.
						if(result.equalsIgnoreCase("sucesso")){
							SocialUtils.saveUser(getActivity(), LoginTransaction.getInstance());
							new ListsTransactions(getString(R.string.URL_LIST_TITULOS_REVISTAS), ((TabletBaseActivity)getActivity()), "conteudo revista", new MyAsynkMethods() {
								
							 
								@Override
								public void onPostExecute(final String resultado) {
									if(resultado.equalsIgnoreCase("sucesso")){
										txtddd.setText("");
										txtcelular.setText("");
										txtSenha.setText("");
										
										new ListsTransactions(getString(R.string.URL_CATEGORIAS_REVISTAS), ((TabletBaseActivity)getActivity()), "revista", new MyAsynkMethods() {
											
											@Override
											public void onPostExecute(final String result) {
												((TabletBaseActivity)getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL, true,getActivity().getString(R.string.app_name));
											}
										}).execute((String[])null);
									}
								}
							}).execute((String[])null);
							
						} else {
							MyDialogs.hideProgressMessage();
							// An empty result gets a generic try-again message, and any other text
							// is shown as the error message itself.
							if (result.equalsIgnoreCase("")) {
								MyDialogs.showMessageDialog(getActivity(), getActivity().getString(R.string.tente_novamente_em_alguns_instantes), getActivity().getString(R.string.erro_login));
							} else {
								MyDialogs.showMessageDialog(getActivity(),result, getActivity().getString(R.string.erro_no_login));
							}
							// Shows the form so the user can type credentials after the saved ones
							// fail.
							lay.setVisibility(View.VISIBLE);
						}
						
					}
				}).execute((String[])null);
			} else {
				MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				lay.setVisibility(View.VISIBLE);
			}
		} 
	 
		/**
		 * Checks the typed fields in order (main field, then txtddd for msisdn, then password) and
		 * stops at the first empty one with a message for the current type. The joined login, the
		 * password and the type go into the LoginTransaction singleton before the login runs.
		 */
		protected void efetuarLogin() {
			if (MyUtil.isNetworkAvailable(getActivity())) {
				if (!(txtcelular.getText().toString() != null && !txtcelular.getText().toString().equalsIgnoreCase(""))) {
					if (tipoUsuario.getTipoLogin().equalsIgnoreCase("msisdn")) {
						MyDialogs.showMessageDialog(getActivity(), getString(R.string.camposlogin), getString(R.string.atencaoo));
					} else {
						MyDialogs.showMessageDialog(getActivity(), getString(R.string.camposloginpuro), getString(R.string.atencaoo));
					}
					txtddd.requestFocus();
					return;
				}
				String numero = "";
				// For msisdn the txtddd value is put in front with no separator; for example, "21"
				// and "987654321" become "21987654321". Other types use the main field as typed.
				if (tipoUsuario.getTipoLogin().equalsIgnoreCase("msisdn")) {
					numero = txtddd.getText().toString() + txtcelular.getText().toString();
					if(!(txtddd.getText().toString() != null && !txtddd.getText().toString().equalsIgnoreCase(""))){
						MyDialogs.showMessageDialog(getActivity(), getString(R.string.camposlogin), getString(R.string.atencaoo));
						txtddd.requestFocus();
						return;
					} 
				} else {
					numero = txtcelular.getText().toString();
				}

				String senha = txtSenha.getText().toString();
				// The password is not trimmed, so a single space passes this check.
				if (!(senha != null && senha.compareTo("") != 0)) {
					if (tipoUsuario.getTipoLogin().equalsIgnoreCase("msisdn")) {
						MyDialogs.showMessageDialog(getActivity(), getString(R.string.camposlogin), getString(R.string.atencaoo));
					} else {
						MyDialogs.showMessageDialog(getActivity(), getString(R.string.camposloginpuro), getString(R.string.atencaoo));
					}
					txtSenha.requestFocus();
					return;
				}
				
				LoginTransaction.getInstance().setLogin(numero);
				LoginTransaction.getInstance().setSenha(senha);
				LoginTransaction.getInstance().setTipoLogin(tipoUsuario.getTipoLogin());
				
				// The progress dialog is hidden only in the failure branch; on success it stays up
				// through the list fetches.
				MyDialogs.showProgressDialog(getActivity());

				InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(txtSenha.getWindowToken(), 0);
				
				new LoginTransaction(getString(R.string.URL_LOGIN), getActivity(), new MyAsynkMethods() {
					
					@Override
					public void onPostExecute(final String result) {
						// Same chain as efetuarLoginShared, but a login screen hit is sent first.
						if(result.equalsIgnoreCase("sucesso")){
							AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplicationContext();
							mTracker = application.getDefaultTracker();
							String login = getString(R.string.cat_login) + " " + getString(R.string.lab_login_entrar);
							mTracker.setScreenName(login);
							mTracker.send(new HitBuilders.ScreenViewBuilder().build());
							SocialUtils.saveUser(getActivity(), LoginTransaction.getInstance());
					
							new ListsTransactions(getString(R.string.URL_LIST_TITULOS_REVISTAS), ((TabletBaseActivity)getActivity()), "conteudo revista", new MyAsynkMethods() {
							 
								@Override
								public void onPostExecute(final String resultado) {
									if(resultado.equalsIgnoreCase("sucesso")){
										txtddd.setText("");
										txtcelular.setText("");
										txtSenha.setText("");
										
										new ListsTransactions(getString(R.string.URL_CATEGORIAS_REVISTAS), ((TabletBaseActivity)getActivity()), "revista", new MyAsynkMethods() {
											@Override
											public void onPostExecute(final String result) {
												((TabletBaseActivity)getActivity()).changeFragment(TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL, true,getActivity().getString(R.string.app_name));
											}
										}).execute((String[])null);
									}
								}
							}).execute((String[])null);
							
						} else {
							MyDialogs.hideProgressMessage();
							if (result.equalsIgnoreCase("")) {
								MyDialogs.showMessageDialog(getActivity(), getActivity().getString(R.string.tente_novamente_em_alguns_instantes), getActivity().getString(R.string.erro_login));
							} else {
								// A non-empty failure text also sends the login screen hit before
								// that text is shown; an empty result sends none.
								AplicacaoNuvem application = (AplicacaoNuvem) getActivity().getApplicationContext();
								mTracker = application.getDefaultTracker();
								String login = getString(R.string.cat_login) + " " + getString(R.string.lab_login_entrar);
								mTracker.setScreenName(login);
								mTracker.send(new HitBuilders.ScreenViewBuilder().build());
								MyDialogs.showMessageDialog(getActivity(),result, getActivity().getString(R.string.erro_no_login));
							}
						}
						
					}
				}).execute((String[])null);
				
			} else {
				MyDialogs.showMessageDialog(getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
			}
		
		}
		/**
		 * Hides the menubuscar item while this screen is shown; both null checks let this run
		 * safely when the menu or the item is absent.
		 */
		@Override
		public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
			if(menu != null) {
			      MenuItem search = menu.findItem(R.id.menubuscar);
			      if( search != null ) {
			    	  search.setVisible(false);
			      }
			}
			super.onCreateOptionsMenu(menu, inflater);
		}
	   
}
