package br.com.pelranix.nuvemjornaleiro.conn;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Guarda uma única conexão de escrita com o banco, compartilhada por todos os DAOs.
 * openDatabase e closeDatabase apenas contam os usos: a conexão nunca é fechada aqui, porque
 * AplicacaoNuvem mantém um DAOConteudo durante todo o processo e as telas chamam closeDatabase
 * mais vezes do que abrem.
 */
public class DatabaseManager {

	private static DatabaseManager instance;

	private SQLiteOpenHelper helper;

	private SQLiteDatabase database;

	private int contador = 0;

	private DatabaseManager(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * Chamado por cada nova Connection. O primeiro helper fica; outro só o substitui enquanto
	 * nenhuma conexão estiver aberta.
	 */
	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new DatabaseManager(helper);
		} else if (instance.database == null || !instance.database.isOpen()) {
			instance.helper = helper;
		}
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " não foi inicializado: chame initializeInstance antes.");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		contador++;
		if (database == null || !database.isOpen()) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	/**
	 * Só desconta um uso; a conexão continua aberta para os DAOs que ainda a guardam.
	 */
	public synchronized void closeDatabase() {
		if (contador > 0) {
			contador--;
		}
	}

}
