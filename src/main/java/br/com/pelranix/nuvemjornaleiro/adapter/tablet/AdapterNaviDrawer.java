/*
 * Fills the navigation drawer with categories, each row showing its description and an icon taken
 * from getIdRevista as a drawable resource. On tablets, the row whose description matches the
 * "minha conta" string gets an account panel. The panel shows name and email from the
 * LoginTransaction singleton and offers a password-change dialog and an agency-configuration
 * entry. The panel view is kept in the lay field, shared between getView and the toggle listener,
 * so the row bound most recently decides which panel is toggled.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.tablet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.activity.tablet.TabletBaseActivity;
import br.com.pelranix.nuvemjornaleiro.fragments.tablet.FragmentDialogConfig;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Categoria;
import br.com.pelranix.nuvemjornaleiro.transactions.AgenciaConfigTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.AlterarDadosTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import java.util.List;

public class AdapterNaviDrawer extends ArrayAdapter<Categoria> {

	/**
	 * The adapter's own list; getCount and getItem are overridden to read from it.
	 */
	List<Categoria> itens;
	/**
	 * Assigned by initMinhaContaTablet each time the account row is bound, then read when the
	 * account text is tapped.
	 */
	LinearLayout lay;

	public AdapterNaviDrawer(Context ctx, List<Categoria> itens) {
		// The super constructor gets no list, so ArrayAdapter's internal storage stays empty and
		// only itens is used.
		super(ctx, R.layout.textviewnavidrawer);
		this.itens = itens;
	}

	@Override
	public int getCount() {
		return itens.size();
	}

	@Override
	public Categoria getItem(int posicao) {
		return itens.get(posicao);
	}

	@Override
	public long getItemId(int posicao) {
		// The id is the position itself, so ids are not stable when the list changes.
		return posicao;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int posicao, View convertView, ViewGroup parent) {
		View v = convertView;
		// Recycled rows are reused; new ones are inflated without a parent, which is why the lint
		// warning is suppressed.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.textviewnavidrawer, null);
		}

		final TextView tv = (TextView) v.findViewById(R.id.menulateraltv);
		tv.setText(getItem(posicao).getDescricao());

		ImageView logo = (ImageView) v.findViewById(R.id.menulateralimg);

		logo.setImageResource(itens.get(posicao).getIdRevista());
		
		// Requires both the tablet resource flag and a case-insensitive match between the
		// description and the "minha conta" string.
		if(getContext().getResources().getBoolean(R.bool.istablet) && getItem(posicao).getDescricao().equalsIgnoreCase(getContext().getString(R.string.minhaconta))){
			initMinhaContaTablet(v);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
//					caso ja esteja VISIBLE então
					if (lay.isShown()){
						lay.setVisibility(View.GONE);
					}else{
						lay.setVisibility(View.VISIBLE);
					}
					
				}
			});
		}

		// Only the second-to-last row shows the divider: with 5 items, index 3. Both branches set
		// visibility because recycled rows may carry the previous state.
		if (posicao == (itens.size() - 2))
			((ImageView) v.findViewById(R.id.menulateraldiv))
					.setVisibility(View.VISIBLE);
		else
			((ImageView) v.findViewById(R.id.menulateraldiv))
					.setVisibility(View.GONE);
		
		return v;
	}


	private void initMinhaContaTablet(final View v){
		lay = (LinearLayout) v.findViewById(R.id.menulateraltablayminhaconta);
		TextView tvSenha = (TextView) v.findViewById(R.id.menulateraltabtvsenha);
		TextView tvNome = (TextView) v.findViewById(R.id.menulateraltabtvnome);		
		// An empty first name hides the whole name block; otherwise first name and surname are
		// joined with a space.
		if (LoginTransaction.getInstance().getNome().equalsIgnoreCase("")){
			( v.findViewById(R.id.nomeconta)).setVisibility(View.GONE);
		}else {
			tvNome.setText(LoginTransaction.getInstance().getNome() + " " + LoginTransaction.getInstance().getSobrenome());
		}
		TextView tvEmail = (TextView) v.findViewById(R.id.menulateraltabtvemail);
		// The email block is hidden the same way when the stored email is empty.
		if (LoginTransaction.getInstance().getEmail().equalsIgnoreCase("")){
			( v.findViewById(R.id.emailconta)).setVisibility(View.GONE);
		}else tvEmail.setText(LoginTransaction.getInstance().getEmail());
		TextView tvConfig = (TextView) v.findViewById(R.id.menulateraltabtvconfig);
		
		
		tvSenha.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(final View v) {
				final Dialog dialog = new Dialog(v.getContext());
				dialog.getWindow().setBackgroundDrawableResource(com.jornaleiro.leitor.R.drawable.shapedetalhes);
				dialog.setContentView(R.layout.tablet_trocar_senha);
				dialog.setTitle(R.string.alterar_senha);
				Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
				btnOk.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						EditText senhaAtual = (EditText) dialog.findViewById(R.id.txtsenhaatual);
						final EditText txtSenhaNova = (EditText) dialog.findViewById(R.id.txtnovasenha);
						EditText txtconfSenha = (EditText) dialog.findViewById(R.id.txtconfsenha);		
						
						// The current password is checked locally against the stored one before
						// anything else. Only then must the new password and its confirmation
						// match exactly, and only after both checks is a request sent.
						if (senhaAtual.getText().toString().equals(LoginTransaction.getInstance().getSenha())){
							
							if (txtSenhaNova.getText().toString().equals(txtconfSenha.getText().toString())) {
			
								// Without network a message dialog appears and the password dialog
								// stays open.
								if (MyUtil.isNetworkAvailable(getContext()))
									new AlterarDadosTransaction(getContext().getString(R.string.URL_ALTERAR_SENHA), getContext(), txtSenhaNova.getText().toString(), new MyAsynkMethods() {
	
										@Override
										public void onPostExecute(String resultado) {
											if (resultado.equalsIgnoreCase("sucesso")){
												// Stored locally (and for the next start) only after
												// the server reports success; on failure the dialog stays open for
												// another try.
												LoginTransaction.getInstance().setSenha(txtSenhaNova.getText().toString());
												SocialUtils.saveUser(getContext(), LoginTransaction.getInstance());
												dialog.dismiss();
												Toast.makeText(getContext(), R.string.senha_alterada_com_sucesso, Toast.LENGTH_LONG).show();
											}else 
												Toast.makeText(getContext(), R.string.senha_nao_alterada, Toast.LENGTH_LONG).show();
										}
									}).execute((String[]) null);
								else MyDialogs.showMessageDialog(getContext(), getContext().getString(R.string.seminternet), getContext().getString(R.string.atencaoo));
							}else{
								Toast.makeText(getContext(), R.string.confirmar_senha_erro, Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(getContext(), R.string.senha_incorreta, Toast.LENGTH_LONG).show();
						}
					}
				});
				dialog.show();
			}
		});
		
		tvConfig.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (MyUtil.isNetworkAvailable(getContext())) {
					// The context is cast to TabletBaseActivity here and below, so the adapter
					// must be created with that activity.
					MyDialogs.showProgressDialog((TabletBaseActivity)getContext());
					new AgenciaConfigTransaction(
							getContext().getString(R.string.URL_LISTAR_PREFS),
							(TabletBaseActivity)getContext(), new MyAsynkMethods() {
								@Override
								public void onPostExecute(String resultado) {
									// The progress dialog is hidden on both outcomes, before the
									// result is checked.
									MyDialogs.hideProgressMessage();
									if (resultado.equalsIgnoreCase("sucesso")) {
										// On tablets, success opens the configuration as a dialog
										// instead of replacing a fragment.
										FragmentDialogConfig.showDialog(getContext());
									}else{
										Toast.makeText(getContext(), R.string.configuracao_indisponivel, Toast.LENGTH_LONG).show();
									}
								}
							}).execute(getContext().getString(R.string.URL_LISTAR_PREFS));
		
				} else {
					MyDialogs.showMessageDialog(getContext(), getContext().getString(R.string.seminternet), getContext().getString(R.string.atencaoo));
				}
			}
		});
	}
}
