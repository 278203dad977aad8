package com.nornenix.common.tools;

import com.nornenix.common.model.AttachmentsModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件操作：判断、创建、删除、读写、列出文件
 */
public class RxFileTool {

    public static boolean isFileExists(String path) {
        // null and "" give false before a File is built.
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static boolean isDir(String path) {
        return path != null && !path.isEmpty() && new File(path).isDirectory();
    }

    /**
     * True when the directory is there afterwards; "" names no directory and gives false.
     */
    public static boolean createOrExistsDir(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File dir = new File(path);
        // A regular file at path makes mkdirs fail, so the result is false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the file and its parent directories; true when the file is there afterwards.
     */
    public static boolean createOrExistsFile(String path) {
        // A null path throws NullPointerException.
        File file = new File(path);
        if (file.exists()) {
            // An existing directory at path gives false and is left as it is.
            return file.isFile();
        }
        File parent = file.getParentFile();
        // A bare file name has no parent and is created in the working directory.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            // This is false when the file appeared between the exists check and here.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Only regular files are deleted. A directory gives false, so use deleteDir for one.
        return file.isFile() && file.delete();
    }

    /**
     * Deletes everything inside the directory and keeps the directory; false when it is not a
     * directory or something stayed.
     */
    public static boolean delAllFile(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return false;
        }
        boolean all = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // &= still runs the right side after a failure, so every entry is tried.
                all &= f.isDirectory() ? deleteDir(f.getPath()) : f.delete();
            }
        }
        return all;
    }

    /**
     * Deletes the directory with all it holds; a missing directory counts as deleted.
     */
    public static boolean deleteDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return true;
        }
        // The contents go first, because File.delete does not remove a non-empty directory.
        return delAllFile(path) && dir.delete();
    }

    /**
     * The whole file, or null when it can't be read.
     */
    public static byte[] readFile2Bytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readFile2Bytes(String path) {
        return readFile2Bytes(new File(path));
    }

    /**
     * The file's lines joined by "\r\n". An empty file throws StringIndexOutOfBoundsException
     * (no last line break to take off); WebActivity.getPhoneId then writes a new phone id.
     * An unreadable file gives "".
     */
    public static String readFile2String(String path, String charsetName) {
        StringBuilder sb = new StringBuilder();
        // A missing file, or a charset the platform lacks, throws an IOException and gives "".
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charsetName))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine accepts \n, \r and \r\n, so all breaks become \r\n. For example, "a\nb"
                // gives "a\r\nb".
                sb.append(line).append("\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return sb.delete(sb.length() - 2, sb.length()).toString();
    }

    public static boolean writeFileFromString(String path, String content, boolean append) {
        // This also creates the parents. A directory at path gives false.
        if (!createOrExistsFile(path)) {
            return false;
        }
        // With append false, the file is truncated first.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path, append), StandardCharsets.UTF_8)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes (or with append adds) UTF-8 text, creating the parent directories.
     */
    public static void saveFileUTF8(String path, String content, boolean append) throws IOException {
        // This is the same as writeFileFromString, but failures throw instead of returning false.
        if (!createOrExistsFile(path)) {
            throw new IOException("cannot create " + path);
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path, append), StandardCharsets.UTF_8)) {
            writer.write(content);
        }
    }

    /**
     * Copies the stream to the file, replacing it, and closes the stream.
     */
    public static void saveFile(InputStream in, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // The mkdirs result is ignored. A failure shows up as FileNotFoundException on the
            // next line.
            parent.mkdirs();
        }
        // Listing in as a resource closes it even when a write fails. out closes first, then
        // input.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    /**
     * The file as Base64 without line breaks; "" when it can't be read.
     */
    public static String file2Base64(String path) {
        return RxEncodeTool.base64Encode2String(readFile2Bytes(path));
    }

    /**
     * Bytes as B, KB, MB or GB with two decimals, e.g. 1572864 gives "1.50MB".
     */
    public static String FormetFileSize(long size) {
        // Negative sizes land here, so -1 gives "-1B".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Rounding can show the next unit's number. For example, 1048575 gives "1024.00KB".
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        // There is no larger unit, so 2 TiB gives "2048.00GB".
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    public static String getFileSize(String path) {
        // A missing file has length 0, so it gives "0B".
        return FormetFileSize(new File(path).length());
    }

    /**
     * Name, path, size and last-modified time ("yyyy-MM-dd HH:mm:ss", which sorts as text).
     */
    public static AttachmentsModel getFileInfoFromFile(File file) {
        AttachmentsModel model = new AttachmentsModel();
        model.setFileName(file.getName());
        model.setFilePath(file.getPath());
        model.setFileSize(file.length());
        // A missing file's lastModified is 0, so the time is the epoch in the local zone.
        model.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(file.lastModified())));
        return model;
    }

    /**
     * Files under the directory and its subdirectories whose names end with the suffix (any
     * case), e.g. "pdf".
     */
    public static List<AttachmentsModel> listFilesInDirWithFilterAm(String dirPath, String suffix) {
        return GetAllFileName(dirPath, suffix);
    }

    /**
     * Files under the directory and its subdirectories whose names end with the suffix (any
     * case), e.g. ".pdf"; empty when the directory is missing.
     */
    public static ArrayList<AttachmentsModel> GetAllFileName(String dirPath, String suffix) {
        ArrayList<AttachmentsModel> list = new ArrayList<>();
        File[] files = new File(dirPath).listFiles();
        // The result is null when dirPath is missing, is not a directory, or can't be read.
        if (files == null) {
            return list;
        }
        // Locale.US keeps case folding stable. In a Turkish locale, ".TIFF" would lower to a
        // dotless i.
        String end = suffix.toLowerCase(Locale.US);
        for (File f : files) {
            // listFiles gives no fixed order, so the list order can vary between runs.
            if (f.isDirectory()) {
                list.addAll(GetAllFileName(f.getPath(), suffix));
            } else if (f.getName().toLowerCase(Locale.US).endsWith(end)) {
                list.add(getFileInfoFromFile(f));
            }
        }
        return list;
    }
}
