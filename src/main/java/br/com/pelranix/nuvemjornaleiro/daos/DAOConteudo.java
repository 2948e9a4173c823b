/*
 * Reads and writes rows of the conteudo table as Thumb objects through one SQLiteDatabase handle,
 * taken from DatabaseManager when the DAO is built. Inserts copy a Thumb's fields into
 * ContentValues keyed by the COL column names. The list and lookup methods copy each cursor row
 * back into a new Thumb. Queries bind their ids as string arguments. The count, existence and list
 * methods catch any exception, log it under the tag DAOs and fall back to 0, false, null or an
 * empty collection, while inserts, deletes and updates let exceptions through.
 */
package br.com.pelranix.nuvemjornaleiro.daos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.pelranix.nuvemjornaleiro.conn.DatabaseManager;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Can only be built with a Context, because the no-argument constructor is private, and each
 * instance calls openDatabase once in its constructor.
 */
public class DAOConteudo extends DAO {
	
	public static final String TABLE = "conteudo";
	
	/**
	 * Set once by the public constructor, and every insert, query, update and delete here goes
	 * through it.
	 */
	private SQLiteDatabase database = null;
	
	/**
	 * Maps each column of the conteudo table to its name. get() returns that name, which serves
	 * both in the SQL text and as the ContentValues key, so a column rename needs changing only
	 * its label here.
	 */
	public static enum COL {
		IDCONTEUDO("idConteudo"),
		TITULO("titulo"),
		EDICAO("edicao"),
		CAMINHOIMAGEM("caminhoImagem"),
		CAMINHOCAPA("caminhoCapa"),
		DESCRICAO("descricao"),
		NOME("nome"),
		CATEGORIA("categoria"),
		TYPE("type"),
		ISDOWNLOADING("isDownloading"),
		ISESTANTE("isEstante"),
		IDUSUARIO("idUsuario"),
		TAMANHO("tamanho"),
		STATUSDOWNLOAD("statusDownload"),
		IDTHUMB("idThumb");
		
	    public String get(){
	        return coluna;
	    }

		private final String coluna;
	    private COL(String label){
	        this.coluna = label;
	    }
	}
	
	//Nao deixa instanciar esta classe.
	@SuppressWarnings("unused")
	private DAOConteudo() {
		super(null);
	}
	
	/**
	 * Opens the shared database once per DAO and keeps the handle for the life of this object.
	 */
	public DAOConteudo(Context context) {
		super(context);
		this.database = DatabaseManager.getInstance().openDatabase();
	}
	
	/**
	 * Copies every persisted Thumb field except idConteudo, which is not given here, into one new
	 * row. It returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 * The two Boolean flags are stored as 1 or 0, which matches the > 0 test used when rows are
	 * read back.
	 */
	public long insert(Thumb thumb) {
		ContentValues values = new ContentValues();
		
		values.put(COL.TITULO.get() , thumb.getTitulo());
		values.put(COL.EDICAO.get() , thumb.getEdicao());
		values.put(COL.CAMINHOIMAGEM.get() , thumb.getCaminhoImagem());
		values.put(COL.CAMINHOCAPA.get() , thumb.getCaminhoCapa());
		values.put(COL.DESCRICAO.get() , thumb.getDescricao());
		values.put(COL.NOME.get() , thumb.getNome());
		values.put(COL.CATEGORIA.get() , thumb.getCategoria());
		values.put(COL.TYPE.get() , thumb.getType());
		values.put(COL.IDUSUARIO.get() , thumb.getIdUsuario());
		values.put(COL.TAMANHO.get() , thumb.getTamanho());
		values.put(COL.ISDOWNLOADING.get() , thumb.isDownloading());
		values.put(COL.ISESTANTE.get() , thumb.isEstante());
		values.put(COL.IDTHUMB.get() , thumb.getIdThumb());
		values.put(COL.STATUSDOWNLOAD.get() , thumb.getStatusDownload());
		
		return database.insert(TABLE, null, values);
	}
	
