package com.nornenix.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nornenix.common.model.AttachmentsModel;
import java.io.File;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RxFileToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** WebActivity.getPhoneId: an empty id file throws, so that a new id gets written. */
    @Test
    public void phoneIdFileIsWrittenAndReadBackAndAnEmptyOneThrows() {
        String path = new File(tmp.getRoot(), "Download/siitmobile.txt").getPath();
        assertTrue(RxFileTool.createOrExistsFile(path));
        try {
            RxFileTool.readFile2String(path, "utf-8");
            fail();
        } catch (StringIndexOutOfBoundsException expected) {
        }
        assertTrue(RxFileTool.writeFileFromString(path, "0123456789abcdef", false));
        assertEquals("0123456789abcdef", RxFileTool.readFile2String(path, "utf-8"));
    }

    /** The file selector lists pdf and ofd files in the download folders and below. */
    @Test
    public void fileSelectorListsMatchingFilesInSubfolders() throws Exception {
        tmp.newFolder("QQBrowser", "文档");
        tmp.newFile("QQBrowser/文档/a.pdf");
        tmp.newFile("QQBrowser/B.PDF");
        tmp.newFile("QQBrowser/c.txt");
        List<AttachmentsModel> list = RxFileTool.listFilesInDirWithFilterAm(new File(tmp.getRoot(), "QQBrowser").getPath(), "pdf");
        assertEquals(2, list.size());
        for (AttachmentsModel m : list) {
            assertTrue(new File(m.getFilePath()).isFile());
            assertTrue(m.getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
        assertTrue(RxFileTool.GetAllFileName(new File(tmp.getRoot(), "missing").getPath(), ".pdf").isEmpty());
    }

    /** PhotoSDkApi's cache clearing (optype 3) empties the barcode folder. */
    @Test
    public void clearingABarcodeCacheEmptiesItsFolder() throws Exception {
        File barcode = tmp.newFolder("photograph", "B1");
        tmp.newFolder("photograph", "B1", "01");
        tmp.newFile("photograph/B1/01/x.jpg");
        tmp.newFile("photograph/B1/y.jpg");
        assertTrue(RxFileTool.delAllFile(barcode.getPath()));
        assertTrue(barcode.isDirectory());
        assertEquals(0, barcode.list().length);
        assertFalse(RxFileTool.delAllFile(new File(barcode, "none").getPath()));
    }
}
