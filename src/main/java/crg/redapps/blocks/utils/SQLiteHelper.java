package crg.redapps.blocks.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * SQLiteOpenHelper que da la intefaz para poder crear la base de datos
 */
public class SQLiteHelper extends SQLiteOpenHelper {
	
	String sqlCreatePantallasTable = "CREATE TABLE Pantallas (difficulty INTEGER, level INTEGER)";
	String sqlCreateUsuarioTable = "CREATE TABLE Usuario (id INTEGER, mail TEXT, name TEXT, birthday TEXT, city TEXT, postcode TEXT, sent INTEGER)";
	String sqlCreateAmigosTable = "CREATE TABLE Amigos (amigo TEXT)";

	public SQLiteHelper(Context contexto, String nombre,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Cuando se crea la base de datos desde cero, se crean las tablas
		db.execSQL(sqlCreatePantallasTable);
		db.execSQL(sqlCreateUsuarioTable);
		db.execSQL(sqlCreateAmigosTable);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Se eliminan las tablas anteriores y se crean de nuevo vacías con el
		// nuevo formato, sin migrar datos.

		// Se elimina la versión anterior de las tablas
		db.execSQL("DROP TABLE IF EXISTS Pantallas");
		db.execSQL("DROP TABLE IF EXISTS Usuario");
		db.execSQL("DROP TABLE IF EXISTS Amigos");

		// Se crea la nueva versión de las tablas
		db.execSQL(sqlCreatePantallasTable);
		db.execSQL(sqlCreateUsuarioTable);
		db.execSQL(sqlCreateAmigosTable);
	}

}