	/**
	 * Same column copy as insert(Thumb), except that the statusDownload column takes the argument
	 * and thumb.getStatusDownload() is ignored. For example, a Thumb holding status 3 passed with
	 * statusDownload 1 is stored with 1.
	 */
	public long insert(Thumb thumb, Integer statusDownload) {
		ContentValues values = new ContentValues();
		
		values.put(COL.TITULO.get() , thumb.getTitulo());
		values.put(COL.EDICAO.get() , thumb.getEdicao());
		values.put(COL.CAMINHOIMAGEM.get() , thumb.getCaminhoImagem());
		values.put(COL.CAMINHOCAPA.get() , thumb.getCaminhoCapa());
		values.put(COL.DESCRICAO.get() , thumb.getDescricao());
		values.put(COL.NOME.get() , thumb.getNome());
		values.put(COL.CATEGORIA.get() , thumb.getCategoria());
		values.put(COL.TYPE.get() , thumb.getType());
		values.put(COL.IDUSUARIO.get() , thumb.getIdUsuario());
		values.put(COL.TAMANHO.get() , thumb.getTamanho());
		values.put(COL.ISDOWNLOADING.get() , thumb.isDownloading());
		values.put(COL.ISESTANTE.get() , thumb.isEstante());
		values.put(COL.IDTHUMB.get() , thumb.getIdThumb());
		values.put(COL.STATUSDOWNLOAD.get() , statusDownload);
		
		return database.insert(TABLE, null, values);
	}
	
