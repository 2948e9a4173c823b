/*
 * Handles drawer menu choices for the phone and tablet layouts, and the flow that matches
 * downloaded content files to the local database before opening the offline shelf. Menu actions
 * switch fragments, open an email client, fetch the terms of use or confirm logout, and several
 * send a screen-view hit through the shared tracker. check asks the user first. On yes it
 * registers local files in the database, fetches details for unknown ones from the server, and
 * then calls list, which opens the downloads screen or dialog for the device type. The database
 * work closes the shared DatabaseManager connection after use.
 */
package br.com.pelranix.nuvemjornaleiro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.library.android.utils.DisplayUtils;
import br.com.pelranix.nuvemjornaleiro.activity.ActMainActivity;
import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.adapter.tablet.ComoFuncionaAdapter;
import br.com.pelranix.nuvemjornaleiro.conn.DatabaseManager;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletConteudosBaixados;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentTabletPrincipal;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.transactions.ListsTransactions;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.TermosDeUsoTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.ThumbTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MyDrawerMenu {

	/**
	 * Holds the most recent logout confirmation so that its No button can dismiss it. Each logout
	 * choice replaces it.
	 */
	static AlertDialog alerta;
	/**
	 * Shared by every tracked action and reassigned from the application's default tracker before
	 * each screen-view hit.
	 */
	private static Tracker mTracker;
	/**
	 * Reset to false on each positive answer in check and set to true when the download request
	 * starts. While true, check skips its direct call to list.
	 */
	private static boolean download;

	/**
	 * Positions 0 to 5 map to phone menu entries, and other values do nothing. The application
	 * must be an AplicacaoNuvem for any position. The activity must be a BaseActivity for every
	 * position except 2.
	 */
	public static void acaoMenu(Activity ac, int position) {

		final AplicacaoNuvem application = (AplicacaoNuvem) ac
				.getApplication();

		switch (position) {
		case 0:
			((BaseActivity) ac).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_INICIAL_NOVO,
					false, BaseActivity.titulo);
			break;
		case 1:

			mTracker = application.getDefaultTracker();
			mTracker.setScreenName("Menu Lateral Smart - Como Funciona");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());

			((BaseActivity) ac).changeFragment(
					BaseActivity.FRAGMENTS.FRAGMENTO_COMO_FUNCIONA, true,
					ac.getString(R.string.comofunciona));
			break;
		case 2:
			mTracker = application.getDefaultTracker();
			mTracker.setScreenName("Menu Lateral Smart - Fale Consoco");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			final Intent email = new Intent(Intent.ACTION_VIEW);
			// Opens a mailto URI with no address and an empty subject and body. The recipient is
			// passed through EXTRA_EMAIL instead.
			email.setData(Uri.parse("mailto:" + "?subject=" + "&body=" + ""));
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { ac
					.getString(R.string.emailfaleconosco) });
			ac.startActivity(email);
			break;
		case 3:
			((BaseActivity) ac).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_MINHA_CONTA,
					false, ac.getString(R.string.minha_conta));
			break;
		case 4:
			mTracker = application.getDefaultTracker();
			mTracker.setScreenName(ac
					.getString(R.string.cat_menu_lateral_smart)
					+ " - "
					+ ac.getString(R.string.lab_menu_lateral_termos_de_uso));
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());

			if (MyUtil.isNetworkAvailable(ac)) {
				final Activity act = ac;
				// Shown while the terms are fetched, and hidden first thing in the callback
				// whatever the result.
				MyDialogs.showProgressDialog((BaseActivity) ac);
				TermosDeUsoTransaction term = new TermosDeUsoTransaction(
						ac.getString(R.string.URL_TERMOS_USO),
						(BaseActivity) ac, new MyAsynkMethods() {

							@Override
							public void onPostExecute(String transaction) {
								MyDialogs.hideProgressMessage();
								// Only the word sucesso, in any letter case, opens the web view
								// fragment. Any other result shows a toast.
								if (transaction.equalsIgnoreCase("sucesso")) {
									((BaseActivity) ac).changeFragment(
											BaseActivity.FRAGMENTS.FRAGMENTO_WEBVIEW,
											false, "Termos de Uso");
								} else {
									Toast.makeText(
											act,
											R.string.termo_de_uso_indisponivel,
											Toast.LENGTH_LONG).show();
								}
							}
						});
				term.execute(ac.getString(R.string.URL_TERMOS_USO));
			} else {
				// Without a network nothing is requested and only a warning dialog appears.
				MyDialogs.showMessageDialog(ac, ac.getString(R.string.seminternet),
						ac.getString(R.string.atencao));
			}

			break;
		case 5:
			AlertDialog.Builder builder = new AlertDialog.Builder(ac);
			builder.setTitle(R.string.logout);
			builder.setMessage(R.string.deseja_sair_do_aplicativo);
			builder.setPositiveButton(R.string.sim,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Clears stored messages and the user, then starts ActMainActivity and
							// finishes the current activity.
							SocialUtils.resetarMensagens(ac);
							SocialUtils.removeUser(ac);
							Intent i = new Intent((BaseActivity) ac,
									ActMainActivity.class);
							ac.startActivity(i);
							ac.finish();
						}
					});
			builder.setNegativeButton(R.string.nao,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alerta.dismiss();
						}
					});
			alerta = builder.create();
			alerta.show();
			break;
		}

	}

	/**
	 * Handles tablet positions 0, 1, 2, 4 and 5. Position 3 and any other value do nothing.
	 */
	public static void acaoMenuTablet(TabletBaseActivity ac, int position) {
		final AplicacaoNuvem application = (AplicacaoNuvem) ac
				.getApplication();
		switch (position) {
		case 0:

			if (MyUtil.isNetworkAvailable(ac)) {
				MyDialogs.showProgressDialog(ac);
				final Activity a = ac;
				// Two list requests run in sequence: titles first, then categories only if the
				// titles succeeded. The main fragment opens once the second request completes,
				// whatever its result.
				ListsTransactions list = new ListsTransactions(
						ac.getString(R.string.URL_LIST_TITULOS_REVISTAS), ac,
						"conteudo revista", new MyAsynkMethods() {

							@Override
							public void onPostExecute(String transaction) {
								if (transaction.equalsIgnoreCase("sucesso")) {

									ListsTransactions list = new ListsTransactions(
											a.getString(R.string.URL_CATEGORIAS_REVISTAS),
											a,
											"revista",
											new MyAsynkMethods() {

												@SuppressWarnings("deprecation")
												@Override
												public void onPostExecute(
														String transaction) {
													// Sets the operation that the main tablet fragment
													// reads before the fragment is switched in.
													FragmentTabletPrincipal.operacao = "revista";
													mTracker = application
															.getDefaultTracker();
													mTracker.setScreenName(a
															.getString(R.string.cat_menu_lateral_tablet)
															+ " - "
															+ a.getString(R.string.lab_menu_lateral_inicio));
													mTracker.send(new HitBuilders.ScreenViewBuilder()
															.build());
													((TabletBaseActivity) a).changeFragment(
															TabletBaseActivity.FRAGMENTS.FRAGMENTO_PRINCIPAL,
															true,
															a.getString(com.jornaleiro.leitor.R.string.app_name));
												}

											});

									list.execute((String[]) null);
								} else {
									// When the first request fails, the progress dialog is hidden
									// here, before the toast.
									MyDialogs.hideProgressMessage();
									Toast.makeText(a,
											R.string.conteudo_indisponivel,
											Toast.LENGTH_LONG).show();
								}
							}
						});
				list.execute((String[]) null);

			} else {
				MyDialogs.showMessageDialog(ac, ac.getString(R.string.seminternet),
						ac.getString(R.string.atencao));
			}

			break;
		case 1:

			final Dialog dialog = new Dialog(ac);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// The dialog takes 80% of each screen dimension, with integer division truncating. For
			// example, 1280 by 800 gives 1024 wide by 640 high.
			int h = (TabletBaseActivity.height * 80) / 100;
			int v = (TabletBaseActivity.width * 80) / 100;

			dialog.getWindow().setLayout(v, h);
			dialog.setContentView(R.layout.como_funciona_tablet_pager);

			LinearLayout layout = (LinearLayout) dialog
					.findViewById(R.id.comofuncionatablay);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					((View) layout).getLayoutParams());
			params.width = TabletBaseActivity.width * 80 / 100;
			// The content height keeps a 1.29 ratio to the width, truncated. A width of 1024 gives
			// 1320.96, so 1320.
			params.height = Double.valueOf(params.width * 1.29).intValue();
			layout.setLayoutParams(params);

			TextView tvTexto = (TextView) dialog
					.findViewById(R.id.comofuncionatabtvtexto);
			ViewPager viewPager = (ViewPager) dialog
					.findViewById(R.id.comofuncionatabview_pager);
			viewPager.setAdapter(new ComoFuncionaAdapter(tvTexto));
			CirclePageIndicator mIndicator = (CirclePageIndicator) dialog
					.findViewById(R.id.indicator);

			// Sets the colour of the page dots. The indicator is bound to the pager only after the
			// adapter is set.
			mIndicator.setPageColor(ac
					.getResources().getColor(R.color.azul_claro_novo));

			mIndicator.setRadius(4);
			mIndicator.setViewPager(viewPager);
			
			mTracker = application.getDefaultTracker();
			mTracker.setScreenName(ac
					.getString(R.string.cat_menu_lateral_tablet)
					+ " - "
					+ ac.getString(R.string.lab_menu_lateral_como_funciona));
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());

			dialog.show();
			break;
		case 2:
			final Intent email = new Intent(Intent.ACTION_VIEW);
			email.setData(Uri.parse("mailto:" + "?subject=" + "&body=" + ""));
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { ac
					.getString(R.string.emailfaleconosco) });
			mTracker = application.getDefaultTracker();
			mTracker.setScreenName(ac
					.getString(R.string.cat_menu_lateral_tablet)
					+ " - "
					+ ac.getString(R.string.lab_menu_lateral_fale_conosco));
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			ac.startActivity(email);
			break;
		case 4:
			if (MyUtil.isNetworkAvailable(ac)) {
				final Activity a = ac;
				MyDialogs.showProgressDialog(ac);
				// Same fetch as the phone version, but on success the terms open in a dialog
				// instead of a fragment.
				TermosDeUsoTransaction term = new TermosDeUsoTransaction(
						ac.getString(R.string.URL_TERMOS_USO), ac,
						new MyAsynkMethods() {

							@SuppressWarnings("deprecation")
							@Override
							public void onPostExecute(String transaction) {
								// Hidden before either branch, so a failed fetch does not leave
								// the progress dialog up.
								MyDialogs.hideProgressMessage();
								if (transaction.equalsIgnoreCase("sucesso")) {
									final Dialog dialog = new Dialog(a);
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog.setContentView(R.layout.webviewtablet);
									dialog.getWindow()
											.setBackgroundDrawableResource(
													com.jornaleiro.leitor.R.drawable.shapedetalhes);

									TextView textView1 = (TextView) dialog
											.findViewById(R.id.tmtabtextView1);
									MYFONTS.ROBOTO_LIGHT.setFontType(textView1);

									WebView web = (WebView) dialog
											.findViewById(R.id.tmtabwebvietablet);
									LinearLayout.MarginLayoutParams margin = new LinearLayout.MarginLayoutParams(
											web.getLayoutParams());
									margin.setMargins(0, 0, 0, 0);
									LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
											margin);
									// The web view is sized to 70% of the screen height and 80% of
									// its width, on top of zeroed margins.
									layoutParams.height = (TabletBaseActivity.height * 70) / 100;
									layoutParams.width = (TabletBaseActivity.width * 80) / 100;
									web.setLayoutParams(layoutParams);
									// Loads the HTML that MyExtras returns for termo_uso rather
									// than the URL. The encoding argument is null because the
									// charset is in the MIME type.
									web.loadData(
											MyExtras.initListsStringHTML(a,
													"termo_uso"), "text/html; charset=UTF-8",
											null);
									

									mTracker = application.getDefaultTracker();
									mTracker.setScreenName(a
											.getString(R.string.cat_menu_lateral_tablet)
											+ " - "
											+ a.getString(R.string.lab_menu_lateral_termos_de_uso));
									mTracker.send(new HitBuilders.ScreenViewBuilder()
											.build());
									
									dialog.show();

								} else {
									Toast.makeText(
											a,
											R.string.termo_de_uso_indisponivel,
											Toast.LENGTH_LONG).show();
								}
							}
						});
				term.execute(ac.getString(R.string.URL_TERMOS_USO));
			} else {
				MyDialogs.showMessageDialog(ac, ac.getString(R.string.seminternet),
						ac.getString(R.string.atencao));
			}
			break;
		case 5:
			final Activity ac2 = ac;
			AlertDialog.Builder builder = new AlertDialog.Builder(ac);
			builder.setTitle(R.string.logout);
			builder.setMessage(R.string.deseja_sair_do_aplicativo);
			builder.setPositiveButton(R.string.sim,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SocialUtils.resetarMensagens(ac);
							SocialUtils.removeUser(ac);
							// Resets the current fragment and operation before switching to the
							// splash fragment. Unlike the phone logout, the activity stays open.
							TabletBaseActivity.currentFragment = null;
							FragmentTabletPrincipal.operacao = null;
							ac.changeFragment(
									TabletBaseActivity.FRAGMENTS.FRAGMENTO_SPLASH,
									true,
									ac2.getString(com.jornaleiro.leitor.R.string.app_name));
						}
					});
			builder.setNegativeButton(R.string.nao,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alerta.dismiss();
						}
					});
			alerta = builder.create();
			alerta.show();
			break;
		}
	}

	/**
	 * Requires c to be a BaseActivity. Opens the downloads fragment only if the database has a
	 * download for the current subscriber. The database is closed before either branch.
	 */
	public static void listSmart(Context c) {
		DAOConteudo daoUsuario = new DAOConteudo(c);

		boolean entrar = daoUsuario.isExisteDownload(LoginTransaction
				.getInstance().getSubscriber());
		DatabaseManager.getInstance().closeDatabase();

		if (entrar) {
			((BaseActivity) c).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_DOWNLOADS,
					false, c.getString(R.string.estante_offline));
		} else {
			Toast.makeText(c, R.string.sem_download, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Tablet counterpart that shows the downloaded-content dialog instead of switching fragment.
	 */
	public static void listTablet(Activity c) {
		DAOConteudo daoUsuario = new DAOConteudo(c);

		boolean entrar = daoUsuario.isExisteDownload(LoginTransaction
				.getInstance().getSubscriber());
		DatabaseManager.getInstance().closeDatabase();

		if (entrar) {
			FragmentTabletConteudosBaixados lista = new FragmentTabletConteudosBaixados();
			lista.showDialog(c);

		} else {
			Toast.makeText(c, R.string.sem_download, Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("InflateParams")
	public static void check(final Activity c) {

		View view = c.getLayoutInflater().inflate(
				R.layout.dialog_download_mensagem, null);
		CheckBox dialog_download_mensagem_checkbox = (CheckBox) view
				.findViewById(R.id.dialog_download_mensagem_checkbox);

		AlertDialog alert = new AlertDialog.Builder(c)
				.setTitle(R.string.atencao_)
				.setView(view)
				.setPositiveButton(R.string.sim,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog1,
									int which) {

								if (MyUtil.isNetworkAvailable(c)) {

									// Reset on every yes, so a request started by an earlier run
									// does not suppress this run's list call.
									download = false;

									// Collects the files in the app path that pass the content
									// filter.
									File file = new File(MyUtil.getPath(c));
									File[] lista = file
											.listFiles(MyUtil
													.retornaFiltroConteudo());

									if (lista.length > 0) {

										// file names without the 4-char extension
										HashMap<String, String> mNomeFile = new HashMap<String, String>();
										for (File arquivo : lista) {
											// Drops the last four characters, so 123.zip gives id
											// 123. The map uses the id as both key and value.
											String id = arquivo.getName()
													.substring(
															0,
															arquivo.getName()
																	.length() - 4);
											mNomeFile.put(id, id);
										}

										DAOConteudo daoUsuario = new DAOConteudo(
												c);
										// Looks up records already stored for these ids under the
										// current subscriber, keyed by id.
										HashMap<String, Thumb> mUsuario = daoUsuario.list(
												mNomeFile,
												LoginTransaction.getInstance()
														.getSubscriber()
														.toString());

										if (mUsuario.size() > 0) {

											for (String id : mNomeFile
													.values()) {
												if (mUsuario.containsKey(id)) {

													// Inserts the found record with the current user id
													// set, but only if the subscriber has no row for
													// this thumb id yet.
													if (!daoUsuario
															.isExisteIdUsuario(
																	LoginTransaction
																			.getInstance()
																			.getSubscriber(),
																	mUsuario.get(
																			id)
																			.getIdThumb()
																			.toString())) {
														Thumb thumb = mUsuario
																.remove(id);
														thumb.setIdUsuario(Integer
																.valueOf(LoginTransaction
																		.getInstance()
																		.getSubscriber()));
														daoUsuario
																.insert(thumb);
													}
												}

											}
										}
										if (mNomeFile.size() > 0) {

											// Ids returned by this second lookup are removed from
											// mNomeFile, so only ids it does not return are
											// requested from the server.
											HashMap<String, Thumb> mUsuarioList = daoUsuario
													.list(mNomeFile);

											if (mUsuarioList.size() > 0) {
												// Iterates over a clone because removing from
												// mNomeFile while iterating its own values would
												// throw ConcurrentModificationException.
												HashMap<String, String> clone = (HashMap<String, String>) mNomeFile
														.clone();
												for (String id : clone.values()) {

													if (mUsuarioList
															.containsKey(id)) {
														mNomeFile.remove(id);
													}
												}
											}

											if (mNomeFile.size() > 0) {

												// The callback calls list only on success, so a
												// failed request leaves the shelf closed and shows a
												// toast.
												download = true;

												// Copies the remaining ids into a String array so
												// they can be joined.
												String[] arrayString = Arrays
														.copyOf(mNomeFile
																.values()
																.toArray(),
																mNomeFile
																		.values()
																		.toArray().length,
																String[].class);

												StringBuilder msg = new StringBuilder();

												// Joins the ids with commas, so ids 12 and 34 give
												// 12,34. The order follows the HashMap and is not
												// fixed.
												for (int i = 0; i < arrayString.length; i++) {

													if (i == 0) {
														msg.append(arrayString[i]);
													} else {
														msg.append(",").append(
																arrayString[i]);
													}
												}

												MyDialogs
														.showProgressDialog(c);
												ThumbTransaction thum = new ThumbTransaction(
														c.getString(R.string.URL_LIST_CONTEUDOS),
														msg.toString(),
														c,
														"downloads",
														new MyAsynkMethods() {

															@Override
															public void onPostExecute(
																	String transaction) {
																MyDialogs
																		.hideProgressMessage();
																if (transaction
																		.equalsIgnoreCase("sucesso")) {

																	// Each thumb parsed under THUMBS_DOWNLOAD gets the
																	// current user id, and a size equal to the byte
																	// length of the matching zip in the app path. A
																	// missing file gives 0.
																	List<Thumb> pacotes = MyExtras
																			.initListsThumb(
																					c,
																					"THUMBS_DOWNLOAD");
																	DAOConteudo daoUsuario = new DAOConteudo(
																			c);
																	// A null package list inserts nothing, but the
																	// database is still closed and the shelf still
																	// opens.
																	if (pacotes != null) {
																		for (Thumb thumb : pacotes) {
																			thumb.setIdUsuario(Integer
																					.valueOf(LoginTransaction
																							.getInstance()
																							.getSubscriber()));
																			thumb.setTamanho(Integer.valueOf(Long.valueOf(
																					new File(
																							MyUtil.getPath(c)
																									+ thumb.getIdThumb()
																											.toString()
																									+ ".zip")
																							.length())
																					.toString()));
																			daoUsuario
																					.insert(thumb);
																		}
																	}
																	DatabaseManager
																			.getInstance()
																			.closeDatabase();
																	// The shelf opens only after the inserts and the
																	// close, so it reads the new rows.
																	list(c);
																} else if (!transaction
																		.equalsIgnoreCase("")) {
																	Toast.makeText(
																			c,
																			transaction,
																			Toast.LENGTH_LONG)
																			.show();
																} else {
																	Toast.makeText(
																			c,
																			R.string.tente_novamente_em_alguns_instantes,
																			Toast.LENGTH_LONG)
																			.show();
																}
															}
														});
												thum.execute((String[]) null);
											}
										}

										// When no request was started, the shelf opens now with
										// what is already on disk and in the database.
										if (!download)
											list(c);

										// Runs even when a request is pending. The callback opens
										// its own DAO and closes the connection again.
										DatabaseManager.getInstance()
												.closeDatabase();
									} else {
										// With no content files there is nothing to sync, so the
										// shelf opens directly.
										list(c);
									}

								} else {
									// Answering yes without a network only shows a warning, and
									// the shelf is not opened.
									MyDialogs
											.showMessageDialog(
													c,
													c.getString(R.string.seminternet),
													c.getString(R.string.atencao));
								}
							}
						})
				.setNegativeButton(R.string.nao,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog1,
									int which) {
								list(c);
							}
						}).setCancelable(false).create();

		dialog_download_mensagem_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean isChecked) {
						// Each toggle stores 1 or 0 under DOWNLOAD_MENSAGEM followed by the
						// subscriber id, so the choice is kept per user.
						SocialUtils.setInt(
								c,
								"DOWNLOAD_MENSAGEM"
										+ LoginTransaction.getInstance()
												.getSubscriber().toString(),
								isChecked ? 1 : 0);
					}
				});

		alert.show();
	}

	/**
	 * Chooses the tablet or phone shelf by display type. Both variants check the database for a
	 * download first.
	 */
	public static void list(final Activity c) {

		boolean isTablet = DisplayUtils.isTablet(c.getWindowManager()
				.getDefaultDisplay());
		if (isTablet) {
			listTablet(c);

		} else {
			listSmart(c);
		}
	}
}
