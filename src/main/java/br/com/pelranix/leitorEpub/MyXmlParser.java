package br.com.pelranix.leitorEpub;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Forward-only reader for the ePub's XML files (container.xml, the OPF and the NCX). Namespaces are
 * not processed, so a tag is found by its raw name, prefix included ("dc:title"). A file that cannot
 * be opened reads as an empty document: golToTag answers false and readText throws.
 */
public class MyXmlParser {

	private InputStream entrada;

	private XmlPullParser parser;

	public MyXmlParser(String filePath) {
		try {
			entrada = new FileInputStream(filePath);
			parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(entrada, null);
		} catch (Exception e) {
			close();
			parser = null;
		}
	}

	/**
	 * Moves forward to the next start tag with this name; false at the end of the document, where
	 * every later call also answers false.
	 */
	public boolean golToTag(String name) {
		if (parser == null) {
			return false;
		}
		try {
			int evento = parser.next();
			while (evento != XmlPullParser.END_DOCUMENT) {
				if (evento == XmlPullParser.START_TAG && name.equals(parser.getName())) {
					return true;
				}
				evento = parser.next();
			}
		} catch (Exception e) {
			throw new IllegalStateException("Erro lendo o XML", e);
		}
		return false;
	}

	/**
	 * Attribute of the tag found by the last golToTag; "" when the tag has no such attribute or no
	 * tag was found.
	 */
	public String readField(String attr) {
		String valor = null;
		if (parser != null) {
			try {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					valor = parser.getAttributeValue(null, attr);
				}
			} catch (Exception e) {
				valor = null;
			}
		}
		return valor == null ? "" : valor;
	}

	/**
	 * Text inside the tag found by the last golToTag, with the text of any child tags; leaves the
	 * parser on that tag's end.
	 */
	public String readText() {
		if (parser == null) {
			throw new IllegalStateException("Nenhum documento aberto");
		}
		try {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				throw new IllegalStateException("Nenhuma tag atual");
			}
			StringBuilder texto = new StringBuilder();
			int nivel = 1;
			while (nivel > 0) {
				int evento = parser.next();
				if (evento == XmlPullParser.START_TAG) {
					nivel++;
				} else if (evento == XmlPullParser.END_TAG) {
					nivel--;
				} else if (evento == XmlPullParser.TEXT) {
					texto.append(parser.getText());
				} else if (evento == XmlPullParser.END_DOCUMENT) {
					break;
				}
			}
			return texto.toString().trim();
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Erro lendo o XML", e);
		}
	}

	/**
	 * Nothing to skip: the scan is flat, so the next golToTag goes on from here and also finds tags
	 * nested in the current one.
	 */
	public void skipTheRest() {
	}

	public void close() {
		if (entrada != null) {
			try {
				entrada.close();
			} catch (Exception e) {
			}
			entrada = null;
		}
	}
}
