// Stand-in for the app's backend, which can't be had here: builds the files it serves, all made in
// code from the data set: placeholder PNG images (one solid colour), short WAV tones, the edition
// PDF (written by hand, unencrypted, one page per edition page), the edition zip and HTML pages.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Arquivos {

	private Arquivos() {
	}

	/** "#RRGGBB" as an int; grey when it can't be read. */
	static int cor(String hex) {
		try {
			return Integer.parseInt(hex.replace("#", "").trim(), 16) & 0xFFFFFF;
		} catch (RuntimeException e) {
			return 0x888888;
		}
	}

	/** Mixes a colour with white: 0 keeps it, 1 gives white. */
	static int clarear(int rgb, double f) {
		int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
		r = (int) Math.round(r + (255 - r) * f);
		g = (int) Math.round(g + (255 - g) * f);
		b = (int) Math.round(b + (255 - b) * f);
		return (r << 16) | (g << 8) | b;
	}

	// ---------------------------------------------------------------- PNG

	/** A w x h PNG of one colour (8-bit RGB). */
	static byte[] png(int w, int h, int rgb) {
		byte[] linha = new byte[1 + w * 3];
		for (int x = 0; x < w; x++) {
			linha[1 + x * 3] = (byte) (rgb >> 16);
			linha[2 + x * 3] = (byte) (rgb >> 8);
			linha[3 + x * 3] = (byte) rgb;
		}
		ByteArrayOutputStream cru = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++)
			cru.write(linha, 0, linha.length);
		Deflater def = new Deflater();
		def.setInput(cru.toByteArray());
		def.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!def.finished()) {
			int n = def.deflate(buf);
			z.write(buf, 0, n);
		}
		def.end();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x89);
		escrever(out, "PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1));
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		int32(ihdr, w);
		int32(ihdr, h);
		ihdr.write(8); // bit depth
		ihdr.write(2); // colour type RGB
		ihdr.write(0);
		ihdr.write(0);
		ihdr.write(0);
		bloco(out, "IHDR", ihdr.toByteArray());
		bloco(out, "IDAT", z.toByteArray());
		bloco(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void bloco(ByteArrayOutputStream out, String tipo, byte[] dados) {
		byte[] t = tipo.getBytes(StandardCharsets.ISO_8859_1);
		int32(out, dados.length);
		escrever(out, t);
		escrever(out, dados);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(dados);
		int32(out, (int) crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	private static void escrever(ByteArrayOutputStream out, byte[] b) {
		out.write(b, 0, b.length);
	}

	// ---------------------------------------------------------------- WAV

	/** A sine tone, 8 kHz mono 16-bit PCM, with a short fade in and out. */
	static byte[] wav(double segundos, double frequencia) {
		int taxa = 8000;
		int amostras = (int) (taxa * segundos);
		int fade = taxa / 20;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		escrever(out, "RIFF".getBytes(StandardCharsets.ISO_8859_1));
		int32le(out, 36 + amostras * 2);
		escrever(out, "WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1));
		int32le(out, 16);
		int16le(out, 1); // PCM
		int16le(out, 1); // mono
		int32le(out, taxa);
		int32le(out, taxa * 2);
		int16le(out, 2);
		int16le(out, 16);
		escrever(out, "data".getBytes(StandardCharsets.ISO_8859_1));
		int32le(out, amostras * 2);
		for (int i = 0; i < amostras; i++) {
			double env = Math.min(1.0, Math.min(i, amostras - 1 - i) / (double) fade);
			int v = (int) Math.round(Math.sin(2 * Math.PI * frequencia * i / taxa) * 0.3 * 32767 * env);
			int16le(out, v);
		}
		return out.toByteArray();
	}

	private static void int32le(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >>> 8);
		out.write(v >>> 16);
		out.write(v >>> 24);
	}

	private static void int16le(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >>> 8);
	}

	// ---------------------------------------------------------------- PDF

	static final int PAGINA_L = 420, PAGINA_A = 595;

	/**
	 * A small PDF 1.4 with one A5 page per edition page: a band in the title's colour with the name
	 * and edition, the headline on page 1, a grey block standing for the page's picture, and the page
	 * number. Helvetica with WinAnsiEncoding, no encryption.
	 */
	static byte[] pdf(String nome, String edicao, String manchete, String descricao, int paginas, int rgb) {
		List<byte[]> objetos = new ArrayList<byte[]>();
		int nObjetos = 3 + paginas * 2 + 1;
		int info = nObjetos;
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < paginas; i++)
			kids.append(4 + i * 2).append(" 0 R ");
		objetos.add(latin1("<< /Type /Catalog /Pages 2 0 R >>"));
		objetos.add(latin1("<< /Type /Pages /Kids [ " + kids + "] /Count " + paginas + " >>"));
		objetos.add(latin1("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
		String cor = String.format(java.util.Locale.ROOT, "%.3f %.3f %.3f", ((rgb >> 16) & 0xFF) / 255.0,
				((rgb >> 8) & 0xFF) / 255.0, (rgb & 0xFF) / 255.0);
		for (int i = 1; i <= paginas; i++) {
			StringBuilder c = new StringBuilder();
			c.append("q ").append(cor).append(" rg 0 ").append(PAGINA_A - 80).append(' ').append(PAGINA_L).append(" 80 re f Q\n");
			c.append("BT 1 1 1 rg /F1 22 Tf 24 ").append(PAGINA_A - 45).append(" Td (").append(pdfTexto(nome)).append(") Tj ET\n");
			c.append("BT 1 1 1 rg /F1 11 Tf 24 ").append(PAGINA_A - 66).append(" Td (").append(pdfTexto(edicao)).append(") Tj ET\n");
			int y = PAGINA_A - 120;
			if (i == 1) {
				c.append("BT 0 0 0 rg /F1 16 Tf 24 ").append(y).append(" Td (").append(pdfTexto(manchete)).append(") Tj ET\n");
				y -= 24;
				c.append("BT 0.3 0.3 0.3 rg /F1 9 Tf 24 ").append(y).append(" Td (").append(pdfTexto(descricao)).append(") Tj ET\n");
				y -= 20;
			}
			c.append("q 0.85 0.85 0.85 rg 24 ").append(90).append(' ').append(PAGINA_L - 48).append(' ').append(y - 110)
					.append(" re f Q\n");
			c.append("BT 0 0 0 rg /F1 10 Tf ").append(PAGINA_L / 2 - 40).append(" 40 Td (")
					.append(pdfTexto("Página " + i + " de " + paginas)).append(") Tj ET\n");
			byte[] stream = latin1(c.toString());
			objetos.add(latin1("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGINA_L + " " + PAGINA_A
					+ "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + (i - 1) * 2) + " 0 R >>"));
			ByteArrayOutputStream s = new ByteArrayOutputStream();
			escrever(s, latin1("<< /Length " + stream.length + " >>\nstream\n"));
			escrever(s, stream);
			escrever(s, latin1("\nendstream"));
			objetos.add(s.toByteArray());
		}
		objetos.add(latin1("<< /Title (" + pdfTexto(nome + " - " + edicao) + ") /Producer (backend stand-in) >>"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		escrever(out, latin1("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n"));
		int[] posicoes = new int[objetos.size()];
		for (int i = 0; i < objetos.size(); i++) {
			posicoes[i] = out.size();
			escrever(out, latin1((i + 1) + " 0 obj\n"));
			escrever(out, objetos.get(i));
			escrever(out, latin1("\nendobj\n"));
		}
		int xref = out.size();
		StringBuilder x = new StringBuilder();
		x.append("xref\n0 ").append(objetos.size() + 1).append("\n0000000000 65535 f \n");
		for (int p : posicoes)
			x.append(String.format(java.util.Locale.ROOT, "%010d 00000 n \n", p));
		x.append("trailer\n<< /Size ").append(objetos.size() + 1).append(" /Root 1 0 R /Info ").append(info)
				.append(" 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		escrever(out, latin1(x.toString()));
		return out.toByteArray();
	}

	/** A PDF string body: WinAnsi (Latin-1 here), with \ ( ) escaped and other characters as '?'. */
	private static String pdfTexto(String s) {
		StringBuilder b = new StringBuilder();
		for (char ch : s.toCharArray()) {
			if (ch == '\\' || ch == '(' || ch == ')')
				b.append('\\').append(ch);
			else if (ch < 0x20 || ch > 0xFF)
				b.append('?');
			else
				b.append(ch);
		}
		return b.toString();
	}

	private static byte[] latin1(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	// ---------------------------------------------------------------- edition zip

	static final int THUMB_L = 120, THUMB_A = 85;

	/** Name of the thumbnail of spread i (0-based). */
	static String nomeThumb(int i) {
		return String.format(java.util.Locale.ROOT, "thumb_%03d.png", i + 1);
	}

	/**
	 * meta.plist: an XML plist whose "spreads" array has one dict per two-page spread, each naming its
	 * thumbnail (the only string values holding "thumb_"). No DOCTYPE and no entities, so it reads the
	 * same after StringUtils.unescapeHTML.
	 */
	static String plist(String nome, String edicao, int paginas) {
		StringBuilder b = new StringBuilder();
		b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n");
		b.append("\t<key>titulo</key>\n\t<string>").append(xmlSeguro(nome)).append("</string>\n");
		b.append("\t<key>edicao</key>\n\t<string>").append(xmlSeguro(edicao)).append("</string>\n");
		b.append("\t<key>paginas</key>\n\t<integer>").append(paginas).append("</integer>\n");
		b.append("\t<key>spreads</key>\n\t<array>\n");
		int spreads = (paginas + 1) / 2;
		for (int i = 0; i < spreads; i++) {
			b.append("\t\t<dict>\n");
			b.append("\t\t\t<key>pagina</key>\n\t\t\t<integer>").append(i * 2 + 1).append("</integer>\n");
			b.append("\t\t\t<key>thumb</key>\n\t\t\t<string>").append(nomeThumb(i)).append("</string>\n");
			b.append("\t\t</dict>\n");
		}
		b.append("\t</array>\n</dict>\n</plist>\n");
		return b.toString();
	}

	private static String xmlSeguro(String s) {
		return s.replaceAll("[&<>\"]", " ").replace("thumb_", "thumb ");
	}

	/** The edition zip: final.pdf, meta.plist and thumbs/thumb_NNN.png (one per spread). */
	static byte[] zipEdicao(String nome, String edicao, String manchete, String descricao, int paginas, int rgb) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			entrada(zip, "final.pdf", pdf(nome, edicao, manchete, descricao, paginas, rgb));
			entrada(zip, "meta.plist", plist(nome, edicao, paginas).getBytes(StandardCharsets.UTF_8));
			int spreads = (paginas + 1) / 2;
			for (int i = 0; i < spreads; i++)
				entrada(zip, "thumbs/" + nomeThumb(i), png(THUMB_L, THUMB_A, clarear(rgb, 0.12 * i)));
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void entrada(ZipOutputStream zip, String nome, byte[] dados) throws IOException {
		zip.putNextEntry(new ZipEntry(nome));
		zip.write(dados);
		zip.closeEntry();
	}

	// ---------------------------------------------------------------- HTML

	static String html(String titulo, String subtitulo, String imagem, List<String> paragrafos) {
		StringBuilder b = new StringBuilder();
		b.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">");
		b.append("<title>").append(esc(titulo)).append("</title>");
		b.append("<style>body{font-family:sans-serif;margin:16px;color:rgb(34,34,34)}h1{font-size:1.4em}.sub{color:rgb(119,119,119);font-size:.9em}img{max-width:96vw}</style>");
		b.append("</head><body><h1>").append(esc(titulo)).append("</h1>");
		if (subtitulo != null && !subtitulo.isEmpty())
			b.append("<p class=\"sub\">").append(esc(subtitulo)).append("</p>");
		if (imagem != null && !imagem.isEmpty())
			b.append("<img src=\"").append(esc(imagem)).append("\" alt=\"\">");
		for (String p : paragrafos)
			b.append("<p>").append(esc(p)).append("</p>");
		b.append("</body></html>");
		return b.toString();
	}

	/**
	 * Escapes text for HTML. '%' and '#' become named entities too, because the app shows these
	 * pages with WebView.loadData, where they would be read as URL escapes or a fragment.
	 */
	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("%", "&percnt;").replace("#", "&num;");
	}
}
