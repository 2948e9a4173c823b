/*
 * Lets the user pick agencies, editorials, languages and countries, then saves the choice and
 * reloads the editorials list from the server. onCreateView fills four lists from stored
 * configuration keys. Each list's adapter writes the user's taps straight into the check flag of
 * its Configuracao items, so those items hold the shared selection state. The confirm button reads
 * that state back and validates it in a fixed order before starting SalvarConfigAgencia. On
 * "sucesso" it chains ListEditoriaisTransaction, and if that also succeeds it leaves the screen.
 */
package br.com.pelranix.nuvemjornaleiro.fragment.novo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.inteface.MyAsynkMethods;
import br.com.pelranix.nuvemjornaleiro.models.Configuracao;
import br.com.pelranix.nuvemjornaleiro.transactions.ListEditoriaisTransaction;
import br.com.pelranix.nuvemjornaleiro.transactions.SalvarConfigAgencia;
import br.com.pelranix.nuvemjornaleiro.utils.MyDialogs;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;

import com.squareup.picasso.Picasso;

import java.util.List;

public class FragmentConfiguracoesAgencias extends Fragment {
	
	private ListView lvpais;
	private GridView lvidioma;
	private GridView lveditorial;
	private GridView lvagencia;
	private TextView imgOk;


	public FragmentConfiguracoesAgencias(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.agencia_tela_config, container,false);
		
		// Must run before the adapters are set, because it fills the view fields used below.
		iniciarcomponents(view);
		
		// Countries use plain checkboxes in a ListView, agencies use image tiles, and languages
		// and editorials use toggle buttons in grids.
		ListaConfigs adapter = new ListaConfigs(getActivity(), MyExtras.initListsConfiguracao(getActivity(), "config_paises"));
		lvpais.setAdapter(adapter);
		
		ListaConfigsImagem adapter3 = new ListaConfigsImagem(getActivity(), MyExtras.initListsConfiguracao(getActivity(), "config_agencias"));
		lvagencia.setAdapter(adapter3);
		
		ListaConfigsToggle adapter2 = new ListaConfigsToggle(getActivity(), MyExtras.initListsConfiguracao(getActivity(), "config_idiomas"));
		lvidioma.setAdapter(adapter2);
		
		ListaConfigsToggle adapter4 = new ListaConfigsToggle(getActivity(), MyExtras.initListsConfiguracao(getActivity(), "config_editoriais"));
		lveditorial.setAdapter(adapter4);
		
		// Each list reaches the height helper only after its adapter is set.
		MyUtil.setListViewHeightBasedOnChildren(lvpais);
		MyUtil.setListViewHeightBasedOnChildren(lveditorial);
		MyUtil.setListViewHeightBasedOnChildren(lvidioma);
		MyUtil.setListViewHeightBasedOnChildren(lvagencia);
		
		imgOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The four id strings are built from the adapters' current items when the button
				// is tapped, before any validation runs.
				String ids_paises = MyUtil.getConfiguracaoAdapter(lvpais.getAdapter());
				String ids_agencias = MyUtil.getConfiguracaoAdapter(lvagencia.getAdapter());
				String ids_editoriais = MyUtil.getConfiguracaoAdapter(lveditorial.getAdapter());
				String ids_idiomas = MyUtil.getConfiguracaoAdapter(lvidioma.getAdapter());

				// Checks run in this order: agency, editorial, language, country, then the
				// five-country limit. The first failure shows its toast and stops the click.
				if(ids_agencias.isEmpty()){
					Toast.makeText(getActivity(), R.string.selecionar_agencia, Toast.LENGTH_LONG).show();
					return;
				}
				
				// Editorials are validated by counting checked items directly, not by testing
				// ids_editoriais. A null adapter skips this check.
				ListaConfigsToggle adapterEditoriais = (ListaConfigsToggle) lveditorial.getAdapter();
				
				if(adapterEditoriais != null){
					int count = 0;
					for(int i = 0; i < adapterEditoriais.getCount(); i++){
						Configuracao configs = (Configuracao) adapterEditoriais.getItem(i);
						if(configs.isCheck())
							count ++;
					}
					
					if(count == 0){
						Toast.makeText(getActivity(), R.string.selecionar_editorial, Toast.LENGTH_LONG).show();
						return;  
					}
				}
				
