package com.renvavo.staff.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** The app's Room database: the offline queue of location points. */
@Database(entities = [PendingLocation::class], version = 1, exportSchema = false)
abstract class StaffDatabase : RoomDatabase() {
    abstract fun pendingLocations(): PendingLocationDao

    companion object {
        /** Opens the app's database file; Room finds StaffDatabase_Impl by name. */
        fun create(ctx: Context): StaffDatabase =
            Room.databaseBuilder(ctx.applicationContext, StaffDatabase::class.java, "staff.db").build()
    }
}
