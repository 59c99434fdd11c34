/*
 * Checks the Room task table in an in-memory database. Inserting a row with an existing task id
 * replaces it, and a query for a process also returns rows with a null process. Deletion works
 * both by id and by entity.
 */
package com.common.bili.laser

import androidx.room.Room
import com.common.bili.laser.internal.db.LaserDatabase
import com.common.bili.laser.internal.db.TaskEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TaskDaoTest {
    /**
     * Fills every other column with fixed values, so rows differ only in id, process and flag.
     */
    private fun task(id: String, process: String?, flag: Int = 0) =
        TaskEntity(id, "u-$id", 42L, "buvid", null, "2024-01-01", null, 1, "/f/$id", 2, "from", "type", flag, process)

    @Test
    fun insertQueryByProcessDelete() {
        // allowMainThreadQueries lets the test call the DAO directly on the test thread.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), LaserDatabase::class.java)
            .allowMainThreadQueries().build()
        val dao = db.taskDao()
        dao.insert(listOf(task("a", "main"), task("b", "push"), task("c", null)))
        // Reinserting a with flag 7 replaces the first row: the query below finds a single a, with
        // flag 7.
        dao.insert(listOf(task("a", "main", flag = 7)))

        val main = dao.queryAll("main").sortedBy { it.taskId }
        // c has a null process yet comes back for "main", while b from "push" does not.
        assertEquals(listOf("a", "c"), main.map { it.taskId })
        assertEquals(7, main[0].flag)
        assertEquals(42L, main[0].mid)
        assertEquals("/f/a", main[0].filePath)

        dao.delete("a")
        // A freshly built entity with c's id is enough to delete the stored c.
        dao.delete(listOf(task("c", null)))
        assertEquals(emptyList<String>(), dao.queryAll("main").map { it.taskId })
        assertEquals(listOf("b"), dao.queryAll("push").map { it.taskId })
        db.close()
    }
}