				if(ids_idiomas.isEmpty()){
					Toast.makeText(getActivity(), R.string.selecionar_idioma, Toast.LENGTH_LONG).show();
					return;
				}
				
				if(ids_paises.isEmpty()){
					Toast.makeText(getActivity(), R.string.selecionar_pais, Toast.LENGTH_LONG).show();
					return;
				}
				
				// Limita a quantidade de países selecionados
				ListaConfigs adapterPaises = (ListaConfigs) lvpais.getAdapter();
				
				if(adapterPaises != null){
					int count = 0;
					for(int i = 0; i < adapterPaises.getCount(); i++){
						Configuracao configs = (Configuracao) adapterPaises.getItem(i);
						if(configs.isCheck())
							count ++;
					}
					
					// Example: six checked countries give count 6, so the toast shows and nothing
					// is sent. Exactly five checked countries pass.
					if(count > 5){
						Toast.makeText(getActivity(), "Selecione até 5 países.", Toast.LENGTH_LONG).show();
						return;
					}
				}

				// Without a network neither request starts, and a no-internet dialog is shown
				// instead.
				if(MyUtil.isNetworkAvailable(getActivity()))
				{
					// The progress dialog opened here is hidden at the start of the save callback.
					// A second dialog is opened for the editorials request.
					MyDialogs.showProgressDialog((BaseActivity)getActivity());
					new SalvarConfigAgencia(getString(R.string.URL_SALVAR_PREFS), (BaseActivity)getActivity(), ids_agencias, ids_editoriais, ids_idiomas, ids_paises, new MyAsynkMethods() {
					@Override
					public void onPostExecute(String result) {
						MyDialogs.hideProgressMessage();
						// The fragment may have been detached while the request ran. Without an
						// activity, getString and the toasts below cannot run, so the callback
						// returns after closing the dialog.
						if(getActivity() == null)
							return;
						// Only "sucesso" (ignoring case) chains the editorials request. Any other
						// result text is shown as a toast.
						if(result.equalsIgnoreCase("sucesso")){
							MyDialogs.showProgressDialog((BaseActivity)getActivity());
							ListEditoriaisTransaction t = new ListEditoriaisTransaction(getString(R.string.URL_LISTA_EDITORIAIS), (BaseActivity)getActivity(), new MyAsynkMethods() {
								@Override
								public void onPostExecute(String result) {
									MyDialogs.hideProgressMessage();
									if(getActivity() == null)
										return;
									// On success the confirmation toast is shown and the screen is
									// left through onBackPressed.
									if(result.equalsIgnoreCase("sucesso")){
										Toast.makeText((BaseActivity)getActivity(), R.string.gravacao_sucesso, Toast.LENGTH_LONG).show();
										getActivity().onBackPressed();
									}			
									else{
										// Failure text is mapped in three ways. A result
										// containing this server phrase gets its own no-editorials
										// string. Other non-empty text is shown verbatim. An empty
										// result asks the user to try again later.
										if(result.contains("Não foram encontrad"))
											Toast.makeText((BaseActivity)getActivity(), R.string.nao_ha_editoriais, Toast.LENGTH_LONG).show();
										else if(!result.equalsIgnoreCase(""))
											Toast.makeText((BaseActivity)getActivity(), result, Toast.LENGTH_LONG).show();
										else
											Toast.makeText((BaseActivity)getActivity(), R.string.tente_novamente_em_alguns_instantes, Toast.LENGTH_LONG).show();
									}
								}
							});
							// Runs with a null argument array; the URL is passed through the
							// constructor.
							t.execute((String[])null);
						}
						else
							Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
						}
					}).execute(getString(R.string.URL_SALVAR_PREFS));
				}
				else
				{
					MyDialogs.hideProgressMessage();
					MyDialogs.showMessageDialog((BaseActivity)getActivity(), getString(R.string.seminternet), getString(R.string.atencaoo));
				}
			}
		});
		
		return view;
	}
	
	private void iniciarcomponents(View vi){
		lvpais = (ListView) vi.findViewById(R.id.configlvpais);
		lvidioma = (GridView) vi.findViewById(R.id.configlvidioma);
		lveditorial = (GridView) vi.findViewById(R.id.configlveditorial);
		lvagencia = (GridView) vi.findViewById(R.id.configlvagencia);
		imgOk = (TextView) vi.findViewById(R.id.configconfirm);
	}
	
	/**
	 * Agency tiles: one image per item, whose background colour shows selection and is toggled by
	 * tapping the image.
	 */
	private class ListaConfigsImagem extends ArrayAdapter<Configuracao>{ // Creates ArrayAdapter object
		List<Configuracao> itens;
		
		public ListaConfigsImagem(Context context, List<Configuracao> itens){
		  super(context, R.layout.agencia_image, itens);
		  this.itens = itens;
		}
		
		@Override
		public int getCount() {
		  // Counts and items come from the list passed in, so these are the same Configuracao
		  // objects the click handlers change and the confirm handler reads.
		  return itens.size();
		}

		@Override
		public Configuracao getItem(int position) {
		  return itens.get(position);
		}

		@Override
		public int getPosition(Configuracao value) {
		  return itens.indexOf(value);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
		  View v = convertView;
		  // Inflate the custom layout to the view  
		  if (v == null){
		     LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		     v = vi.inflate(R.layout.agencia_image, null);
		  }
		  
		  // Rows are recycled, so the colour, tag and listener are reset from the item on every
		  // bind. Skipping any of them would leave another row's state on the reused view.
		  final ImageView imageView = (ImageView) v.findViewById(R.id.lvconfigcheckbox);

		  if(getItem(position).isCheck()){
			  imageView.setBackgroundColor(getActivity().getResources().getColor(R.color.noticias_dark_20p));
		  }else{
			  imageView.setBackgroundColor(getActivity().getResources().getColor(R.color.noticias_));
		  }
		  
		  // tag - check
		  imageView.setTag(getItem(position).isCheck());
		  
		  imageView.setOnClickListener( new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		      
		    	// A tap flips the selection. A selected tile drops the dark colour and its flag,
		    	// an unselected tile gains both, and the tag is then refreshed from the item.
		    	if((Boolean)imageView.getTag())
		    	{	// tag - check
						imageView.setBackgroundColor(getActivity().getResources().getColor(R.color.noticias_));
		    		
		    		getItem(position).setCheck(false);
		    		
		    		// tag - check
		    		imageView.setTag(getItem(position).isCheck());
		    	}else{
		    			imageView.setBackgroundColor(getActivity().getResources().getColor(R.color.noticias_dark_20p));

		    		getItem(position).setCheck(true);
		    		
		    		// tag - check
		    		imageView.setTag(getItem(position).isCheck());
		    	}
		    }
		  });
		  
		  // The icon is loaded only for a non-blank, valid URL; otherwise no image load is started
		  // for this row.
		  if(getItem(position).getIcon() != null && !getItem(position).getIcon().trim().isEmpty() && URLUtil.isValidUrl(getItem(position).getIcon()))
		  {  
			  Picasso.with(getActivity()).
			  load(getItem(position).getIcon()).
			  into(imageView);
		  }
		  
		  return v;
		}
		
		@Override
		public long getItemId(int position){
		  return position;
		}
			
	}
	
	
	/**
	 * Country rows: one checkbox per item, labelled with the item's description.
	 */
	private class ListaConfigs extends ArrayAdapter<Configuracao>{ // Creates ArrayAdapter object
		List<Configuracao> itens;
		
		public ListaConfigs(Context context, List<Configuracao> itens){
		  super(context, R.layout.agencia_checks, itens);
		  this.itens = itens;
		}

		@Override
		public int getCount() {
		  return itens.size();
		}

		@Override
		public Configuracao getItem(int position) {
		  return itens.get(position);
		}

		@Override
		public int getPosition(Configuracao value) {
		  return itens.indexOf(value);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		  View v = convertView;
		  
		  // Inflate the custom layout to the view  
		  if (v == null){
		     LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		     v = vi.inflate(R.layout.agencia_checks, null);
		  }
		  
		  // Checkbox adapter
		  CheckBox checkBox = (CheckBox) v.findViewById(R.id.lvconfigcheckbox);
		  checkBox.setText(getItem(position).getDescricao()); // Set text
		  checkBox.setTag(getItem(position));
		  
		  checkBox.setChecked(getItem(position).isCheck());
		  
		  // The tag ends up as the Integer position, replacing the item set a few lines above. The
		  // click handler casts it back to Integer to index itens.
		  checkBox.setTag(position);
		  checkBox.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		      CheckBox _myCheckBox = (CheckBox) v;
		      // Stores the box's new checked state in the item at the tagged position. This lets
		      // the selection survive recycling and makes it visible to the confirm handler.
		      itens.get((Integer) _myCheckBox.getTag()).setCheck(_myCheckBox.isChecked());
		    }
		  });   
		  
		  return v;
		}
		
		@Override
		public long getItemId(int position){
		  return position;
		}
			
	}
	
	/**
	 * Language and editorial cells shown as toggle buttons. The item's check flag, the button
	 * state and the background colour move together.
	 */
	private class ListaConfigsToggle extends ArrayAdapter<Configuracao>{ // Creates ArrayAdapter object
		List<Configuracao> itens;
		
		public ListaConfigsToggle(Context context, List<Configuracao> itens){
		  super(context, R.layout.agencia_toggle, itens);
		  this.itens = itens;
		}

		@Override
		public int getCount() {
		  return itens.size();
		}

		@Override
		public Configuracao getItem(int position) {
		  return itens.get(position);
		}

		@Override
		public int getPosition(Configuracao value) {
		  return itens.indexOf(value);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		  View v = convertView;
		  
		  
		  // Inflate the custom layout to the view  
		  if (v == null){
		     LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		     v = vi.inflate(R.layout.agencia_toggle, null);
		  }
		  
		  // ToggleButton adapter
		  
		  ToggleButton toggleButton = (ToggleButton) v.findViewById(R.id.lvconfigcheckbox);
		  // The on and off texts both equal the description, so the label stays the same when the
		  // button is toggled.
		  toggleButton.setTextOn(getItem(position).getDescricao());
		  toggleButton.setTextOff(getItem(position).getDescricao());
		  toggleButton.setText(getItem(position).getDescricao()); // Set text
		  toggleButton.setTag(getItem(position));
		  
		  // Restores the checked state, pressed state and colour from the item, because the view
		  // may be a recycled one.
		  if(getItem(position).isCheck())
		  {
			  toggleButton.setChecked(true);
				  toggleButton.setBackgroundColor(getActivity().getResources().getColor(R.color.noticias_dark_20p));
			  
			  toggleButton.setPressed(true);
		  }
		  else
		  {
			  toggleButton.setChecked(false);
			  toggleButton.setBackgroundColor(getActivity().getResources().getColor(R.color.noticias_));
			  toggleButton.setPressed(false);
		  }
		  
		 
		  // As in ListaConfigs, the position replaces the item as the tag and is read back as the
		  // index on click.
		  toggleButton.setTag(position);
		  toggleButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	ToggleButton _myToggleButton =  (ToggleButton) v;
		    	// The toggle has already flipped when onClick runs, so isChecked is the new state
		    	// stored in the item. The background colour then follows that state.
		    	itens.get((Integer) _myToggleButton.getTag()).setCheck(_myToggleButton.isChecked());
		    	
		    	
		    	if(_myToggleButton.isChecked()) // if toggle button has been pressed
				{
						_myToggleButton.setBackgroundColor(getActivity().getResources().getColor(R.color.noticias_dark_20p));
			    	
		    		ImageView image = new ImageView(getActivity());
				}
				else // if toggle button has been unpressed
				{  	
						_myToggleButton.setBackgroundColor(getActivity().getResources().getColor(R.color.noticias_));
				}
		    	
		    	_myToggleButton.setPressed(_myToggleButton.isPressed());
		    }
		  });   
		  
		  return v;
		}
		
		@Override
		public long getItemId(int position){
		  return position;
		}
			
	}
	
}
