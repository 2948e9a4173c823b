package br.com.pelranix.nuvemjornaleiro.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.pelranix.library.android.utils.Zip;
import br.com.pelranix.nuvemjornaleiro.activity.R;
import br.com.pelranix.nuvemjornaleiro.conn.DatabaseManager;
import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;
import br.com.pelranix.nuvemjornaleiro.models.Configuracao;
import br.com.pelranix.nuvemjornaleiro.models.StatusEnum;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.models.Usuario;
import br.com.pelranix.nuvemjornaleiro.transactions.LoginTransaction;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Funções de apoio: rede, sessão offline, pastas dos arquivos baixados e a fila de downloads
 * guardada na tabela conteudo.
 */
public class MyUtil {

	private static final String PASTA_CONTEUDOS = "conteudos";
	private static final String PASTA_TMP = "tmp";
	private static final String PASTA_OLD = "old";

	/* Rede ------------------------------------------------------------------------------------ */

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/* Sessão ---------------------------------------------------------------------------------- */

	/**
	 * A sessão offline vale por "timeoffline" ms a partir de "lastaccess" (elapsedRealtime da
	 * última resposta do servidor), os dois gravados por SocialUtils.saveTimeSession.
	 */
	public static boolean isSessionValid(Context context) {
		long lastaccess = SocialUtils.getLongField(context, MyExtras.LASTACCESS);
		long timeoffline = SocialUtils.getLongField(context, MyExtras.TIMEOFFLINE);
		return SystemClock.elapsedRealtime() - lastaccess < timeoffline;
	}

	public static void sessionOffline(Activity activity) {
		MyDialogs.showMessageDialog(activity, activity.getString(R.string.seminternet),
				activity.getString(R.string.atencao_));
	}

	/**
	 * Como sessionOffline; no tablet a estante é aberta com o progresso na tela, que é fechado antes.
	 */
	public static void sessionOfflineTablet(Activity activity) {
		MyDialogs.hideProgressMessage();
		MyDialogs.showMessageDialog(activity, activity.getString(R.string.seminternet),
				activity.getString(R.string.atencao_));
	}

	/**
	 * Recarrega o usuário gravado quando o usuário compartilhado ainda não tem login (por exemplo,
	 * depois que o processo foi recriado).
	 */
	public static void verifyUser(Activity activity) {
		String login = LoginTransaction.getInstance().getLogin();
		if ((login == null || login.isEmpty()) && SocialUtils.isLoginStored(activity)) {
			Usuario usuario = SocialUtils.getPreferences(activity);
			LoginTransaction.setInstance(usuario);
		}
	}

	/* Arquivos -------------------------------------------------------------------------------- */

	/**
	 * Pasta dos zips baixados (<id>.zip), terminada em "/".
	 */
	public static String getPath(Context context) {
		return pasta(context, PASTA_CONTEUDOS);
	}

	/**
	 * Pasta onde os zips são extraídos; é apagada antes de cada extração.
	 */
	public static String getPathTmp(Context context) {
		return pasta(context, PASTA_TMP);
	}

	/**
	 * Pasta de arquivos antigos, apagada a cada abertura do app.
	 */
	public static String getPathOld(Context context) {
		return pasta(context, PASTA_OLD);
	}

