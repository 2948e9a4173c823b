/*
 * Feeds a RecyclerView with a magazine list. Row 0 is a header with title and category spinners
 * and a search field. Every other row shows one magazine with its cover, title, edition,
 * download-status icons and a popup menu. getItemViewType splits the two kinds by position,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. Download statuses
 * come from DAOConteudo for the logged-in subscriber; they are reloaded into itensBanco and
 * matched to rows by content id. The popup menu puts the chosen row's Thumb in a shared field,
 * which the share dialog's listeners read later.
 */
package br.com.pelranix.nuvemjornaleiro.adapter.novo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.widget.PopupMenuCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.pelranix.nuvemjornaleiro.activity.AplicacaoNuvem;
import br.com.pelranix.nuvemjornaleiro.activity.BaseActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.adapter.spinner.SpinnerAdapterCategoriasRevista;
import br.com.pelranix.nuvemjornaleiro.adapter.spinner.SpinnerAdapterTitulos;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.models.Categoria;
import br.com.pelranix.nuvemjornaleiro.models.Revista;
import br.com.pelranix.nuvemjornaleiro.models.StatusEnum;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;
import br.com.pelranix.nuvemjornaleiro.utils.ConteudoHelper;
import br.com.pelranix.nuvemjornaleiro.utils.DownloadHelper;
import br.com.pelranix.nuvemjornaleiro.utils.MyExtras;
import br.com.pelranix.nuvemjornaleiro.utils.MyUtil;
import br.com.pelranix.nuvemjornaleiro.utils.SocialUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

