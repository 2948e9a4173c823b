/*
 * Builds the side menu: each entry in menu_lateral is styled with the regular Roboto font and gets
 * its own click handler. The home and terms-of-use entries first check the network, show a
 * progress dialog and run a transaction, and they switch fragments through
 * BaseActivity.changeFragment only when the callback reports "sucesso". The other entries act at
 * once. Tracked actions send a screen-view hit through the application's default tracker, named
 * after a menu category string, a space and the entry's label. Logout asks for confirmation, then
 * clears the stored login and restarts at ActMainActivity.
 */
package br.com.pelranix.nuvemjornaleiro.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.ActMainActivity;
import br.com.pelranix.nuvemjornaleiro.activity.ActivityComoFunciona;
import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.transactions.ListsTransactions;
import br.com.pelranix.nuvemjornaleiro.transactions.TermosDeUsoTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.MYFONTS;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FragmentMenu extends Fragment {

	/**
	 * Holds the logout confirmation so the "no" button's listener can dismiss it; it is replaced
	 * each time logout is tapped.
	 */
	AlertDialog alerta;
	/**
	 * Fetched again from the application on every tracked action, not once when the fragment is
	 * created.
	 */
	private Tracker mTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		BaseActivity.titulo = getActivity().getString(R.string.menu);
		View view = inflater.inflate(R.layout.menu_lateral, container, false);

		// #inicio
		TextView inicio = (TextView) view
				.findViewById(R.id.menulateraltvinicio);
		MYFONTS.ROBOTO_REGULAR.setFontSize(inicio);
		inicio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without a connection no request starts, and an alert is shown instead.
				if (MyUtil.isNetworkAvailable(getActivity())) {

					MyDialogs.showProgressDialog(getActivity());

					new ListsTransactions(
							getString(R.string.URL_CATEGORIAS_REVISTAS),
							(BaseActivity) getActivity(), "revista",
							new MyAsynkMethods() {
								@Override
								public void onPostExecute(String result) {

									// On success a screen view is logged first, then the home
									// fragment opens with the app name as its title.
									if (result.equalsIgnoreCase("sucesso")) {

										AplicacaoNuvem application = (AplicacaoNuvem) getActivity()
												.getApplication();
										mTracker = application
												.getDefaultTracker();
										mTracker.setScreenName(getString(R.string.cat_menu_lateral_smart)
												+ " "
												+ getString(R.string.lab_menu_lateral_inicio)
												);
										mTracker.send(new HitBuilders.ScreenViewBuilder()
												.build());

										((BaseActivity) getActivity())
												.changeFragment(
														BaseActivity.FRAGMENTS.FRAGMENTO_INICIAL,
														false,
														getString(com.jornaleiro.leitor.R.string.app_name));

									} else {
										// Failure hides the progress dialog before choosing a
										// message.
										MyDialogs.hideProgressMessage();
										// A result of "Sem categoria" means no category is
										// registered and gets its own toast; any other failure
										// text is replaced by a generic retry message.
										if (result
												.equalsIgnoreCase("Sem categoria")) {
											Toast.makeText(
													getActivity(),
													R.string.categoria_nao_cadastrada,
													Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(
													getActivity(),
													R.string.tente_novamente_em_alguns_instantes,
													Toast.LENGTH_LONG).show();
										}

									}
								}
							}).execute((String[]) null);

				} else {
					MyDialogs.showMessageDialog(getActivity(),
							getString(R.string.seminternet),
							getString(R.string.atencao));
				}

			}
		});

		// #como funciona
		TextView comoFunciona = (TextView) view
				.findViewById(R.id.menulateraltvcomofunciona);
		MYFONTS.ROBOTO_REGULAR.setFontSize(comoFunciona);
		comoFunciona.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AplicacaoNuvem application = (AplicacaoNuvem) getActivity()
						.getApplication();
				mTracker = application.getDefaultTracker();
				// Unlike the network-backed entries, this screen name ends in " sucesso", and it
				// is sent before the activity starts, so every tap is logged.
				mTracker.setScreenName(getString(R.string.cat_menu_lateral_smart)
						+ " "
						+ getString(R.string.lab_menu_lateral_como_funciona)
						+ " sucesso");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
				Intent intent = new Intent(getActivity(),
						ActivityComoFunciona.class);
				// The new activity receives the current one through a static field, so this
				// assignment must come before startActivity.
				ActivityComoFunciona.act = (BaseActivity) getActivity();
				startActivity(intent);
			}
		});

		// #fale conosco
		TextView faleconosco = (TextView) view
				.findViewById(R.id.menulateraltvfaleconosco);
		MYFONTS.ROBOTO_REGULAR.setFontSize(faleconosco);
		faleconosco.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// quanto clicar
				AplicacaoNuvem application = (AplicacaoNuvem) getActivity()
						.getApplication();
				mTracker = application.getDefaultTracker();
				mTracker.setScreenName(getString(R.string.cat_menu_lateral_smart)
						+ " "
						+ getString(R.string.lab_menu_lateral_fale_conosco)
						+ " sucesso");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());

				// An ACTION_VIEW intent on a mailto URI with empty subject and body is handled by
				// a mail app; the recipient comes from the EXTRA_EMAIL extra, filled from a string
				// resource.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("mailto:?subject=&body="));
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[] { getString(R.string.emailfaleconosco) });
				startActivity(i);
			}
		});

		// #minha conta
		TextView minhaconta = (TextView) view
				.findViewById(R.id.menulateraltvminhaconta);
		MYFONTS.ROBOTO_REGULAR.setFontSize(minhaconta);
		minhaconta.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).changeFragment(
						BaseActivity.FRAGMENTS.FRAGMENTO_MINHA_CONTA,
						false,
						getActivity().getString(R.string.minha_conta));
			}
		});

		// #termos de uso
		TextView termsofuse = (TextView) view
				.findViewById(R.id.menulateraltvtermosdeuso);
		MYFONTS.ROBOTO_REGULAR.setFontSize(termsofuse);
		termsofuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyUtil.isNetworkAvailable(getActivity())) {

					MyDialogs
							.showProgressDialog((BaseActivity) getActivity());
					// The same URL is passed both to the constructor and as the execute argument.
					new TermosDeUsoTransaction(
							getString(R.string.URL_TERMOS_USO),
							(BaseActivity) getActivity(), new MyAsynkMethods() {
								@Override
								public void onPostExecute(String result) {
									MyDialogs.hideProgressMessage();

									// On success the web-view fragment opens with the fixed title
									// "Termos de Uso"; any other result shows only an unavailable
									// toast.
									if (result.equalsIgnoreCase("sucesso")) {

										AplicacaoNuvem application = (AplicacaoNuvem) getActivity()
												.getApplication();
										mTracker = application
												.getDefaultTracker();
										mTracker.setScreenName(getString(R.string.cat_menu_lateral_smart)
												+ " "
												+ getString(R.string.lab_menu_lateral_termos_de_uso)
												);
										mTracker.send(new HitBuilders.ScreenViewBuilder()
												.build());

										((BaseActivity) getActivity())
												.changeFragment(
														BaseActivity.FRAGMENTS.FRAGMENTO_WEBVIEW,
														false, "Termos de Uso");
									} else {
										Toast.makeText(
												getActivity(),
												R.string.termo_de_uso_indisponivel,
												Toast.LENGTH_LONG).show();
									}

								}
							}).execute(getString(R.string.URL_TERMOS_USO));
				} else {
					MyDialogs.showMessageDialog(getActivity(),
							getString(R.string.seminternet),
							getString(R.string.atencao));
				}

			}
		});

		// #logout
		TextView logout = (TextView) view.findViewById(R.id.menulateraltvlogout);
		MYFONTS.ROBOTO_REGULAR.setFontSize(logout);
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(R.string.logout);
				builder.setMessage(R.string.deseja_sair_do_aplicativo);

				builder.setPositiveButton(R.string.sim,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Removes the three login keys from the private "LogInPref"
								// preferences, each with its own synchronous commit, so they are
								// gone from storage before ActMainActivity starts.
								SharedPreferences settings = getActivity()
										.getSharedPreferences("LogInPref",
												getActivity().MODE_PRIVATE);

								settings.edit().remove("TIPOLOGIN").commit();
								settings.edit().remove("LOGIN").commit();
								settings.edit().remove("SEN").commit();

								Intent intent = new Intent(
										(BaseActivity) getActivity(),
										ActMainActivity.class);
								// Starts the main activity and finishes this one, so pressing back
								// does not return to this screen.
								startActivity(intent);
								((BaseActivity) getActivity()).finish();

							}
						});

				builder.setNegativeButton(R.string.nao,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Dismisses through the stored field, which at this point holds
								// the dialog created in the same tap.
								alerta.dismiss();

							}
						});
				alerta = builder.create();
				alerta.show();
			}
		});

		return view;
	}

}
