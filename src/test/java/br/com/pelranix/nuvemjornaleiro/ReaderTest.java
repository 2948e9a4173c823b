/*
 * Builds small 3-chapter ePub zips in the cache folder and starts PageViewActivity with the extras
 * its host passes, then checks what the reader shows. livro writes container.xml, the chapter
 * XHTML pages (AES-encrypted with CHAVE or left plain), the OPF manifest and spine, and the NCX
 * nav map; abrir wraps the file in an intent with its own extraction folder. The tests drive the
 * reader through the page's JavaScript bridge object, the bar's lists and seek bar, and raw touch
 * events. They read back the pager item, the page counter, the chapter label and the HTML last
 * loaded into the current page's WebView, including the position kept per book across reopening
 * and recreation.
 */
package br.com.pelranix.nuvemjornaleiro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import br.com.pelranix.leitorEpub.MyFragment;
import br.com.pelranix.leitorEpub.MyPageAdapter;
import br.com.pelranix.leitorEpub.PageViewActivity;
import br.com.pelranix.nuvemjornaleiro.activity.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ePub reader (leitorEpub.PageViewActivity), started by its intent contract as the host would
 * start it, on a 3-chapter book made for the run with its pages encrypted as the reader expects.
 */
public class ReaderTest extends AppTestBase {

	/** The page key that EpubData.Pag holds; the book is encrypted with it so DECRYPT can read it. */
	private static final String CHAVE = "KEY_PLACEHOLDER_";

	@Test
	public void abreViraPaginasPulaCapituloEMudaFonteEModo() throws Exception {
		PageViewActivity leitor = abrir(livro("Livro A", true));
		ViewPager pager = (ViewPager) leitor.findViewById(R.id.viewpager);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(pagina(leitor).contains("Texto do capítulo 1"));

		// the page's prev/next zones call the reader through its JavaScript bridge
		js(leitor).proximo();
		// Two proximo calls from item 0 land on item 2, the last of the three chapters.
		js(leitor).proximo();
		assertEquals(2, pager.getCurrentItem());
		// The pager is zero-based while txPag counts from one, so item 2 reads as "3/3".
		assertEquals("3/3", texto(leitor, R.id.txPag));
		assertEquals("Capítulo 3", texto(leitor, R.id.tvcapitulo));
		// anterior goes back one item, to chapter 2, whose HTML is checked next.
		js(leitor).anterior();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(pagina(leitor).contains("Texto do capítulo 2"));

		// Row 0 of the chapter list jumps straight back to the first chapter, taking the pager to
		// item 0.
		escolhe(leitor, R.id.btncapitulo, 0);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("Capítulo 1", texto(leitor, R.id.tvcapitulo));

		escolhe(leitor, R.id.btnfonte, 3); // "22"
		escolhe(leitor, R.id.btncor, 2); // noturno
		// The style checks are made on the page shown after this turn, so that page's HTML must
		// carry both the chosen font size and the night background.
		js(leitor).proximo();
		assertEquals(1, pager.getCurrentItem());
		String pagina = pagina(leitor);
		// The whole page HTML is the failure message, so a failure shows which style was missing.
		assertTrue(pagina, pagina.contains("font-size:22px") && pagina.contains("background-color:#000000"));
		assertTrue(pagina.contains("Texto do capítulo 2"));

		// the system makes the reader again from its saved state (its process ended in the background)
		ActivityController<PageViewActivity> refeito = start(leitor.getIntent(), PageViewActivity.class);
		// recreate rebuilds the activity from its saved instance state, so the counter and chapter
		// label must come back as page 2 of 3 from that state alone.
		refeito.recreate();
		pump(300);
		assertEquals("2/3", texto(refeito.get(), R.id.txPag));
		assertEquals("Capítulo 2", texto(refeito.get(), R.id.tvcapitulo));
	}

