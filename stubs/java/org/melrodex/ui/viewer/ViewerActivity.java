/*
 * Stand-in for org.melrodex.ui.viewer.ViewerActivity, the PDF viewer of the engine (org.melrodex /
 * org.emdev), because that engine can't be had here. A renderer is not rebuilt: this plain viewer
 * opens the file it is given (extra "fileName", else the intent's data), finds its pages (with
 * android.graphics.pdf.PdfRenderer where the platform has it, else by counting the "/Type /Page"
 * objects of the file) and shows which page is current. It hosts the GalleryView installed with
 * setGalleryView: createGallery into its main frame; a tap calls showGallery(documentModel), a
 * horizontal swipe turns the page and calls hideGallery; ViewerActivityController.jumpToPage moves
 * the current page. Extra "isJornal" goes to ScreenController.setIsJornal. The "password" extra is
 * not read: no decryption is done, and "nidReference" has no use here.
 * The class name must stay org.melrodex.ui.viewer.ViewerActivity: the app compares it as a string.
 * Its view is built in code (no resources).
 * Manifest: <activity android:name="org.melrodex.ui.viewer.ViewerActivity" android:exported="false" />
 */
package org.melrodex.ui.viewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.melrodex.core.Page;
import org.melrodex.core.ScreenController;
import org.melrodex.core.models.DocumentModel;
import org.melrodex.ui.viewer.viewers.GLView;

public class ViewerActivity extends Activity {

	private static final String ESTADO_PAGINA = "pagina_atual";

	private static final Pattern PAGINA = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	private static final Pattern MEDIABOX = Pattern.compile(
			"/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

	private static GalleryView galleryView;

	private ViewerActivityController controller;

	private DocumentModel documentModel;

	private GLView pageView;

	private TextView tvPagina;

	private float xInicio;

	public static void setGalleryView(final GalleryView galleryView) {
		ViewerActivity.galleryView = galleryView;
	}

	public ViewerActivityController getController() {
		return controller;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		String caminho = intent.getStringExtra("fileName");
		if (caminho == null && intent.getData() != null) {
			caminho = intent.getData().getPath();
		}
		ScreenController.setIsJornal(intent.getBooleanExtra("isJornal", false));

		documentModel = new DocumentModel(caminho != null ? abrir(new File(caminho)) : new Page[0]);
		if (savedInstanceState != null) {
			documentModel.setCurrentPageIndex(savedInstanceState.getInt(ESTADO_PAGINA, 0));
		}

		final FrameLayout main = new FrameLayout(this);
		main.setBackgroundColor(Color.WHITE);

		pageView = new GLView(this);
		main.addView(pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		tvPagina = new TextView(this);
		tvPagina.setTextColor(Color.BLACK);
		tvPagina.setTextSize(20);
		main.addView(tvPagina, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		pageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					xInicio = event.getX();
					return true;
				case MotionEvent.ACTION_UP:
					final float dx = event.getX() - xInicio;
					// A move of a sixth of the width turns the page; less is a tap.
					if (Math.abs(dx) > v.getWidth() / 6f) {
						irParaPagina(documentModel.getCurrentViewPageIndex() + (dx < 0 ? 1 : -1));
						if (galleryView != null) {
							galleryView.hideGallery();
						}
					} else if (galleryView != null) {
						galleryView.showGallery(documentModel);
					}
					return true;
				}
				return true;
			}
		});

		setContentView(main);

		controller = new ViewerActivityController(this);
		if (galleryView != null) {
			galleryView.createGallery(this, getLayoutInflater(), savedInstanceState, main);
		}
		mostrarPagina();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ESTADO_PAGINA, documentModel.getCurrentViewPageIndex());
	}

	GLView getPageView() {
		return pageView;
	}

	/** Makes page viewIndex (0-based) current, kept within the document. */
	void irParaPagina(final int viewIndex) {
		documentModel.setCurrentPageIndex(viewIndex);
		mostrarPagina();
	}

	private void mostrarPagina() {
		if (documentModel.getPageCount() == 0) {
			tvPagina.setText("Não foi possível abrir o documento");
		} else {
			tvPagina.setText("Página " + (documentModel.getCurrentViewPageIndex() + 1) + " de "
					+ documentModel.getPageCount());
		}
	}

	/** The pages of the PDF file; none when it can't be read. */
	private static Page[] abrir(final File arquivo) {
		if (!arquivo.isFile()) {
			return new Page[0];
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final Page[] paginas = abrirComPdfRenderer(arquivo);
			if (paginas != null) {
				return paginas;
			}
		}
		return abrirContandoPaginas(arquivo);
	}

	/** Null when the platform renderer is missing, fails, or finds no page. */
	private static Page[] abrirComPdfRenderer(final File arquivo) {
		ParcelFileDescriptor pfd = null;
		PdfRenderer renderer = null;
		try {
			pfd = ParcelFileDescriptor.open(arquivo, ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(pfd);
			final int total = renderer.getPageCount();
			if (total <= 0) {
				return null;
			}
			final Page[] paginas = new Page[total];
			for (int i = 0; i < total; i++) {
				final PdfRenderer.Page p = renderer.openPage(i);
				paginas[i] = new Page(i, p.getWidth(), p.getHeight());
				p.close();
			}
			return paginas;
		} catch (final Throwable e) {
			return null;
		} finally {
			try {
				if (renderer != null) {
					renderer.close();
				}
				if (pfd != null) {
					pfd.close();
				}
			} catch (final Throwable e) {
				// nada a fazer
			}
		}
	}

	/**
	 * Counts the page objects ("/Type /Page", not "/Pages") by reading the file in chunks; each
	 * page gets the size of the first /MediaBox found (US Letter if none).
	 */
	private static Page[] abrirContandoPaginas(final File arquivo) {
		int total = 0;
		float largura = 612, altura = 792;
		boolean temMediaBox = false;

		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(arquivo), "ISO-8859-1");
			final char[] buffer = new char[64 * 1024];
			final StringBuilder janela = new StringBuilder();
			long inicioJanela = 0; // file position of janela's first char
			long contadoAte = 0; // end (file position) of the last page object counted
			int lidos;
			boolean fim = false;
			while (!fim) {
				lidos = reader.read(buffer);
				fim = lidos < 0;
				if (!fim) {
					janela.append(buffer, 0, lidos);
				}
				final Matcher m = PAGINA.matcher(janela);
				while (m.find()) {
					// A match at the very end may still be "/Pages": it is taken with the next chunk.
					if (!fim && m.end() >= janela.length()) {
						break;
					}
					if (inicioJanela + m.start() >= contadoAte) {
						total++;
						contadoAte = inicioJanela + m.end();
					}
				}
				if (!temMediaBox) {
					final Matcher mb = MEDIABOX.matcher(janela);
					if (mb.find()) {
						temMediaBox = true;
						try {
							largura = Float.parseFloat(mb.group(3)) - Float.parseFloat(mb.group(1));
							altura = Float.parseFloat(mb.group(4)) - Float.parseFloat(mb.group(2));
						} catch (final NumberFormatException e) {
							// a malformed /MediaBox: the default size stays
						}
					}
				}
				// Keeps a tail so that a match split between two chunks is found whole.
				final int manter = Math.min(janela.length(), 256);
				inicioJanela += janela.length() - manter;
				janela.delete(0, janela.length() - manter);
			}
		} catch (final IOException e) {
			return new Page[0];
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (final IOException e) {
					// nada a fazer
				}
			}
		}

		final Page[] paginas = new Page[total];
		for (int i = 0; i < total; i++) {
			paginas[i] = new Page(i, largura, altura);
		}
		return paginas;
	}
}
