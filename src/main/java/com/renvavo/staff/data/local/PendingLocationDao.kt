/*
 * Declares the offline location queue's Room operations. Points are added one at a time, read
 * oldest first by capture time, deleted by id once sent, or all removed, and a Flow tracks how
 * many rows are queued.
 */
package com.renvavo.staff.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** The offline location queue. */
@Dao
interface PendingLocationDao {
    /**
     * REPLACE makes a point that reuses an existing locationId overwrite the old row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(point: PendingLocation)

    @Query("SELECT * FROM pending_locations ORDER BY capturedAt ASC LIMIT :n")
    suspend fun oldest(n: Int): List<PendingLocation>

    @Query("DELETE FROM pending_locations WHERE locationId IN (:ids)")
    suspend fun delete(ids: List<String>)

    @Query("DELETE FROM pending_locations")
    suspend fun clear()

    @Query("SELECT COUNT(*) FROM pending_locations")
    fun countFlow(): Flow<Int>
}