	@Test
	public void retomaNaPaginaSalvaEArquivoAusenteMostraErro() throws Exception {
		// A path with no file behind it makes the reader show the resource-loading error dialog;
		// its negative button then closes the reader.
		PageViewActivity semLivro = abrir(new File(RuntimeEnvironment.getApplication().getCacheDir(), "nao-existe.epub"));
		AlertDialog erro = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(semLivro.getString(R.string.erro_carregando_os_recursos), shadowOf(erro).getMessage().toString());
		erro.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pump(100);
		assertTrue(semLivro.isFinishing());

		// Book B is opened and left by back without turning a page, so it has a saved position of
		// its own before book A is turned.
		File b = livro("Livro B", true);
		abrir(b).onBackPressed();
		File a = livro("Livro A", true);
		PageViewActivity leitor = abrir(a);
		js(leitor).proximo();
		js(leitor).proximo();
		// Book A is left with back two pages in; reopening it below must resume there.
		leitor.onBackPressed();

		leitor = abrir(a);
		// Item 2 is the last page reached before back, shown as "3/3" with chapter 3's text.
		assertEquals(2, ((ViewPager) leitor.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals("3/3", texto(leitor, R.id.txPag));
		assertTrue(pagina(leitor).contains("Texto do capítulo 3"));
		// the page turned in book A is not saved for book B
		assertEquals(0, ((ViewPager) abrir(b).findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void livroSemCifraAbreABarraEViraPaginasEPaginaIlegivelFechaOLeitor() throws Exception {
		// The plain book is opened with DECRYPT false here and with DECRYPT true further down, so
		// the same file covers both the readable and the unreadable case.
		File claro = livro("Livro Claro", false);
		PageViewActivity leitor = abrir(claro, false);
		ViewPager pager = (ViewPager) leitor.findViewById(R.id.viewpager);
		// a tap in the middle of the page opens the bar; its seek bar turns the pages
		View pagina = ((MyPageAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.rlFragment);
		// Half the screen width at y 100 puts the tap in the middle of the page, between the prev
		// and next zones, which opens the bar.
		float meio = leitor.getResources().getDisplayMetrics().widthPixels / 2f;
		long t = SystemClock.uptimeMillis();
		pagina.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, meio, 100, 0));
		pagina.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, meio, 100, 0));
		assertEquals(View.VISIBLE, leitor.findViewById(R.id.llBarra).getVisibility());
		SeekBar barra = (SeekBar) leitor.findViewById(R.id.seekBar);
		// The progress is set directly and an ACTION_UP is then sent to the bar; progress 2 is
		// expected to land the pager on item 2, the third page.
		barra.setProgress(2);
		barra.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 0, 0));
		pump(300);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/3", texto(leitor, R.id.txPag));

		// the same pages read as encrypted can't be decrypted: the reader says so and closes
		PageViewActivity ilegivel = abrir(claro, true);
		// Plain bytes run through decryption can't be read, so the reader shows the
		// unavailable-content toast and finishes instead of showing a page.
		assertEquals(ilegivel.getString(R.string.o_conte_do_encontra_se_indispon_vel_no_momento_), ShadowToast.getTextOfLatestToast());
		assertTrue(ilegivel.isFinishing());
	}

	private PageViewActivity abrir(File epub) throws Exception {
		return abrir(epub, true);
	}