@SuppressWarnings("deprecation")
public class AdapterListaConteudoRevistas extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Views of one magazine row, looked up once when the row view is created; the cover card is
	 * tinted with the magazine color.
	 */
	public static class HolderListaConteudo extends RecyclerView.ViewHolder {
		protected LinearLayout layout;
		protected ImageView thumb;
		protected TextView titulo, categoria, tamanho, apagar, edicao;
		protected Button menu;
		protected CardView card;
		protected ImageView status, offline;

		public HolderListaConteudo(View view) {
			super(view);

			layout = (LinearLayout) view.findViewById(R.id.lay_item_lista_conteudo);
			thumb = (ImageView) view.findViewById(R.id.iv_thumb_item_lista_conteudo);
			titulo = (TextView) view.findViewById(R.id.tv_titulo_item_lista_conteudo);
			edicao = (TextView) view.findViewById(R.id.tv_descricao_item_lista_conteudo);
			card = (CardView) view.findViewById(R.id.card_thumb_item_lista_conteudo);
			card.setCardBackgroundColor(view.getResources().getColor(R.color.revistas_));
			menu = (Button) view.findViewById(R.id.btn_menu_item_lista_conteudo);
			status = (ImageView) view.findViewById(R.id.icon_status);
			offline = (ImageView) view.findViewById(R.id.icon_offline);
		}

	}

	/**
	 * Views of the header row; both spinners and the search icon get the magazine color as
	 * background.
	 */
	public static class HolderMenuConteudo extends RecyclerView.ViewHolder {
		protected LinearLayout layout;
		protected Spinner titulos, categorias;
		protected ImageView pesquisa;
		protected EditText busca;

		public HolderMenuConteudo(View view) {
			super(view);
			layout = (LinearLayout) view.findViewById(R.id.lay_menu_conteudo_conteiner_sup);
			titulos = (Spinner) view.findViewById(R.id.spinner_todas_fragment_novo_lista_revistas);
			categorias = (Spinner) view.findViewById(R.id.spinner_categorias_fragment_novo_lista_revistas);
			pesquisa = (ImageView) view.findViewById(R.id.btn_pesquisa_fragment_novo_lista_revistas);
			busca = (EditText) view.findViewById(R.id.edt_pesquisa_fragment_novo_lista_revistas);

			titulos.setBackgroundColor(view.getResources().getColor(R.color.revistas_));
			categorias.setBackgroundColor(view.getResources().getColor(R.color.revistas_));
			pesquisa.setBackgroundColor(view.getResources().getColor(R.color.revistas_));
		}
	}

	/**
	 * The caller's list itself, not a copy, so the header entry the constructor inserts at index 0
	 * is also seen by the caller.
	 */
	private List<Revista> itens;
	private Activity context;
	private LinearLayout layEmail;
	private LinearLayout layFacebook;
	private Tracker mTracker;
	/**
	 * Set on each popup menu click and read later by the share dialog's email and Facebook
	 * listeners, so sharing uses the Thumb of the last clicked row.
	 */
	private Thumb thumb;
	/**
	 * Stored download statuses, replaced on every getItemCount and setItensBanco call and read
	 * only while binding magazine rows.
	 */
	private List<Thumb> itensBanco;
	private DAOConteudo daoConteudo;

	/**
	 * Built on the first header bind and reused afterwards, so the spinners keep the same adapter
	 * instances across rebinds.
	 */
	private SpinnerAdapterCategoriasRevista adapterSpinnerCategorias;
	private SpinnerAdapterTitulos adapterSpinnerTitulos;

	public AdapterListaConteudoRevistas(Activity context, List<Revista> itens) {
		this.itens = itens;
		// Position 0 is reserved for the menu/search header row
		if (itens != null && itens.get(0).getIdRevista() != null) {
			// The header entry is inserted only when the first element's getIdRevista() is
			// non-null.
			this.itens.add(0, new Revista(0, context.getString(R.string.titulos), null, null, null, context.getString(R.string.titulos)));
		}
		this.context = context;
		daoConteudo = new DAOConteudo(context);
	}

	@Override
	public int getItemCount() {
		// Besides returning the size, this reloads the stored statuses, and binding reads them.
		// Once the header is inserted, 10 magazines give a count of 11.
		itensBanco = daoConteudo.list(LoginTransaction.getInstance().getSubscriber());
		return itens.size();
	}

	@TargetApi(16)
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Position 0 goes to the header branch at the end; every other position is a magazine row.
		if (getItemViewType(position) != 0) {
			final HolderListaConteudo holderConteudo = (HolderListaConteudo) viewHolder;

			final Revista conteudo = itens.get(position);

			try {
				// itensBanco is reloaded on every getItemCount call, which RecyclerView makes
				// before binding, so this loop sees the latest stored statuses. The first Thumb
				// with the same content id wins; without one the status is cleared.
				conteudo.setStatusDownload(null);
				for (Thumb thumb : itensBanco) {
					if (conteudo.getContent_id().equals(thumb.getIdThumb())) {
						conteudo.setStatusDownload(thumb.getStatusDownload());
						break;
					}
				}

				// NORMAL hides both icons. DISPONIVEL_OFFLINE shows only the offline badge. Any
				// other value shows only the icon chosen by AplicacaoNuvem.imageByStatus. Each
				// case sets both views because holders are recycled and may still show a previous
				// row's icons.
				if (conteudo.getStatusDownload() != null) {
					if (conteudo.getStatusDownload() == StatusEnum.NORMAL.getValueInteger()) {
						holderConteudo.status.setVisibility(View.GONE);
						holderConteudo.offline.setVisibility(View.GONE);
					} else if (conteudo.getStatusDownload() == StatusEnum.DISPONIVEL_OFFLINE.getValueInteger()) {
						holderConteudo.status.setVisibility(View.GONE);
						holderConteudo.offline.setVisibility(View.VISIBLE);
						holderConteudo.offline.setImageResource(R.drawable.available_offline);
					} else {
						holderConteudo.offline.setVisibility(View.GONE);
						holderConteudo.status.setVisibility(View.VISIBLE);
						holderConteudo.status.setImageResource(AplicacaoNuvem.imageByStatus(conteudo.getStatusDownload()));
					}
				} else {
					holderConteudo.status.setVisibility(View.GONE);
					holderConteudo.offline.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// An exception in the status lookup is only logged; binding then goes on to title,
				// cover and menu.
				Log.e("ERROR", "Exception: " + e.getMessage());
			}

			holderConteudo.titulo.setText(conteudo.getNome());
			holderConteudo.edicao.setText(conteudo.getEdicao());

			// Obter capa
			if (conteudo.getCaminhoImagem() != null && !conteudo.getCaminhoImagem().trim().isEmpty() && URLUtil.isValidUrl(conteudo.getCaminhoImagem())) {
				// The cover falls back from getCaminhoImagem to getCaminhoCapa to the bundled
				// transparent thumb. A path is used only if it is non-null, non-blank and accepted
				// by URLUtil.isValidUrl. The same drawable serves as placeholder and error image.
				Picasso.with(context).load(conteudo.getCaminhoImagem()).placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).into(holderConteudo.thumb);
			}

			else {
				if (conteudo.getCaminhoCapa() != null && !conteudo.getCaminhoCapa().trim().isEmpty() && URLUtil.isValidUrl(conteudo.getCaminhoCapa())) {
					Picasso.with(context).load(conteudo.getCaminhoCapa()).placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).into(holderConteudo.thumb);
				} else {
					Picasso.with(context).load(R.drawable.thumb_nuvem_transparente).placeholder(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).error(context.getResources().getDrawable(R.drawable.thumb_nuvem_transparente)).into(holderConteudo.thumb);
				}
			}

			// A new PopupMenu is built on every bind, so its listener captures this row's
			// conteudo; the delete and offline entries are removed from the inflated menu.
			final PopupMenu popMenu = new PopupMenu(context, holderConteudo.menu);
			popMenu.inflate(R.menu.menu_conteudo);

			popMenu.getMenu().removeItem(R.id.menu_conteudo_excluir);
			popMenu.getMenu().removeItem(R.id.menu_conteudo_offline);

			// Lets a press-and-drag on the button open the menu, in addition to the plain click
			// below.
			holderConteudo.menu.setOnTouchListener(PopupMenuCompat.getDragToOpenListener(popMenu));

			holderConteudo.menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popMenu.show();
				}
			});

			// Tapping the cover does the same as the other-editions menu entry.
			holderConteudo.thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConteudoHelper.outrasEdicoesRevista(conteudo, context);
				}
			});

			popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {

					int id = item.getItemId();

					// The Thumb is rebuilt from the row's magazine on each click and kept in the
					// shared field, where the share listeners find it after the dialog opens.
					thumb = DownloadHelper.conteudo(conteudo);

					if (id == R.id.menu_conteudo_detalhes_edicao) {
						// Details are handed over by caching the Thumb as JSON and its name under
						// fixed keys before switching fragments. The cast requires the adapter's
						// Activity to be a BaseActivity.
						Gson gson = new Gson();
						SocialUtils.saveListField(context, SocialUtils.DETALHES_CACHE, gson.toJson(thumb));
						SocialUtils.saveListField(context, "title_detalhe_conteudo", thumb.getNome());
						((BaseActivity) context).changeFragment(BaseActivity.FRAGMENTS.FRAGMENTO_DETALHES_NOVO, false, thumb.getNome());
						return true;
					} else if (id == R.id.menu_conteudo_compartilhar) {
						final Dialog dialog = new Dialog(context);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.tab_social);
						dialog.getWindow().setBackgroundDrawableResource(com.jornaleiro.leitor.R.drawable.shapedetalhes);
						dialog.setCanceledOnTouchOutside(true);
						// Wires the dialog's email and Facebook rows before it is shown.
						inicializarComponents(dialog, context);
						dialog.show();
						return true;
					} else if (id == R.id.menu_conteudo_ler) {
						// Reading goes through DownloadHelper's download queue with this row's
						// Thumb.
						new DownloadHelper().downloadQueue(context, thumb);
						return true;
					} else if (id == R.id.menu_conteudo_outras_edicoes) {
						ConteudoHelper.outrasEdicoesRevista(conteudo, context);
						return true;
					} else {
						// Ids this menu does not handle return false, leaving them to default
						// handling.
						return false;
					}

				}
			});
		}
		// MENU CONTEUDO
		else {
			final HolderMenuConteudo holder = (HolderMenuConteudo) viewHolder;

			if (adapterSpinnerTitulos == null) {
				// The titles adapter gets the full list, header entry included.
				adapterSpinnerTitulos = new SpinnerAdapterTitulos(context, itens);
			}
			holder.titulos.setAdapter(adapterSpinnerTitulos);

			if (adapterSpinnerCategorias == null) {
				List<Categoria> list = MyExtras.initListsCategoriasRevistas(context);
				// A placeholder category named by the categorias string is put at index 0 before
				// the adapter is built.
				list.add(0, new Categoria(0, context.getString(R.string.categorias)));
				adapterSpinnerCategorias = new SpinnerAdapterCategoriasRevista(context, list, context.getString(R.string.categorias));
			}
			holder.categorias.setAdapter(adapterSpinnerCategorias);

			// The selection is set without animation, and the listener is attached only in a
			// posted Runnable that runs after this bind returns. The drop-down width is copied
			// from the header layout at that point. This happens only on API 16 or later, where
			// setDropDownWidth exists.
			holder.titulos.setSelection(Integer.MIN_VALUE, false);
			holder.titulos.post(new Runnable() {
				@Override
				public void run() {
					holder.titulos.setOnItemSelectedListener(ConteudoHelper.itemSelectedTitulosR);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						holder.titulos.setDropDownWidth(holder.layout.getWidth());
				}
			});

			// Same pattern as the titles spinner, with the categories listener.
			holder.categorias.setSelection(Integer.MIN_VALUE, false);
			holder.categorias.post(new Runnable() {
				@Override
				public void run() {
					holder.categorias.setOnItemSelectedListener(ConteudoHelper.itemSelectedCategorias);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						holder.categorias.setDropDownWidth(holder.layout.getWidth());
				}
			});

			holder.pesquisa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The search icon only hides the keyboard; the search itself runs from the
					// keyboard's search action.
					MyUtil.hideKeyboard(context, holder.busca);
				}
			});

			holder.busca.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean arg) {
					// Only on losing focus are the soft keyboard and the search field
					// hidden.
					if (!arg) {
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(holder.busca.getWindowToken(), 0);
						holder.busca.setVisibility(View.GONE);
					}
				}
			});

			holder.busca.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {

					// The search action sends the typed text with the "R" type and its key and
					// returns true to consume the event. Other actions return false so the field
					// handles them normally.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						ConteudoHelper.buscar(context, v.getText().toString(), "R", "titulos_acao_busca_r");
						return true;
					}
					return false;
				}

			});

		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

		// viewType 0 is what getItemViewType returns for position 0, so that position gets the
		// header layout.
		if (viewType == 0) {
			View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_conteudo, viewGroup, false);

			return new HolderMenuConteudo(itemView);

		} else {

			View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_lista_revista, viewGroup, false);

			return new HolderListaConteudo(itemView);
		}

	}

	/**
	 * Both listeners read the thumb field at click time, not when the dialog is built. Each one
	 * shares, reports a screen view to Google Analytics, then dismisses the dialog.
	 */
	private void inicializarComponents(final Dialog d, final Context context) {
		layEmail = (LinearLayout) d.findViewById(R.id.tabsociallinearEmail);
		layFacebook = (LinearLayout) d.findViewById(R.id.tabsociallinearFacebook);

		layEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SocialUtils.emailShare(context, thumb);

				// Google Analytics
				AplicacaoNuvem application = (AplicacaoNuvem) context.getApplicationContext();
				mTracker = application.getDefaultTracker();
				// The screen name joins the details string, the Thumb's name and edition, and the
				// email channel string, separated by spaces.
				mTracker.setScreenName(context.getString(R.string.act_detalhes) + " " + thumb.getNome() + " " + thumb.getEdicao() + " " + context.getString(R.string.act_compartilhar_email));
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());

				d.dismiss();

			}
		});

		layFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SocialUtils.facebookShare(context, thumb);

				// Google Analytics
				AplicacaoNuvem application = (AplicacaoNuvem) context.getApplicationContext();
				mTracker = application.getDefaultTracker();
				// Same screen-name format as the email listener, ending with the Facebook channel
				// string.
				mTracker.setScreenName(context.getString(R.string.act_detalhes) + " " + thumb.getNome() + " " + thumb.getEdicao() + " " + context.getString(R.string.act_compartilhar_facebook));
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());

				d.dismiss();

			}
		});

	}

	/**
	 * Reloads the stored statuses and refreshes only the row whose content id matches value. The
	 * DAO is created here if missing.
	 */
	public void setItensBanco(Context context, String value) {
		if (daoConteudo == null) {
			daoConteudo = new DAOConteudo(context);
		}
		itensBanco = daoConteudo.list(LoginTransaction.getInstance().getSubscriber());
		for (int i = 0; i < itens.size(); i++) {
			// Index 0 is the header row and is never compared.
			if (i > 0) {
				// Match is case-insensitive on the content id's string form, and only the first
				// match is refreshed. For value "123", the row with content id 123 gets
				// notifyItemChanged and is rebound with the new statuses.
				if (itens.get(i).getContent_id().toString().equalsIgnoreCase(value)) {
					this.notifyItemChanged(i);
					break;
				}
			}

		}
	}

	@Override
	public int getItemViewType(int position) {

		// Position 0 is type 0 (header) and any other position is type 1 (magazine row).
		return position == 0 ? 0 : 1;
	}
}
