/*
 * Robolectric tests for ConfigManager's AB and config lookups against a local StandInServer, with
 * each Env's storage under a temporary folder. The first test reads prebuilt values and then lets
 * a UserDelegate override them. The second drives TypedWorker.update with header versions below,
 * equal to and above the stored one, and checks which of them cause downloads. tearDown clears
 * userDelegate because it is shared ConfigManager state and would otherwise leak into later tests.
 */
package com.bilibili.lib.blconfig

import com.bilibili.lib.blconfig.internal.DataType
import com.bilibili.lib.blconfig.internal.EnvContext
import com.bilibili.lib.blconfig.internal.TypedContext
import com.bilibili.lib.blconfig.internal.TypedWorker
import kotlinx.coroutines.runBlocking
import localserver.StandInServer
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigManagerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val server = StandInServer.start()

    @After
    fun tearDown() {
        ConfigManager.userDelegate = null
    }

    @Test
    fun prebuiltFlagOverriddenByHost() {
        ConfigManager.init(RuntimeEnvironment.getApplication(), server.baseUrl() + "/blconfig")
        val manager = ConfigManager.of(Env("default", tmp.root))
        // prebuilt_flag is stored as false, so get returns false even with true as the default.
        // For an unknown key get returns null, while getWithDefault returns the default.
        assertFalse(manager.ab().get("prebuilt_flag", true)!!)
        assertNull(manager.ab().get("missing", false))
        assertFalse(manager.ab().getWithDefault("missing", false))
        // The prebuilt AB data has version 5; the second test relies on this when updates 4 and 5
        // fetch nothing.
        assertEquals(5L, manager.ab().version)

        // With the delegate set, its answer for prebuilt_flag beats the stored false. For config
        // keys it answers null with fallbackToOrigin true, and the lookup of an absent key still
        // ends at the default "dv".
        ConfigManager.userDelegate = object : ConfigManager.UserDelegate {
            override val fallbackToOrigin = true
            override fun getConfig(key: String, defVal: String): String? = null
            override fun getAB(key: String, defVal: Boolean): Boolean? = if (key == "prebuilt_flag") true else null
        }
        assertTrue(manager.ab().get("prebuilt_flag", false)!!)
        assertEquals("dv", manager.config().get("absent", "dv"))
    }

    @Test
    fun olderVersionFilteredNewerApplied() = runBlocking {
        ConfigManager.init(RuntimeEnvironment.getApplication(), server.baseUrl() + "/blconfig")
        val context = TypedContext(DataType.AB, EnvContext(Env("default", tmp.root)))
        // cdnPrefix starts with the server's base URL. Stripping it leaves the path under which
        // the version files are uploaded, such as prefix/4.json and prefix/6.json.
        val prefix = context.cdnPrefix.removePrefix(server.baseUrl())
        val client = OkHttpClient()
        for (ver in listOf(4, 6)) {
            client.newCall(Request.Builder().url(server.baseUrl() + "$prefix/$ver.json")
                .put(RequestBody.create(MediaType.get("application/json"), "{\"prebuilt_flag\":true,\"v\":$ver,\"max_party\":4}"))
                .build()).execute().close()
        }
        val worker = TypedWorker(context)
        val before = server.received.size
        // Neither 4 nor 5 is newer than the stored 5, so the server sees no new request,
        // headerVersion stays 5 and local data stays off.
        worker.update(4)
        worker.update(5)
        assertEquals(before, server.received.size)
        assertEquals(5L, context.headerVersion)
        assertFalse(context.useLocalData)

        // Version 6 is newer: the worker fetches 6.json, stores its values, records dataVersion
        // "6" and switches to local data. The JSON number 4 for max_party is stored as the string
        // "4".
        worker.update(6)
        assertEquals(6L, context.headerVersion)
        assertEquals("6", context.dataVersion)
        assertTrue(context.useLocalData)
        assertEquals(true, context.dataSp.getBoolean("prebuilt_flag", false))
        assertEquals("4", context.dataSp.getString("max_party", null))

        // No 9.json was uploaded, so the fetch fails and 9 is put in mBlack. The repeated
        // update(9) then sends no request.
        worker.update(9)
        assertTrue(worker.mBlack.containsKey(9L))
        val requests = server.received.size
        worker.update(9)
        assertEquals(requests, server.received.size)
        assertNull(context.dataSp.getString("missing", null))
    }
}
