/*
 * Opens the app's SQLite database at schema version 2 and creates its single conteudo table.
 * Creating the helper also registers it through DatabaseManager.initializeInstance. A new database
 * gets the base table from table_conteudo and then the version 2 column, through a call to
 * onUpgrade with equal versions. An existing version 1 database gets only the version 2 change,
 * through the normal upgrade path.
 */
package br.com.pelranix.nuvemjornaleiro.conn;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.pelranix.nuvemjornaleiro.daos.DAOConteudo;

public class Connection extends SQLiteOpenHelper {
	protected final static String DATABASE = "db_nuvem_jornaleiro.db";
	protected final static int VERSAO = 2;

	public Connection(Context context) {
		super(context, DATABASE, null, VERSAO);
		DatabaseManager.initializeInstance(this); 
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("DAOs", "onCreate: DATABASE - " + DATABASE + " VERSAO - "
				+ VERSAO);
		db.execSQL(table_conteudo());
		// Passing equal versions makes onUpgrade run update_v2 directly, so new installs end with
		// the same columns as upgraded ones.
		onUpgrade(db, VERSAO, VERSAO);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == newVersion){
			update_v2(db);
		} else {
		    // Applies each step after oldVersion up to newVersion. For example, going from 1 to 2
		    // runs case 2 once, then the counter reaches 3 and the loop stops; steps with no case
		    // do nothing.
		    while (++oldVersion <= newVersion) {
				switch (oldVersion) {
					case 2:
						update_v2(db);
					break;
		
					default:
						break;
				}
		    }
		}
	}

	/*
	 * Banco de Dados
	 */

	public String table_conteudo() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE conteudo (  ");
		buffer.append("idConteudo INTEGER PRIMARY KEY AUTOINCREMENT,  ");
		buffer.append("titulo VARCHAR(255) NULL,   ");
		buffer.append("edicao VARCHAR(255) NULL,   ");
		buffer.append("caminhoImagem VARCHAR(255) NULL,   ");
		buffer.append("caminhoCapa VARCHAR(255) NULL,   ");
		buffer.append("descricao TEXT NULL,   ");
		buffer.append("nome VARCHAR(255) NULL,   ");
		buffer.append("categoria VARCHAR(255) NULL,   ");
		buffer.append("type VARCHAR(255) NULL,   ");
		/**
		 * Coluna que mostra se o conteúdo está sendo download
		 */
		buffer.append("isDownloading BOOLEAN NULL,   ");
		/**
		 * Coluna que mostra o conteúdo que está na estante.
		 */
		buffer.append("isEstante BOOLEAN NULL,  ");
		buffer.append("idUsuario INTEGER NULL,  ");
		buffer.append("tamanho INTEGER NULL,   ");
		buffer.append("idThumb INTEGER NULL  ");
		buffer.append(");  ");

		return buffer.toString();
	}
	
	/**
	 * Adds the STATUSDOWNLOAD column with default 3, so existing rows get 3. SQLite rejects the
	 * ALTER if the column already exists, so this must run only once per table.
	 */
	private void update_v2(SQLiteDatabase db){
		Log.e("teste", "update V2 db: adiciona a coluna isEnable na tabela Conte\u00fado");
		StringBuffer sqls = new StringBuffer();
		sqls.append("ALTER TABLE conteudo ADD COLUMN " + DAOConteudo.COL.STATUSDOWNLOAD.get() + " INTEGER DEFAULT 3");
		db.execSQL(sqls.toString());
	}
}