	/** Starts the reader as its host does: extraction folder ending in "/", the file, DECRYPT. */
	private PageViewActivity abrir(File epub, boolean decrypt) throws Exception {
		// Each epub gets its own extraction folder named after the file, so different books don't
		// share extracted pages.
		File pasta = new File(RuntimeEnvironment.getApplication().getCacheDir(), "leitura-" + epub.getName());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageViewActivity.class)
				.putExtra("temppath", pasta.getAbsolutePath() + "/")
				.putExtra(PageViewActivity.FILE_PATH, epub.getAbsolutePath())
				.putExtra(PageViewActivity.DECRYPT, decrypt);
		PageViewActivity leitor = launch(intent, PageViewActivity.class);
		pump(300);
		return leitor;
	}

	/** Opens a bar list (chapters, font or mode) and picks a row. */
	private void escolhe(PageViewActivity leitor, int botao, int linha) throws Exception {
		leitor.findViewById(botao).performClick();
		ListView lista = (ListView) leitor.findViewById(R.id.listconfig);
		// getView builds the row for the click because the list's rows may not be laid out yet;
		// position and id are both the row index.
		lista.performItemClick(lista.getAdapter().getView(linha, null, lista), linha, linha);
		pump(300);
	}

	private WebView paginaAtual(PageViewActivity leitor) {
		ViewPager pager = (ViewPager) leitor.findViewById(R.id.viewpager);
		// The fragment at the pager's current item owns the WebView that shows the page, so this
		// follows the pager rather than a fixed page.
		return (WebView) ((MyPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()
				.findViewById(R.id.leitor_web_view);
	}

	private String pagina(PageViewActivity leitor) {
		// The HTML string last passed to loadDataWithBaseURL is how the page text and its styles
		// are checked.
		return shadowOf(paginaAtual(leitor)).getLastLoadDataWithBaseURL().data;
	}

	private MyFragment.JSInterface js(PageViewActivity leitor) throws Exception {
		// Pumps first so a page turn just made has settled before the current page's bridge is
		// taken.
		pump(300);
		// The bridge is the object registered on the WebView under the name Android; calling it
		// does what the page's script calls would do.
		return (MyFragment.JSInterface) shadowOf(paginaAtual(leitor)).getJavascriptInterface("Android");
	}

	private static String texto(PageViewActivity leitor, int id) {
		return ((TextView) leitor.findViewById(id)).getText().toString();
	}

	/** A 3-chapter ePub (container, OPF, NCX), its pages AES/CBC encrypted with a zero IV, or plain. */
	private static File livro(String titulo, boolean cifrado) throws Exception {
		// The file name is the title with spaces turned to underscores, so building the same title
		// again overwrites the earlier file.
		File epub = new File(RuntimeEnvironment.getApplication().getCacheDir(), titulo.replace(' ', '_') + ".epub");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
			// The container's rootfile points at OEBPS/content.opf, which is where the OPF is
			// written below.
			entrada(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
					+ "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
					+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
					+ "</rootfiles></container>");
			// The three builders collect the manifest items, spine order and NCX nav points in one
			// loop and are spliced into the OPF and NCX after the pages.
			StringBuilder itens = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
			for (int i = 1; i <= 3; i++) {
				itens.append("<item id=\"c").append(i).append("\" href=\"cap").append(i)
						.append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
				spine.append("<itemref idref=\"c").append(i).append("\"/>");
				nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>Capítulo ")
						.append(i).append("</text></navLabel><content src=\"cap").append(i).append(".xhtml\"/></navPoint>");
				// A fresh cipher per page, so each doFinal starts over with the same key and IV;
				// PKCS5 padding rounds each page up to whole 16-byte blocks.
				Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
				aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CHAVE.getBytes(StandardCharsets.UTF_8), "AES"),
						new IvParameterSpec(new byte[16]));
				zip.putNextEntry(new ZipEntry("OEBPS/cap" + i + ".xhtml"));
				byte[] pagina = ("<html><head><title>" + i + "</title></head><body><h1>Capítulo " + i
						+ "</h1><p>Texto do capítulo " + i + ".</p></body></html>").getBytes(StandardCharsets.UTF_8);
				// With cifrado false the same HTML bytes are stored as they are, giving the plain
				// book.
				zip.write(cifrado ? aes.doFinal(pagina) : pagina);
			}
			// The spine lists c1, c2, c3 in that order, giving the page order; the NCX labels
			// "Capítulo 1" to "Capítulo 3" are the chapter names the tests expect in tvcapitulo.
			entrada(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
					+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + titulo + "</dc:title></metadata>"
					+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + itens
					+ "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
			entrada(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
					+ "<navMap>" + nav + "</navMap></ncx>");
		}
		// The try-with-resources has closed the zip, writing its central directory, before the
		// file is returned.
		return epub;
	}

	private static void entrada(ZipOutputStream zip, String nome, String conteudo) throws Exception {
		// putNextEntry closes any entry still open, so entries are written one after another
		// without closeEntry.
		zip.putNextEntry(new ZipEntry(nome));
		zip.write(conteudo.getBytes(StandardCharsets.UTF_8));
	}
}
