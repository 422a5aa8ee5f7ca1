/*
 * Serves as the base SQLiteOpenHelper for garsabex.db. Creation runs one schema script and
 * upgrades run one script per version step, all read from the schema asset folder. executeSchema
 * splits each script into statements at lines ending in ';' and runs them one at a time.
 */
package com.raldavik.storage.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 数据库帮助类，更新操作都在这完成处理
 * 
 */
public abstract class OpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this needs one asset garsabex_update<from>_<to>.sql for each step.
	 */
	public static final int SCHEMA_VERSION = 4;
	public static final String DatabaseFile = "garsabex.db";
	public static final String DBSchemaPath = "schema";

	private Context ctx;

	public int getSchemaVersion() {
		return SCHEMA_VERSION;
	}

	public OpenHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DatabaseFile, factory, SCHEMA_VERSION);
		ctx = context;
	}

	/**
	 *
	 * @return schema.sql by default
	 */
	protected String getSchemeName() {
		return DBSchemaPath + ".sql";
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		executeSchema(database, getSchemeName());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps one version at a time: from 2 to 4 it runs garsabex_update2_3.sql, then
		// garsabex_update3_4.sql, and a non-positive difference runs nothing.
		int updateSize = newVersion - oldVersion;
		for (int i = 0; i < updateSize; i++) {
			int from = oldVersion + i;
			int to = from + 1;
			executeSchema(db, "garsabex_update" + from + "_" + to + ".sql");
		}
	}

	protected void executeSchema(SQLiteDatabase db, String fileName) {
		BufferedReader reader = null;
		try {
			// 读取在asset路径下的新的sql文件
			reader = new BufferedReader(new InputStreamReader(ctx
					.getAssets().open(DBSchemaPath + "/" + fileName)));

			String line;
			// 设置一个字符串收集执行的sql语句
			String sql = "";
			while ((line = reader.readLine()) != null) {
				// Lines are joined with no separator, so a statement split across lines needs
				// spaces at the line edges; text after the last ';' line is never run.
				sql += line;
				// 如果求出一条完整的SQL语句则执行
				if (line.trim().endsWith(";")) {
					// Every ';' is stripped before execution, including any inside string
					// literals.
					db.execSQL(sql.replace(";", ""));
					sql = "";
				}
			}
		} catch (IOException e) {
			// A missing or unreadable asset is only printed, and statements already executed stay
			// applied.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