	private static String pasta(Context context, String nome) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, nome);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * Apaga o arquivo ou a pasta com tudo o que houver dentro. Não faz nada se não existir.
	 */
	public static void delete(String path) {
		if (path == null) {
			return;
		}
		apagar(new File(path));
	}

	private static void apagar(File file) {
		if (file.isDirectory()) {
			File[] filhos = file.listFiles();
			if (filhos != null) {
				for (File filho : filhos) {
					apagar(filho);
				}
			}
		}
		file.delete();
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	/**
	 * Extrai o zip na pasta destino (terminada em "/").
	 */
	public static Boolean extract(String zip, String destino) {
		return "sucesso".equals(Zip.extractZip(zip, destino));
	}

	/**
	 * Aceita os arquivos "<id>.zip" da pasta de conteúdos.
	 */
	public static FileFilter retornaFiltroConteudo() {
		return new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().endsWith(".zip");
			}
		};
	}

	/* Base local / fila de downloads ---------------------------------------------------------- */

	/**
	 * Garante que o conteúdo aberto a partir de um zip já baixado tenha registro para o usuário.
	 * Sem registro, grava um como DISPONIVEL com o tamanho do zip.
	 */
	public static void verificaBase(Context context, Thumb thumb) {
		String subscriber = LoginTransaction.getInstance().getSubscriber();
		String idThumb = thumb.getIdThumb().toString();
		DAOConteudo daoConteudo = new DAOConteudo(context);
		if (!daoConteudo.isExisteIdUsuario(subscriber, idThumb)) {
			File zip = new File(getPath(context) + idThumb + ".zip");
			thumb.setIdUsuario(Integer.valueOf(subscriber));
			thumb.setTamanho((int) zip.length());
			daoConteudo.insert(thumb, StatusEnum.DISPONIVEL.getValueInteger());
			thumb.setStatusDownload(StatusEnum.DISPONIVEL.getValueInteger());
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Coloca o conteúdo na fila de downloads do usuário com o status dado: atualiza o registro
	 * existente ou grava um novo.
	 */
	public static void inserirDownloadFila(Thumb thumb, Context context, Integer status) {
		String subscriber = LoginTransaction.getInstance().getSubscriber();
		String idThumb = thumb.getIdThumb().toString();
		DAOConteudo daoConteudo = new DAOConteudo(context);
		if (daoConteudo.isExisteIdUsuario(subscriber, idThumb)) {
			daoConteudo.atualizaStatus(subscriber, idThumb, status);
		} else {
			thumb.setIdUsuario(Integer.valueOf(subscriber));
			daoConteudo.insert(thumb, status);
		}
		thumb.setStatusDownload(status);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Chamado ao fim de um download: grava o tamanho e tira o conteúdo da fila, como DISPONIVEL,
	 * ou DISPONIVEL_OFFLINE se foi marcado para a estante offline.
	 */
	public static void salvarCapa(Integer tamanho, Thumb thumb, Context context) {
		String subscriber = LoginTransaction.getInstance().getSubscriber();
		String idThumb = thumb.getIdThumb().toString();
		DAOConteudo daoConteudo = new DAOConteudo(context);

		Thumb registro = null;
		for (Thumb t : daoConteudo.list(subscriber)) {
			if (thumb.getIdThumb().equals(t.getIdThumb())) {
				registro = t;
				break;
			}
		}

		boolean offline;
		if (registro != null) {
			offline = registro.isEstante() || StatusEnum.DISPONIVEL_OFFLINE.getValueInteger()
					.equals(registro.getStatusDownload());
		} else {
			offline = thumb.isEstante();
		}
		Integer status = offline ? StatusEnum.DISPONIVEL_OFFLINE.getValueInteger()
				: StatusEnum.DISPONIVEL.getValueInteger();

		if (registro != null) {
			ContentValues values = new ContentValues();
			values.put(DAOConteudo.COL.TAMANHO.get(), tamanho);
			values.put(DAOConteudo.COL.STATUSDOWNLOAD.get(), status);
			DatabaseManager.getInstance().openDatabase().update(DAOConteudo.TABLE, values,
					DAOConteudo.COL.IDUSUARIO.get() + " = ? and " + DAOConteudo.COL.IDTHUMB.get() + " = ?",
					new String[] { subscriber, idThumb });
			DatabaseManager.getInstance().closeDatabase();
		} else {
			thumb.setIdUsuario(Integer.valueOf(subscriber));
			thumb.setTamanho(tamanho);
			daoConteudo.insert(thumb, status);
		}
		thumb.setStatusDownload(status);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Conteúdos do usuário gravados no aparelho (nunca null).
	 */
	public static List<Thumb> carregarConteudoEstante(Context context) {
		DAOConteudo daoConteudo = new DAOConteudo(context);
		List<Thumb> lista = daoConteudo.list(LoginTransaction.getInstance().getSubscriber());
		DatabaseManager.getInstance().closeDatabase();
		return lista;
	}

	/**
	 * A estante do usuário do maior status para o menor; sem rede, só os DISPONIVEL_OFFLINE.
	 */
	public static List<Thumb> carregarEstanteOrdernado(Context context) {
		List<Thumb> lista = carregarConteudoEstante(context);
		Collections.sort(lista, new Comparator<Thumb>() {
			@Override
			public int compare(Thumb t1, Thumb t2) {
				return t2.getStatusDownload().compareTo(t1.getStatusDownload());
			}
		});
		if (!isNetworkAvailable(context)) {
			for (Iterator<Thumb> iterator = lista.iterator(); iterator.hasNext();) {
				Thumb thumb = iterator.next();
				if (!StatusEnum.DISPONIVEL_OFFLINE.getValueInteger().equals(thumb.getStatusDownload())) {
					iterator.remove();
				}
			}
		}
		return lista;
	}

	/* Telas ----------------------------------------------------------------------------------- */

	/**
	 * Endereço da imagem a mostrar: a capa; sem ela, a imagem; sem as duas, "".
	 */
	public static String retornaLink(String capa, String imagem) {
		if (capa != null && !capa.trim().isEmpty()) {
			return capa;
		}
		if (imagem != null && !imagem.trim().isEmpty()) {
			return imagem;
		}
		return "";
	}

	/**
	 * Tamanho em bytes por extenso, por exemplo 1572864 com "###.##" dá "1,5 MB".
	 */
	public static String convertPowerOfByte(int bytes, String pattern) {
		DecimalFormat format = new DecimalFormat(pattern);
		double kb = 1024;
		double mb = kb * 1024;
		double gb = mb * 1024;
		if (bytes >= gb) {
			return format.format(bytes / gb) + " GB";
		} else if (bytes >= mb) {
			return format.format(bytes / mb) + " MB";
		} else if (bytes >= kb) {
			return format.format(bytes / kb) + " KB";
		}
		return format.format(bytes) + " B";
	}

	public static ImageLoaderConfiguration initImageConfig(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.build();
		return new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options)
				.build();
	}

	public static void hideKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Ids dos itens marcados (Configuracao.isCheck) separados por vírgula; "" se nenhum.
	 */
	public static String getConfiguracaoAdapter(ListAdapter adapter) {
		StringBuilder ids = new StringBuilder();
		if (adapter == null) {
			return "";
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Configuracao && ((Configuracao) item).isCheck()) {
				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append(((Configuracao) item).getIdConfiguracao());
			}
		}
		return ids.toString();
	}

	/**
	 * Dá à lista (ou grade) a altura de todas as suas linhas, para que ela não role dentro de um
	 * ScrollView.
	 */
	public static void setListViewHeightBasedOnChildren(AbsListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int largura = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		int colunas = 1;
		if (listView instanceof GridView && ((GridView) listView).getNumColumns() > 0) {
			colunas = ((GridView) listView).getNumColumns();
		}

		int altura = 0;
		int alturaLinha = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(largura, View.MeasureSpec.UNSPECIFIED);
			alturaLinha = Math.max(alturaLinha, item.getMeasuredHeight());
			if ((i + 1) % colunas == 0 || i == adapter.getCount() - 1) {
				altura += alturaLinha;
				alturaLinha = 0;
			}
		}
		int linhas = (adapter.getCount() + colunas - 1) / colunas;
		if (listView instanceof ListView && linhas > 1) {
			altura += ((ListView) listView).getDividerHeight() * (linhas - 1);
		}
		if (listView instanceof GridView && linhas > 1) {
			altura += ((GridView) listView).getVerticalSpacing() * (linhas - 1);
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = altura + listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

}
