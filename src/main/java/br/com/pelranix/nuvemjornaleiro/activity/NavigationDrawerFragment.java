package br.com.pelranix.nuvemjornaleiro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.pelranix.nuvemjornaleiro.adapter.tablet.AdapterNaviDrawer;
import br.com.pelranix.nuvemjornaleiro.models.Categoria;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu lateral das duas telas base (BaseActivity e TabletBaseActivity). Lista as 6 opções do menu
 * e avisa a activity pela posição escolhida: 0 Início, 1 Como funciona, 2 Fale conosco, 3 Minha
 * conta, 4 Termos de uso, 5 Sair.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Implementada pela activity que hospeda o menu.
	 */
	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// O botão de navegação da toolbar chega como android.R.id.home em onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		// O adapter recebe a activity: o painel "Minha conta" do tablet usa o contexto como
		// TabletBaseActivity.
		mDrawerListView.setAdapter(new AdapterNaviDrawer(getActivity(), itensMenu()));
		return mDrawerListView;
	}

	private List<Categoria> itensMenu() {
		List<Categoria> itens = new ArrayList<Categoria>();
		itens.add(new Categoria(android.R.drawable.ic_menu_gallery, getString(R.string.lab_menu_lateral_inicio)));
		itens.add(new Categoria(android.R.drawable.ic_menu_help, getString(R.string.lab_menu_lateral_como_funciona)));
		itens.add(new Categoria(android.R.drawable.ic_dialog_email, getString(R.string.lab_menu_lateral_fale_conosco)));
		itens.add(new Categoria(android.R.drawable.ic_menu_myplaces, getString(R.string.minhaconta)));
		itens.add(new Categoria(android.R.drawable.ic_menu_agenda, getString(R.string.lab_menu_lateral_termos_de_uso)));
		itens.add(new Categoria(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.logout)));
		return itens;
	}

	/**
	 * Liga o menu ao DrawerLayout da activity.
	 *
	 * @param fragmentId   id da view deste fragment no layout da activity
	 * @param drawerLayout DrawerLayout que contém o menu
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// Abrir ou fechar o menu muda os itens da action bar (onCreateOptionsMenu das activities
		// consulta isDrawerOpen).
		mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				if (isAdded()) {
					getActivity().supportInvalidateOptionsMenu();
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				if (isAdded()) {
					getActivity().supportInvalidateOptionsMenu();
				}
			}
		});
	}

	private void selectItem(int position) {
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		fechaDrawer();
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void fechaDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	/**
	 * Libera o menu: abre pelo gesto e pelo botão da toolbar. As linhas são refeitas, para o
	 * painel "Minha conta" do tablet mostrar o usuário que acabou de entrar.
	 */
	public void ativarDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
		if (mDrawerListView != null) {
			mDrawerListView.setAdapter(new AdapterNaviDrawer(getActivity(), itensMenu()));
		}
	}

	/**
	 * Trava o menu fechado (splash e login do tablet). Sem usuário ainda, as linhas saem: o painel
	 * "Minha conta" do tablet só se monta com quem entrou.
	 */
	public void desativarDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		if (mDrawerListView != null) {
			mDrawerListView.setAdapter(null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Botão de navegação da toolbar: abre ou fecha o menu, se não estiver travado.
		if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
			if (isDrawerOpen()) {
				fechaDrawer();
			} else if (mDrawerLayout.getDrawerLockMode(mFragmentContainerView) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
				mDrawerLayout.openDrawer(mFragmentContainerView);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
