/*
 * Shows the logged-in user's account from the LoginTransaction singleton and offers two actions:
 * changing the password and opening the agency settings. The name and email rows are hidden when
 * the singleton holds an empty string for them. The password change runs in a dialog that checks
 * the typed current password against the singleton and checks that the new password matches its
 * confirmation. Only then is the new password sent through AlterarDadosTransaction. The agency
 * entry loads preferences from the server and switches to the settings fragment on success.
 */
package br.com.pelranix.nuvemjornaleiro.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.AlterarDadosTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

public class FragmentMinhaConta extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		BaseActivity.titulo = getActivity().getString(R.string.minha_conta);

		View view = inflater.inflate(R.layout.fragment_minha_conta, container,
				false);

		TextView minhacontatvnome = (TextView) view
				.findViewById(R.id.minhacontatvnome);

		// An empty first name hides the whole name row; otherwise first name and surname are
		// joined by one space, so an empty surname leaves a trailing space.
		if (LoginTransaction.getInstance().getNome().equalsIgnoreCase("")) {
			view.findViewById(R.id.nomeconta).setVisibility(View.GONE);
		} else {
			minhacontatvnome.setText(LoginTransaction.getInstance().getNome()
					+ " "
					+ LoginTransaction.getInstance().getSobrenome());
		}

		TextView minhacontatvemail = (TextView) view
				.findViewById(R.id.minhacontatvemail);

		// An empty email hides the email row instead of showing a blank value.
		if (LoginTransaction.getInstance().getEmail().equalsIgnoreCase("")) {
			view.findViewById(R.id.emailconta).setVisibility(View.GONE);
		} else {
			minhacontatvemail.setText(LoginTransaction.getInstance().getEmail());
		}

		// #senha
		TextView minhacontatvsenha = (TextView) view
				.findViewById(R.id.minhacontatvsenha);
		minhacontatvsenha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new dialog with fresh fields is built on each tap, so text typed in an earlier
				// opening does not carry over.
				final Dialog dialog = new Dialog(v.getContext());
				dialog.getWindow().setBackgroundDrawableResource(
						com.jornaleiro.leitor.R.drawable.shapedetalhes);
				dialog.setContentView(R.layout.trocar_senha);
				dialog.setTitle(R.string.alterar_senha);
				Button btn = (Button) dialog.findViewById(R.id.btnOk);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The network is checked when OK is pressed, before any field is read.
						if (MyUtil.isNetworkAvailable(getActivity())) {

							EditText senhaatual = (EditText) dialog
									.findViewById(R.id.txtsenhaatual);
							final EditText senhanova = (EditText) dialog
									.findViewById(R.id.txtnovasenha);
							final EditText senhaconfirmada = (EditText) dialog
									.findViewById(R.id.txtconfsenha);

							// The typed current password must match the stored one, ignoring case,
							// before the new password is checked at all.
							if (senhaatual
									.getText()
									.toString()
									.equalsIgnoreCase(
											LoginTransaction.getInstance()
													.getSenha())) {

								// The new password and its confirmation must be equal with case
								// counted; a mismatch shows a toast and leaves the dialog open.
								if (senhanova
										.getText()
										.toString()
										.equals(
												senhaconfirmada.getText()
														.toString())) {

									// No progress dialog is shown for this request, and the
									// password dialog stays open until the result arrives.
									new AlterarDadosTransaction(
											getString(R.string.URL_ALTERAR_SENHA),
											getActivity(), senhanova.getText()
													.toString(),
											new MyAsynkMethods() {
												@Override
												public void onPostExecute(
														String result) {
													if (result
															.equalsIgnoreCase("sucesso")) {

														// The password is updated only on success, in memory and in
														// the stored login that the next start reads.
														LoginTransaction
																.getInstance()
																.setSenha(
																		senhanova
																				.getText()
																				.toString());
														SocialUtils.saveUser(getActivity(), LoginTransaction.getInstance());

														dialog.dismiss();

														Toast.makeText(
																getActivity(),
																R.string.senha_alterada_com_sucesso,
																Toast.LENGTH_LONG)
																.show();
													} else {
														// On failure only a toast appears; the dialog and
														// the stored password are left as they were, so the
														// user can retry.
														Toast.makeText(
																getActivity(),
																R.string.senha_nao_alterada,
																Toast.LENGTH_LONG)
																.show();
													}

												}
											}).execute((String[]) null);

								} else {
									Toast.makeText(getActivity(),
											R.string.confirmar_senha_erro,
											Toast.LENGTH_LONG).show();
								}

							} else {
								// A wrong current password shows a toast and sends no request.
								Toast.makeText(getActivity(),
										R.string.senha_incorreta,
										Toast.LENGTH_LONG).show();
							}

						} else {

							MyDialogs.showMessageDialog(getActivity(),
									getActivity().getString(
											R.string.seminternet),
									getActivity().getString(R.string.atencao));

						}

					}
				});
				dialog.show();

			}
		});

		// #configuracoes de agencia
		TextView minhacontatvconfigagencia = (TextView) view
				.findViewById(R.id.minhacontatvconfigagencia);
		minhacontatvconfigagencia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyUtil.isNetworkAvailable(getActivity())) {

					MyDialogs
							.showProgressDialog((BaseActivity) getActivity());
					// The same URL is passed both to the constructor and as the execute argument.
					new AgenciaConfigTransaction(
							getString(R.string.URL_LISTAR_PREFS),
							(BaseActivity) getActivity(),
							new MyAsynkMethods() {
								@Override
								public void onPostExecute(String result) {
									MyDialogs.hideProgressMessage();

									// On success the agency settings fragment opens with the
									// news-settings title; any other result shows an unavailable
									// toast.
									if (result.equalsIgnoreCase("sucesso")) {
										((BaseActivity) getActivity())
												.changeFragment(
														BaseActivity.FRAGMENTS.FRAGMENTO_CONFIGURACOES_AGENCIAS,
														false,
														getActivity().getString(
																R.string.configuracoes_noticias));
									} else {
										Toast.makeText(getActivity(),
												R.string.configuracao_indisponivel,
												Toast.LENGTH_LONG).show();
									}

								}
							}).execute(getString(R.string.URL_LISTAR_PREFS));
				} else {
					MyDialogs.showMessageDialog(getActivity(),
							getString(R.string.seminternet),
							getString(R.string.atencao));
				}

			}
		});

		return view;
	}

}
