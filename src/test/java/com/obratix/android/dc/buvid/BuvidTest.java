/*
 * Checks how the buvid is created, kept in preferences and shared with DeviceUtil, and how an
 * environment.pub file in public Documents storage replaces it. restartProcessState clears, by
 * reflection, the static and singleton state that outlives a test, so each run starts like a fresh
 * process. BiliIds.initialize comes before EnvironmentManager.initBuvid, and SPUtils.getBuvid and
 * DeviceUtil then read the result. setUp marks external storage as mounted so the file can be
 * looked for.
 */
package com.obratix.android.dc.buvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;
import com.obratix.android.dc.buvid.file.BuvidV2Helper;
import com.obratix.android.dc.buvid.file.CodingProtocol;
import com.obratix.android.dc.buvid.file.EnvironmentManager;
import com.obratix.android.dc.buvid.file.ExternalStorageCache;
import com.obratix.android.dc.buvid.file.PersistEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class BuvidTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        restartProcessState();
    }

    /** What a new process starts with: nothing loaded from files, no buvid in memory. */
    private static void restartProcessState() throws Exception {
        // Marks the external storage cache as not loaded, so the next init reads the file again.
        Field loaded = ExternalStorageCache.class.getDeclaredField("sStorageLoaded");
        loaded.setAccessible(true);
        ((AtomicBoolean) loaded.get(null)).set(false);
        Field cached = BuvidV2Helper.class.getDeclaredField("mBuvid2");
        cached.setAccessible(true);
        // Clears the buvid held by the BuvidV2Helper singleton.
        cached.set(BuvidV2Helper.getInstance(), "");
        Field device = DeviceUtil.class.getDeclaredField("sInstance");
        device.setAccessible(true);
        // Dropping the singleton makes the next DeviceUtil.getInstance build a new instance.
        device.set(null, null);
    }

    private static void writeEnvFile(String json, boolean goodChecksum) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        dir.mkdirs();
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        // The file holds the checksum bytes of the JSON followed by the JSON itself.
        byte[] crc = CodingProtocol.getChecksum(data);
        if (!goodChecksum) {
            // Flipping one bit of byte 7 keeps the length the same but breaks the match, so the
            // reader must reject the file.
            crc[7] ^= 1;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "environment.pub"))) {
            out.write(crc);
            out.write(data);
        }
    }

    @Test
    public void buvidIsGeneratedOnceKeptInPrefsAndSharedWithDeviceUtil() throws Exception {
        BiliIds.initialize(context);
        EnvironmentManager.getInstance().initBuvid();
        PersistEnv env = SPUtils.getBuvid(context);
        assertNotNull(env);
        // The pattern is X, then one of Z, Y, X or W, then 35 uppercase hex digits, 37 characters
        // in all; on failure, the buvid itself is the message.
        assertTrue(env.curBuvid, env.curBuvid.matches("X[ZYXW][0-9A-F]{35}"));

        // After a simulated restart, the value is read back from preferences instead of being
        // generated again.
        restartProcessState();
        BiliIds.initialize(context);
        EnvironmentManager.getInstance().initBuvid();
        assertEquals(env.curBuvid, SPUtils.getBuvid(context).curBuvid);
        assertEquals(env.curBuvid, DeviceUtil.getInstance(context).getBuvidV2(ValueType.CACHE));
    }

    @Test
    public void buvidCanBeSetAfterNoEnvFileWasFound() throws Exception {
        // init runs with no environment file present, and setBuvid afterwards must still take
        // effect.
        ExternalStorageCache.init();
        ExternalStorageCache.setBuvid("XYSETAFTERLOAD");
        assertEquals("XYSETAFTERLOAD", ExternalStorageCache.getBuvid());
    }

    @Test
    public void envFileWithGoodChecksumReplacesTheBuvidAndCorruptOneIsIgnored() throws Exception {
        // Generated first, so the checks below compare against a known value.
        String generated = DeviceUtil.getInstance(context).getBuvidV2(ValueType.CACHE);

        writeEnvFile("{\"buvid\":\"OLDSTYLE\",\"buvid2\":\"XZFILEBUVID\"}", false);
        BiliIds.initialize(context);
        EnvironmentManager.getInstance().initBuvid();
        // The corrupt file is ignored, leaving the generated buvid in place.
        assertEquals(generated, SPUtils.getBuvid(context).curBuvid);

        writeEnvFile("{\"buvid\":\"OLDSTYLE\",\"buvid2\":\"XZFILEBUVID\"}", true);
        // The restart forces the good file to be loaded afresh.
        restartProcessState();
        BiliIds.initialize(context);
        EnvironmentManager.getInstance().initBuvid();
        PersistEnv env = SPUtils.getBuvid(context);
        assertEquals("XZFILEBUVID", env.curBuvid);
        // The replaced value moves to oldBuvid, and DeviceUtil reports it as V1; the file's buvid
        // field is not used for that.
        assertEquals(generated, env.oldBuvid);
        DeviceUtil util = DeviceUtil.getInstance(context);
        assertEquals("XZFILEBUVID", util.getBuvidV2(ValueType.CACHE));
        assertEquals(generated, util.getBuvidV1(ValueType.CACHE));
    }
}