	/**
	 * Counts the rows whose idThumb equals the given id. The aggregate is aliased resultado so its
	 * column index can be looked up by name. An aggregate without group by yields exactly one row,
	 * and any exception is logged and leaves the result at 0.
	 */
	public int count(String idThumb) {
		final String ALIAS = "resultado";
		int count = 0;
		try {
			String[] where = new String[] { idThumb };
			StringBuffer sql = new StringBuffer();
			sql.append("select count(" + COL.IDCONTEUDO.get() + ") " + ALIAS + " from conteudo where " + COL.IDTHUMB.get() + " = ? ");
			Cursor cursor = database.rawQuery(sql.toString(), where);
			if (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex(ALIAS));
			}
			cursor.close();
		} catch (Exception e) { Log.e("DAOs", e.getLocalizedMessage(), e); }
		return count;
	}
	
	/**
	 * Counts the rows with the given statusDownload. A null argument throws in toString, the catch
	 * logs it, and 0 is returned.
	 */
	public int countOffline(Integer statusDownload) {
		final String ALIAS = "resultado";
		int count = 0;
		try {
			String[] where = new String[] { statusDownload.toString() };
			StringBuffer sql = new StringBuffer();
			sql.append("select count(" + COL.STATUSDOWNLOAD.get() + ") " + ALIAS + " from conteudo where " + COL.STATUSDOWNLOAD.get() + " = ? ");
			Cursor cursor = database.rawQuery(sql.toString(), where);
			if (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex(ALIAS));
			}
			cursor.close();
		} catch (Exception e) { Log.e("DAOs", e.getLocalizedMessage(), e); }
		return count;
	}
	
	/**
	 * Counts a user's rows whose isEstante is stored as 1, so only rows written with true count,
	 * and rows holding 0 or NULL do not.
	 */
	public int countIsEstante(String idUsuario) {
		final String ALIAS = "resultado";
		int count = 0;
		try {
			String[] where = new String[] { idUsuario };
			StringBuffer sql = new StringBuffer();
			sql.append("select count(" + COL.IDUSUARIO.get() + ") " + ALIAS + " from conteudo where " + COL.IDUSUARIO.get() + " = ? and " + COL.ISESTANTE.get() + " = 1");
			Cursor cursor = database.rawQuery(sql.toString(), where);
			if (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex(ALIAS));
			}
			cursor.close();
		} catch (Exception e) { Log.e("DAOs", e.getLocalizedMessage(), e); }
		return count;
	}
	
	/**
	 * Returns every row for the user as one new Thumb each, in whatever order SQLite yields, since
	 * there is no order by. The + "" turns a null id into the text null rather than a SQL NULL. If
	 * an exception occurs partway through, the Thumbs already added are still returned.
	 */
	public List<Thumb> list(String idUsuario) {
		List<Thumb> list = new ArrayList<Thumb>();
		try {
			String[] where = new String[] { idUsuario + "" };
			StringBuffer sql = new StringBuffer();
			sql.append("select * from conteudo where " + COL.IDUSUARIO.get() + " = ?");
			Cursor cursor = database.rawQuery(sql.toString(), where);
			while (cursor.moveToNext()) {
				Thumb o = new Thumb();
				o.setIdConteudo(cursor.getInt(cursor.getColumnIndex(COL.IDCONTEUDO.get())));
				o.setTitulo(cursor.getString(cursor.getColumnIndex(COL.TITULO.get())));
				o.setEdicao(cursor.getString(cursor.getColumnIndex(COL.EDICAO.get())));
				o.setCaminhoImagem(cursor.getString(cursor.getColumnIndex(COL.CAMINHOIMAGEM.get())));
				o.setCaminhoCapa(cursor.getString(cursor.getColumnIndex(COL.CAMINHOCAPA.get())));
				o.setDescricao(cursor.getString(cursor.getColumnIndex(COL.DESCRICAO.get())));
				o.setNome(cursor.getString(cursor.getColumnIndex(COL.NOME.get())));
				o.setCategoria(cursor.getString(cursor.getColumnIndex(COL.CATEGORIA
						.get())));
				o.setType(cursor.getString(cursor.getColumnIndex(COL.TYPE.get())));
				// The flags were written as 1 or 0, so any positive value reads back as true.
				o.setDownloading(cursor.getInt(cursor
						.getColumnIndex(COL.ISDOWNLOADING.get())) > 0 ? true : false);
				o.setEstante(cursor.getInt(cursor
						.getColumnIndex(COL.ISESTANTE.get())) > 0 ? true : false);
				o.setIdUsuario(cursor.getInt(cursor
						.getColumnIndex(COL.IDUSUARIO.get())));
				o.setTamanho(cursor.getInt(cursor
						.getColumnIndex(COL.TAMANHO.get())));
				o.setIdThumb(cursor.getInt(cursor
						.getColumnIndex(COL.IDTHUMB.get())));
				o.setStatusDownload(cursor.getInt(cursor
						.getColumnIndex(COL.STATUSDOWNLOAD.get())));
				
				list.add(o);
			}
			cursor.close();
		} catch (Exception e) { Log.e("DAOs", e.getLocalizedMessage(), e); }
		return list;
	}
	
	/**
	 * Same row mapping as list(String), limited to rows with statusDownload 1 or 2. The ascending
	 * sort puts every status-1 row before any status-2 row.
	 */
	public List<Thumb> listDownloadsPendentes(String idUsuario) {
		List<Thumb> list = new ArrayList<Thumb>();
		try {
			String[] where = new String[] { idUsuario + "" }; //Nao trazer os ja baixados.
			StringBuffer sql = new StringBuffer();
			sql.append("select * from conteudo where " + COL.IDUSUARIO.get() + " = ? and " + COL.STATUSDOWNLOAD.get() +  " in (1,2) order by " + COL.STATUSDOWNLOAD.get() + " ASC");
			Cursor cursor = database.rawQuery(sql.toString(), where);
			while (cursor.moveToNext()) {
				Thumb o = new Thumb();
				o.setIdConteudo(cursor.getInt(cursor.getColumnIndex(COL.IDCONTEUDO.get())));
				o.setTitulo(cursor.getString(cursor.getColumnIndex(COL.TITULO.get())));
				o.setEdicao(cursor.getString(cursor.getColumnIndex(COL.EDICAO.get())));
				o.setCaminhoImagem(cursor.getString(cursor.getColumnIndex(COL.CAMINHOIMAGEM.get())));
				o.setCaminhoCapa(cursor.getString(cursor.getColumnIndex(COL.CAMINHOCAPA.get())));
				o.setDescricao(cursor.getString(cursor.getColumnIndex(COL.DESCRICAO.get())));
				o.setNome(cursor.getString(cursor.getColumnIndex(COL.NOME.get())));
				o.setCategoria(cursor.getString(cursor.getColumnIndex(COL.CATEGORIA
						.get())));
				o.setType(cursor.getString(cursor.getColumnIndex(COL.TYPE.get())));
				o.setDownloading(cursor.getInt(cursor
						.getColumnIndex(COL.ISDOWNLOADING.get())) > 0 ? true : false);
				o.setEstante(cursor.getInt(cursor
						.getColumnIndex(COL.ISESTANTE.get())) > 0 ? true : false);
				o.setIdUsuario(cursor.getInt(cursor
						.getColumnIndex(COL.IDUSUARIO.get())));
				o.setTamanho(cursor.getInt(cursor
						.getColumnIndex(COL.TAMANHO.get())));
				o.setIdThumb(cursor.getInt(cursor
						.getColumnIndex(COL.IDTHUMB.get())));
				o.setStatusDownload(cursor.getInt(cursor
						.getColumnIndex(COL.STATUSDOWNLOAD.get())));
				
				list.add(o);
			}
			cursor.close();
		} catch (Exception e) { Log.e("DAOs", e.getLocalizedMessage(), e); }
		return list;
	}
	
	/**
	 * Deletes the rows whose idConteudo matches and returns how many were removed, 0 when none
	 * match.
	 */
	public int deleteIdConteudo(String idConteudo) {
		String args[] = new String[]{ idConteudo };
		return database.delete(TABLE, COL.IDCONTEUDO.get() + "=?", args);
	}
	
	/**
	 * Removes every row with this idThumb, whatever its user. delete(idThumb, idUsuario) limits
	 * the removal to one user.
	 */
	public int deleteIdThumb(String idThumb) {
		String args[] = new String[]{ idThumb.toString() };
		return database.delete(TABLE, COL.IDTHUMB.get() + "=?", args);
	}
	
	/**
	 * Both conditions must match, so rows with the same idThumb that belong to other users stay.
	 */
	public int delete(String idThumb, String idUsuario) {
		String args[] = new String[]{ idThumb, idUsuario };
		return database.delete(TABLE, COL.IDTHUMB.get() + "=? and " + COL.IDUSUARIO.get() + "=?", args);
	}
	
	/**
	 * Runs the same count as count(idThumb) and turns it into a boolean that is true only when at
	 * least one row has this idThumb. A failed query leaves aux at 0, so an error reads as not
	 * existing.
	 */
	public boolean isExisteIdThumb(String idThumb) {
		final String ALIAS[] = { "resultado" };
		
		boolean existe = true;
		int aux = 0;
		
		try {
			String where[] = new String[] { idThumb };
			StringBuffer sql = new StringBuffer();
			sql.append("select count(" + COL.IDCONTEUDO.get() + ") " + ALIAS[0] + " from conteudo where " + COL.IDTHUMB.get() + " = ? ");
			Cursor cursor = database.rawQuery(sql.toString(), where);
			// If moveToNext finds no row, the count is taken as 0.
			aux = cursor.moveToNext() ? cursor.getInt(cursor.getColumnIndex(ALIAS[0])) : 0;
			cursor.close();	
		} catch (Exception e) { Log.e("DAOs", e.getLocalizedMessage(), e); }
		
		if (aux <= 0) existe = false;
		
		return existe;
	}
	
	/**
	 * Verifica se já existe um download para o idUsuario + idThumb
	 * @param idUsuario
	 * @param idThumb
	 * @return
	 */
	public boolean isExisteIdUsuario(String idUsuario,String idThumb) {
		
		try {
			String where[] = new String[] { idUsuario, idThumb };
			StringBuffer sql = new StringBuffer();
			sql.append("select * from conteudo where " + COL.IDUSUARIO.get() + " = ? and " + COL.IDTHUMB.get() + " = ? ");
			
			Cursor cursor = database.rawQuery(sql.toString(), where);
			// Only whether a first row exists matters here. The cursor is closed on both the found
			// path and the not-found path before returning.
			if (cursor.moveToNext()) {
				cursor.close();
				return true;
			}
			cursor.close();	
		} catch (Exception e) { Log.e("DAOs", e.getLocalizedMessage(), e); }
		
		return false;
	}
	
	/**
	 * True when the user has at least one row of any status. The count is taken on idConteudo, and
	 * an error again yields false.
	 */
	public boolean isExisteDownload(String idUsuario) {
		final String ALIAS[] = { "resultado" };
		
		boolean existe = true;
		int aux = 0;
		
		try {
			String where[] = new String[] { idUsuario };
			StringBuffer sql = new StringBuffer();
			sql.append("select count(" + COL.IDCONTEUDO.get() + ") " + ALIAS[0] + " from conteudo where " + COL.IDUSUARIO.get() + " = ?");
			
			Cursor cursor = database.rawQuery(sql.toString(), where);
			aux = cursor.moveToNext() ? cursor.getInt(cursor.getColumnIndex(ALIAS[0])) : 0;
			cursor.close();	
		} catch (Exception e) { Log.e("DAOs", e.getLocalizedMessage(), e); }
		
		if (aux <= 0) existe = false;
		
		return existe;
	}
	
	/**
	 * Retorna dados de um conteudo especifico.
	 * @param idThumb
	 * @return
	 */
	public Thumb retornaConteudo(String idThumb) {
		// Stays null when no row has this idThumb or the query throws, so callers must check for
		// null.
		Thumb o = null;
		
		try {
			String where[] = new String[] { idThumb };
			StringBuffer sql = new StringBuffer();
			// limit 1 takes a single row when several users hold the same idThumb. Which row is
			// taken is not fixed, since there is no order by.
			sql.append("select * from conteudo where " + COL.IDTHUMB.get() + " = ? limit 1");
			
			Cursor cursor = database.rawQuery(sql.toString(), where);
			if (cursor.moveToNext()) {
				o = new Thumb();
				o.setIdConteudo(cursor.getInt(cursor.getColumnIndex(COL.IDCONTEUDO
						.get())));
				o.setTitulo(cursor.getString(cursor.getColumnIndex(COL.TITULO.get())));
				o.setEdicao(cursor.getString(cursor.getColumnIndex(COL.EDICAO.get())));
				o.setCaminhoImagem(cursor.getString(cursor
						.getColumnIndex(COL.CAMINHOIMAGEM.get())));
				o.setCaminhoCapa(cursor.getString(cursor
						.getColumnIndex(COL.CAMINHOCAPA.get())));
				o.setDescricao(cursor.getString(cursor.getColumnIndex(COL.DESCRICAO
						.get())));
				o.setNome(cursor.getString(cursor.getColumnIndex(COL.NOME.get())));
				o.setCategoria(cursor.getString(cursor.getColumnIndex(COL.CATEGORIA
						.get())));
				o.setType(cursor.getString(cursor.getColumnIndex(COL.TYPE.get())));
				o.setDownloading(cursor.getInt(cursor
						.getColumnIndex(COL.ISDOWNLOADING.get())) > 0 ? true
						: false);
				o.setEstante(cursor.getInt(cursor
						.getColumnIndex(COL.ISESTANTE.get())) > 0 ? true
						: false);
				o.setIdUsuario(cursor.getInt(cursor
						.getColumnIndex(COL.IDUSUARIO.get())));
				o.setTamanho(cursor.getInt(cursor
						.getColumnIndex(COL.TAMANHO.get())));
				o.setIdThumb(cursor.getInt(cursor.getColumnIndex(COL.IDTHUMB.get())));
			}
			cursor.close();
		} catch (Exception e) { Log.e("DAOs", e.getLocalizedMessage(), e); }
		
		return o;
	}
	
	/**
	 * Para utilizar a diferença de dados que não estão no idUsuario.
	 * @param param
	 * @param idUsuario
	 * @return
	 */
	public HashMap<String, Thumb> list(HashMap<String, String> param, String idUsuario) {
		HashMap<String, Thumb> list = new HashMap<String, Thumb>();
		try {
			// Only the map's values are used as idThumb candidates, and its keys are ignored. The
			// copy turns them into the String[] that rawQuery binds.
			String[] where = Arrays.copyOf(param.values().toArray(), param.values().toArray().length, String[].class);
			
			// Builds one placeholder per value so the IN list and the bound arguments line up. For
			// example, three values give ?,?,?.
			String arguments = "";
			for (int i = 0; i < where.length; i++) {
				if (i == 0) arguments += "?"; else arguments += ",?";
			}
			// idUsuario goes in as the last bound argument
			String[] args = Arrays.copyOf(where, where.length + 1);
			args[where.length] = idUsuario;
			StringBuffer sql = new StringBuffer();
			// Arguments bind in order, so for three values args is [v1, v2, v3, idUsuario] and !=
			// ? drops the caller's own rows. group by idThumb keeps one row per idThumb even when
			// several other users hold it, and which user's row survives is not fixed.
			sql.append("select * from conteudo where " + COL.IDTHUMB.get() + " in (" + arguments + ") and " + COL.IDUSUARIO + " != ? group by " + COL.IDTHUMB.get() );
			Cursor cursor = database.rawQuery(sql.toString(), args);
			while (cursor.moveToNext()) {
				Thumb o = new Thumb();
				o.setIdConteudo(cursor.getInt(cursor.getColumnIndex(COL.IDCONTEUDO.get())));
				o.setTitulo(cursor.getString(cursor.getColumnIndex(COL.TITULO.get())));
				o.setEdicao(cursor.getString(cursor.getColumnIndex(COL.EDICAO.get())));
				o.setCaminhoImagem(cursor.getString(cursor.getColumnIndex(COL.CAMINHOIMAGEM.get())));
				o.setCaminhoCapa(cursor.getString(cursor.getColumnIndex(COL.CAMINHOCAPA.get())));
				o.setDescricao(cursor.getString(cursor.getColumnIndex(COL.DESCRICAO.get())));
				o.setNome(cursor.getString(cursor.getColumnIndex(COL.NOME.get())));
				o.setCategoria(cursor.getString(cursor.getColumnIndex(COL.CATEGORIA.get())));
				o.setType(cursor.getString(cursor.getColumnIndex(COL.TYPE.get())));
				o.setDownloading(cursor.getInt(cursor.getColumnIndex(COL.ISDOWNLOADING.get())) > 0 ? true : false);
				o.setEstante(cursor.getInt(cursor.getColumnIndex(COL.ISESTANTE.get())) > 0 ? true : false);
				o.setIdUsuario(cursor.getInt(cursor.getColumnIndex(COL.IDUSUARIO.get())));
				o.setTamanho(cursor.getInt(cursor.getColumnIndex(COL.TAMANHO.get())));
				o.setIdThumb(cursor.getInt(cursor.getColumnIndex(COL.IDTHUMB.get())));

				// Keyed by idThumb as text. A later row with the same idThumb would replace the
				// earlier one, but the group by already yields one row per idThumb.
				list.put(o.getIdThumb().toString(), o);
			}
			cursor.close();
		} catch (Exception e) { Log.e("DAOs", e.getLocalizedMessage(), e); }
		
		return list;
	}
	
	/**
	 * Same lookup without the user filter. Each requested idThumb that has any row appears once,
	 * keyed by idThumb, and requested ids with no row are simply absent from the map.
	 */
	public HashMap<String, Thumb> list(HashMap<String, String> param) {
		HashMap<String, Thumb> list = new HashMap<String, Thumb>();
		try {
			String[] where = Arrays.copyOf(param.values().toArray(), param.values().toArray().length, String[].class);
			String arguments = "";
			for (int i = 0; i < where.length; i++) {
				if (i == 0) arguments += "?"; else arguments += ",?";
			}
			StringBuffer sql = new StringBuffer();
			sql.append("select * from conteudo where " + COL.IDTHUMB.get() + " in (" + arguments + ") group by " + COL.IDTHUMB.get() );
			Cursor cursor = database.rawQuery(sql.toString(), where);
			while (cursor.moveToNext()) {
				Thumb o = new Thumb();
				
				o.setIdConteudo(cursor.getInt(cursor.getColumnIndex(COL.IDCONTEUDO.get())));
				o.setTitulo(cursor.getString(cursor.getColumnIndex(COL.TITULO.get())));
				o.setEdicao(cursor.getString(cursor.getColumnIndex(COL.EDICAO.get())));
				o.setCaminhoImagem(cursor.getString(cursor.getColumnIndex(COL.CAMINHOIMAGEM.get())));
				o.setCaminhoCapa(cursor.getString(cursor.getColumnIndex(COL.CAMINHOCAPA.get())));
				o.setDescricao(cursor.getString(cursor.getColumnIndex(COL.DESCRICAO.get())));
				o.setNome(cursor.getString(cursor.getColumnIndex(COL.NOME.get())));
				o.setCategoria(cursor.getString(cursor.getColumnIndex(COL.CATEGORIA.get())));
				o.setType(cursor.getString(cursor.getColumnIndex(COL.TYPE.get())));
				o.setDownloading(cursor.getInt(cursor.getColumnIndex(COL.ISDOWNLOADING.get())) > 0);
				o.setEstante(cursor.getInt(cursor.getColumnIndex(COL.ISESTANTE.get())) > 0);
				o.setIdUsuario(cursor.getInt(cursor.getColumnIndex(COL.IDUSUARIO.get())));
				o.setTamanho(cursor.getInt(cursor.getColumnIndex(COL.TAMANHO.get())));
				o.setIdThumb(cursor.getInt(cursor.getColumnIndex(COL.IDTHUMB.get())));
				
				list.put(o.getIdThumb().toString(), o);
			}
			cursor.close();
		} catch (Exception e) { Log.e("DAOs", e.getLocalizedMessage(), e); }
		return list;
	}
	
	/**
	 * Sets isEstante to 1 or 0 on the user's rows for this idThumb. It returns how many rows
	 * changed, which is 0 when the pair has no row.
	 */
	public int atualizaEstante(String idUsuario, String idThumb, boolean isEstante) {
		ContentValues values = new ContentValues();
		values.put(COL.ISESTANTE.get(), isEstante);
		String[] where = { idUsuario, idThumb };
		return database.update(TABLE, values, COL.IDUSUARIO.get() + " = ? and " + COL.IDTHUMB.get() + " = ?", where);
	}
	
	/**
	 * Changes only statusDownload for the user and idThumb pair and leaves isEstante as it is.
	 */
	public int atualizaStatus(String idUsuario, String idThumb, Integer statusDownload) {
		ContentValues values = new ContentValues();
		values.put(COL.STATUSDOWNLOAD.get(), statusDownload);
		String[] where = { idUsuario, idThumb };
		return database.update(TABLE, values, COL.IDUSUARIO.get() + " = ? and " + COL.IDTHUMB.get() + " = ?", where);
	}
	
	/**
	 * Does the work of atualizaStatus and atualizaEstante(false) in a single update of the same
	 * rows, and returns the number of rows changed.
	 */
	public int atualizaStatusRemoverOffline(String idUsuario, String idThumb, Integer statusDownload) {
		ContentValues values = new ContentValues();
		values.put(COL.STATUSDOWNLOAD.get(), statusDownload);
		values.put(COL.ISESTANTE.get(), 0);
		String[] where = { idUsuario, idThumb };
		return database.update(TABLE, values, COL.IDUSUARIO.get() + " = ? and " + COL.IDTHUMB.get() + " = ?", where);
	}
	
}
