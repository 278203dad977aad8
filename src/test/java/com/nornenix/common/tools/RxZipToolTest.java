package com.nornenix.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RxZipToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** UPDATE_APP: the web package is saved with progress for the top window, then unpacked. */
    @Test
    public void updatePackageIsSavedWithProgressAndUnpacked() throws Exception {
        byte[] pack = zip("www/index.html", "<html>new</html>");
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        String zipPath = new File(tmp.getRoot(), "zip/www.zip").getPath();
        RxZipTool.saveZip(new ByteArrayInputStream(pack), zipPath, pack.length, handler);
        shadowOf(Looper.getMainLooper()).idle();
        Message last = messages.get(messages.size() - 1);
        assertEquals(4, last.what);
        assertEquals("正在更新 100%", last.obj);

        File files = tmp.newFolder("files");
        new File(files, "www").mkdirs();
        Files.write(new File(files, "www/index.html").toPath(), "old".getBytes());
        assertTrue(RxZipTool.unzipFile(zipPath, files.getPath()));
        assertEquals("<html>new</html>", new String(Files.readAllBytes(new File(files, "www/index.html").toPath()), StandardCharsets.UTF_8));

        File evil = tmp.newFile("evil.zip");
        Files.write(evil.toPath(), zip("../outside.txt", "x"));
        assertFalse(RxZipTool.unzipFile(evil.getPath(), files.getPath()));
        assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
    }
}
