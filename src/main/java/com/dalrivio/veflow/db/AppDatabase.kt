/*
 * Room database holding the Draft table, handed out as one lazily built instance through
 * getDatabase, so callers share that instance and reach drafts through draftDao.
 */
package com.dalrivio.veflow.db

import android.content.Context
import androidx.annotation.Keep
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dalrivio.veflow.db.dao.DraftDao
import com.dalrivio.veflow.db.entity.Draft

@Database(entities = [Draft::class], version = 1)
@Keep
abstract class AppDatabase : RoomDatabase() {
	abstract val draftDao: DraftDao

	companion object {
		private var INSTANCE: AppDatabase? = null

		fun getDatabase(context: Context): AppDatabase {
			val tempInstance = INSTANCE
			if (tempInstance != null) {
				return tempInstance
			}
			// Built from the application context so the cached instance does not keep the caller's
			// Activity alive.
			val instance = Room.databaseBuilder(
				context.applicationContext,
				AppDatabase::class.java,
				"dalrivio_flow_database"
			).build()
			INSTANCE = instance
			return instance
		}
	}
}
