/*
 * Loads an extracted EPUB into a process-wide singleton. load unzips the archive and reads
 * META-INF/container.xml to find the package document, then getContents reads its title, manifest,
 * spine and NCX navMap. Manifest items are matched to spine entries by id to give each Pag a file
 * path and page number, and each page is then labelled with the source of the latest chapter
 * start. The last read page is kept per title in the Livros table through MyDB, read when the book
 * loads and written on every setCurrentPage, and Pag.getContent AES-decrypts a page file.
 */
package br.com.pelranix.leitorEpub;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebSettings;

import br.com.pelranix.library.android.database.DbCursor;
import br.com.pelranix.library.android.utils.Zip;

import com.jornaleiro.leitor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EpubData {

	private static EpubData epubData;

	private int currentPage;

	private String title;

	private WebSettings.ZoomDensity currentZoom;

	/**
	 * Needs pags filled by load; a page at or past the count yields null.
	 */
	public String getPageChapter(int page){
		if(page >= pags.size()) {
			return null;
		}
		else {
			return pags.get(page).chapter;
		}
	}
	
	/**
	 * Persists the page under the current title as well, so reopening the book resumes here.
	 */
	public void setCurrentPage(int page){
		currentPage = page;
		updateLivro(page);
	}
	
	/**
	 * Linear search on the resolved href, returning the spine index that unifica stored, or -1
	 * when nothing matches.
	 */
	public int getPageNumber(String href){
		for( int i = 0; i < pags.size(); i++ )
		{
			if( pags.get( i ).href.compareTo( href ) == 0 )
			{
				return pags.get( i ).pageNumber;
			}
		}
		return -1;
	}
	
	public int getCurrentPage(){
		return currentPage;
	}
	
	public int getPageCount(){
		return pags.size();
	}

	public List<Nav> getNavs(){
		return navs;
	}

	public List<Pag> getPages(){
		return pags;
	}

	public String getRootPath(){
		return rootPath;
	}

	public static class Item {
		public String id;
		public String href;
	}

	public static class Nav{
		public String id;
		public String text;
		public String src;
		public String playOrder;
	}

	public static class Pag{
		public String idref;
		public String href;
		public String chapter;
		public int pageNumber;
		/**
		 * Its UTF-8 bytes become the AES key, so their length must be a valid AES key size of 16,
		 * 24 or 32 bytes.
		 */
		private String key = "KEY_PLACEHOLDER_";
		
		public String getUrl() {
			return href;
		}
		
		/**
		 * Reads the whole file into memory and decrypts it; any failure is printed and becomes
		 * null, which MyFragment treats as unavailable content.
		 */
		public String getContent() {
			String pagina = getUrl();
			File file = new File(pagina);
			FileInputStream fileInputStream=null;
			try {										
				fileInputStream = new FileInputStream (file);			
				byte[] bFile = new byte[(int) file.length()];
				fileInputStream.read(bFile);
				fileInputStream.close();												
				return decrypt(key, bFile);				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return null;								
		}
		
		public static String decrypt(String key, byte[] encryptedData) throws Exception {		
			byte[] valueByte = key.getBytes("UTF-8");		
			byte[] decryValue = decrypt(valueByte, encryptedData);		
			return new String(decryValue,"UTF-8");		
		}
		
		/**
		 * AES/CBC/PKCS7Padding with a zero-filled 16-byte IV, so the data must have been encrypted
		 * with that same IV and padding.
		 */
		private static byte[] decrypt(byte[] key, byte[] encryptedData) throws Exception {		
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");		
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");				
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[16]));		
			byte[] decrypted = cipher.doFinal(encryptedData);				
			return decrypted;
		}
	}
	
	/**
	 * Filled by getContents; both stay null until a book has been loaded.
	 */
	ArrayList<Nav> navs;
	ArrayList<Pag> pags;
	private String rootPath;

	/**
	 * Lazy singleton without synchronization; all callers share the state of one loaded book.
	 */
	public static EpubData getInstance() {
		if( epubData == null ) {
			epubData = new EpubData();
		}
		return epubData;
	}

	private EpubData() {

	}

	
	public void setZoom(WebSettings.ZoomDensity zoom){
		currentZoom = zoom;
	}
	
	public WebSettings.ZoomDensity getZoom(){
		return currentZoom;
	}
	
	/**
	 * Returns the full-path attribute of the first rootfile, the package document path relative to
	 * the extracted root.
	 */
	private String readMetaInf(String metaInf) {

		MyXmlParser xml = new MyXmlParser(metaInf);
		xml.golToTag("rootfiles");
		xml.golToTag("rootfile");

		String root = xml.readField("full-path");

		xml.close();

		return root;
	}

	/**
	 * Fills navs and pags from the package document at newPath + rootPast + contents and returns
	 * null on success or a localized error message. The file is opened twice because the parser
	 * only moves forward: the first pass reads title and manifest, the second the spine. A navMap
	 * failure sets the message but does not stop the merge steps at the end.
	 */
	private String getContents(String rootPast, String contents, String newPath, Context context ) {
		
		ArrayList<Item> items = new ArrayList<Item>();
		MyXmlParser xml;
		Item temp;
		String erro = null;
		
		xml = new MyXmlParser(newPath + rootPast + contents);
		try{
			xml.golToTag("metadata");
			xml.golToTag("dc:title");
			title = xml.readText();
			xml.skipTheRest();
			xml.golToTag("manifest");
		}catch(Exception e){
			erro = context.getString(R.string.erro_carregando_os_recursos);
			xml.close();
			return erro;
		}
		
		
		// Looks up, or creates, the saved page for this title as soon as the title is known.
		currentPage = getPagina( this.title );
		
		String tocOrder = null;
		try{
			
			while( xml.golToTag("item") ){
				temp = new Item();
				temp.id = new String(xml.readField("id").getBytes());					
				// Uri.parse(...).getPath() drops any query or fragment and decodes percent
				// escapes.
				temp.href = Uri.parse( xml.readField("href") ).getPath();			
				// A manifest id of "toc_ncx" or "ncx" marks the NCX, whose href is kept for the
				// navMap pass.
				if( (temp.id.compareTo("toc_ncx") == 0) || (temp.id.compareTo("ncx") == 0) ){
					tocOrder = temp.href;
				}
				items.add(temp);				
				xml.skipTheRest();
			}
		}catch( Exception e ) {
			return context.getString(R.string.erro_carregando_os_recursos);
		}finally{
			xml.close( );
		}

		try {
			xml = new MyXmlParser(newPath + rootPast + contents);
			xml.golToTag("spine");
			pags = new ArrayList<Pag>();
			Pag pag;
			while( xml.golToTag( "itemref" ) ){
				pag = new Pag();
				pag.idref = Uri.parse( xml.readField("idref") ).getPath();
				pags.add( pag );
				xml.skipTheRest();
			}
		} catch( Exception e ) {
			erro = context.getString(R.string.erro_carregando_o_spine);
			return erro;
		}
		finally{
			if( xml != null ) xml.close( );
		}	

		try{
			navs = new ArrayList<Nav>();
			if( tocOrder != null ){
				// When the manifest href is not on disk, toc.ncx in the package folder is used
				// instead.
				tocOrder = newPath + rootPast + BacalhauManager.getPathToc(newPath + rootPast, tocOrder);
				xml = new MyXmlParser(tocOrder);
				xml.golToTag("navMap");
				Nav nav;
				while( xml.golToTag("navPoint") ){
					nav = new Nav();
					nav.id = xml.readField("id");
					nav.playOrder = xml.readField("playOrder");				
					xml.golToTag("navLabel");
					if( xml.golToTag("text") ){
						nav.text = new String( xml.readText().getBytes() );			
						xml.skipTheRest();	
					}				
					if( xml.golToTag("content") ){
						// Resolved against the package folder in the same way as Pag.href, so
						// findNav can compare the two strings.
						nav.src = Uri.parse( newPath + rootPast + xml.readField("src") ).getPath();
						xml.skipTheRest();
					}
					xml.skipTheRest();
					navs.add(nav);
				}	
			}
		}catch( Exception e ) {
			if (tocOrder != null){
				erro = context.getString(R.string.erro_carregando_o_navmap);
			}
		}
		finally{
			if( xml != null ) xml.close( );
		}
		
		// Order matters: unifica sets each page href, which unificaIndice then matches against nav
		// sources.
		unifica(items, newPath+rootPast);
		unificaIndice(navs, pags, newPath+rootPast);
		return erro;
	}

	/**
	 * path must end with a separator. Example: full-path "OEBPS/content.opf" gives file
	 * "content.opf" and package folder "OEBPS/".
	 */
	public String load(String path, String zipName, Context context) {
		Zip.extractZip(zipName, path);

		String root = readMetaInf(path + "META-INF/container.xml");
		String[] temp = root.split("/");
		String pastaRaiz = root.replace( temp[temp.length - 1], "");
		return getContents(pastaRaiz, temp[temp.length - 1], path, context);
	}
	
	/**
	 * Returns the saved page for the title; when no row is found it inserts one with page 0 and
	 * returns 0.
	 */
	public int getPagina(String nomeLivro){
		int pagina = -1;
		MyDB ldb = new MyDB();		
		// quotes are doubled so the title can be used as an SQL literal
		String nome = String.valueOf(nomeLivro).replace("'", "''");
		DbCursor cursor = ldb.getCursor("select pagina from Livros where nomeLivro = '"+nome+"'");
	
		if (cursor != null){
			if( cursor.moveToFirst() ){
				pagina = cursor.getInt(0);
			}
			cursor.close();
		}
		
		if(pagina == -1){
			pagina = 0;
			DbCursor cursorAux = ldb.getCursor("insert into Livros (nomeLivro, pagina) values ( '"+nome+"', "+pagina+")");
			if (cursorAux != null){
				if( cursorAux.moveToFirst() ){
				}
				cursorAux.close();
			}
		}
		
		ldb.close();
						
	return pagina;
	}
	
	/**
	 * The int page is concatenated into the SQL while the title is bound as a parameter, matching
	 * the singleton's current title.
	 */
	public static void updateLivro(int page){
		MyDB ldb = new MyDB();
		DbCursor cursor = ldb.getCursor("update Livros set pagina = "+String.valueOf(page)+" where nomeLivro = ?", new String[] { String.valueOf(getInstance().getTitle()) });
		
		if (cursor != null){
			if( cursor.moveToFirst() ){
			}
			cursor.close();
		}
		
		ldb.close();
	}
	
	/**
	 * Matches only when href equals a nav src exactly, so a page counts as a chapter start only if
	 * a TOC entry points at that exact file.
	 */
	private String findNav( String href ) {
		for( int i = 0; i < navs.size(); i++ ) {
			if( href != null && href.equals( navs.get( i ).src ) ){
				return navs.get( i ).src;
			}
		}
		return null;
	}

	/**
	 * Walks pages in spine order carrying the last matched chapter, e.g. navs at pages 0 and 3
	 * give pages 0 to 2 chapter A and 3 onward chapter B; pages before any match get navs[0].src.
	 */
	private void unificaIndice( List<Nav> navs, List<Pag> pags, String path )
	{
		if( navs.size() < 1 )
		{
			return;
		}

		String current = navs.get( 0 ).src;
		for( int i = 0; i < pags.size( ); i++ )
		{
			String temp = findNav( pags.get( i ).href );
			if( temp == null )
			{
				pags.get( i ).chapter = current;
			}
			else
			{
				pags.get( i ).chapter = temp;
				current = temp;
			}

		}
	}

	/**
	 * Gives each spine entry the href of the manifest item with the same id, resolved under
	 * rootPath, and its spine index as pageNumber. Matched items are removed so later searches are
	 * shorter; entries with no match keep a null href and pageNumber 0.
	 */
	private void unifica(List<Item> items, String rootPath){
		
		for(int i=0;i < pags.size(); i++){
			idRefProcurado:
			for(int j=0;j < items.size();j++){
				if(items.get(j).id.compareTo( pags.get(i).idref ) == 0){
					Uri uri = Uri.parse(rootPath + items.get(j).href);
					pags.get(i).href = uri.getPath();
					pags.get(i).pageNumber = i;
					items.remove(j);
					break idRefProcurado;
				}
			}
		}		
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
}
