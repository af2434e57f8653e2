/*
 * Upgrades the greenDAO SQLite schema in place by running one migration block for each schema
 * version newer than the stored one. The blocks are cumulative and run in ascending order, so a
 * database at version 1 passes through all four. A database already at version 4 runs only the
 * last block.
 */
package co.alreza.app.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.dao.AchievementDao;
import co.alreza.app.model.dao.BlockedUserDao;
import co.alreza.app.model.dao.ConversationDao;
import co.alreza.app.model.dao.DaoMaster;
import co.alreza.app.model.dao.EventCommentDao;
import co.alreza.app.model.dao.MessageDao;
import co.alreza.app.model.dao.RouteCommentDao;

import org.greenrobot.greendao.database.Database;

public class DbUpdateHelper extends DaoMaster.OpenHelper {
	public DbUpdateHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory);
	}

	@Override
	public void onUpgrade(Database db, int oldVersion, int newVersion) {
		VDLog.logInfo("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
		// Each check compares against oldVersion only, so every later block also runs. With
		// oldVersion 3, the blocks for version 4 and version 5 both execute.
		if(oldVersion < 2) {
			// Passing true makes creation a no-op when the table already exists.
			EventCommentDao.createTable(db, true);
			db.execSQL("ALTER TABLE EVENT ADD COLUMN 'COMMENT_READ_TIME' INTEGER;");
			db.execSQL("ALTER TABLE EVENT ADD COLUMN 'CHANNEL_SYNC_TIME' INTEGER;");
			db.execSQL("ALTER TABLE PARTICIPANT ADD COLUMN 'UPDATED_AT' INTEGER;");
		}
		if(oldVersion < 3) {
			RouteCommentDao.createTable(db, true);
			db.execSQL("ALTER TABLE ROUTE ADD COLUMN 'COMMENT_READ_TIME' INTEGER;");
			db.execSQL("ALTER TABLE ROUTE ADD COLUMN 'CHANNEL_SYNC_TIME' INTEGER;");
		}
		if(oldVersion < 4) {
			AchievementDao.createTable(db, true);
			MessageDao.createTable(db,true);
			ConversationDao.createTable(db, true);
			// Both comment tables are dropped and recreated here, which discards any comments
			// stored under the earlier layout.
			RouteCommentDao.dropTable(db, true);
			RouteCommentDao.createTable(db, true);
			EventCommentDao.dropTable(db, true);
			EventCommentDao.createTable(db, true);
			db.execSQL("ALTER TABLE SIMPLE_USER ADD COLUMN 'UPDATED_AT' INTEGER;");
			BlockedUserDao.createTable(db,true);
		}
		if(oldVersion < 5) {
			// Harmless when the version 4 block has just recreated the table, since the existence
			// flag skips creation.
			EventCommentDao.createTable(db, true);
		}
	}
}
