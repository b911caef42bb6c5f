package com.galnero.common.data;

import com.galnero.common.utils.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 磁盘LRU缓存。每条缓存有 valueCount 个值，分别保存在目录下的 key.0、key.1 ... 文件中。
 * <p>
 * The journal file holds the line "appVersion valueCount" followed by the keys, least recently
 * used first. flush() rewrites it, so only entries committed before a flush survive a reopen.
 * On open, a journal with another appVersion or valueCount (or none) empties the directory, and
 * files that belong to no listed entry are deleted. Once the values pass maxSize, the least
 * recently used entries are removed.
 */
public final class DiskLruCache {

    private static final String JOURNAL_FILE = "journal";
    private static final String JOURNAL_FILE_TMP = "journal.tmp";

    private final File directory;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;

    /** Total length in bytes of all value files of the listed entries. */
    private long size = 0;

    /** Key to the entry's length in bytes, in access order. */
    private final LinkedHashMap<String, Long> lruEntries = new LinkedHashMap<String, Long>(0, 0.75f, true);

    /** Keys with an editor that has not been committed. */
    private final Set<String> editing = new HashSet<String>();

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        cache.readJournal();
        return cache;
    }

    /**
     * Returns null while another editor for the key is open.
     */
    public synchronized Editor edit(String key) throws IOException {
        if (editing.contains(key)) {
            return null;
        }
        editing.add(key);
        return new Editor(key);
    }

    /**
     * Returns null when there is no committed entry for the key. The streams are opened here, so
     * a later remove or edit does not change what the snapshot reads.
     */
    public synchronized Snapshot get(String key) throws IOException {
        if (lruEntries.get(key) == null) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(getCleanFile(key, i));
            }
        } catch (FileNotFoundException e) {
            // A value file was deleted outside the cache.
            for (InputStream in : ins) {
                if (in != null) {
                    in.close();
                }
            }
            return null;
        }
        return new Snapshot(ins);
    }

    public synchronized void remove(String key) throws IOException {
        Long length = lruEntries.remove(key);
        if (length == null) {
            return;
        }
        for (int i = 0; i < valueCount; i++) {
            File file = getCleanFile(key, i);
            if (file.exists() && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
        }
        size -= length;
    }

    /**
     * Trims the cache to maxSize and writes the journal.
     */
    public synchronized void flush() throws IOException {
        trimToSize();
        writeJournal();
    }

    private synchronized void completeEdit(Editor editor) throws IOException {
        String key = editor.key;
        try {
            for (int i = 0; i < valueCount; i++) {
                if (editor.streams[i] == null) {
                    continue;
                }
                editor.streams[i].close();
                editor.streams[i] = null;
                File clean = getCleanFile(key, i);
                if (!getTmpFile(key, i).renameTo(clean)) {
                    throw new IOException("failed to commit " + clean);
                }
            }
        } finally {
            editor.done = true;
            editing.remove(key);
        }

        Long oldLength = lruEntries.remove(key);
        if (oldLength != null) {
            size -= oldLength;
        }
        // An entry counts only once every value has been written, here or by an earlier commit.
        long length = getEntryLength(key);
        if (length >= 0) {
            lruEntries.put(key, length);
            size += length;
        }
        trimToSize();
    }

    private void trimToSize() throws IOException {
        while (size > maxSize && !lruEntries.isEmpty()) {
            String eldestKey = lruEntries.keySet().iterator().next();
            remove(eldestKey);
        }
    }

    private void readJournal() throws IOException {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        List<String> keys = new ArrayList<String>();
        boolean valid = false;
        File journal = new File(directory, JOURNAL_FILE);
        if (journal.exists()) {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(journal), "UTF-8"));
            try {
                valid = (appVersion + " " + valueCount).equals(reader.readLine());
                String line;
                while (valid && (line = reader.readLine()) != null) {
                    if (line.length() > 0) {
                        keys.add(line);
                    }
                }
            } finally {
                reader.close();
            }
        }
        if (!valid) {
            keys.clear();
            deleteContents(directory);
        }

        Set<String> knownFiles = new HashSet<String>();
        knownFiles.add(JOURNAL_FILE);
        for (String key : keys) {
            long length = getEntryLength(key);
            if (length >= 0) {
                lruEntries.put(key, length);
                size += length;
                for (int i = 0; i < valueCount; i++) {
                    knownFiles.add(getCleanFile(key, i).getName());
                }
            }
        }
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!knownFiles.contains(file.getName())) {
                    deleteRecursively(file);
                }
            }
        }
        writeJournal();
    }

    private void writeJournal() throws IOException {
        File tmp = new File(directory, JOURNAL_FILE_TMP);
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8"));
        try {
            writer.write(appVersion + " " + valueCount + "\n");
            for (String key : lruEntries.keySet()) {
                writer.write(key);
                writer.write("\n");
            }
        } finally {
            writer.close();
        }
        if (!tmp.renameTo(new File(directory, JOURNAL_FILE))) {
            throw new IOException("failed to write journal in " + directory);
        }
    }

    /**
     * Sum of the value file lengths, or -1 when any value file is missing.
     */
    private long getEntryLength(String key) {
        long length = 0;
        for (int i = 0; i < valueCount; i++) {
            File file = getCleanFile(key, i);
            if (!file.isFile()) {
                return -1;
            }
            length += file.length();
        }
        return length;
    }

    private File getCleanFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private File getTmpFile(String key, int index) {
        return new File(directory, key + "." + index + ".tmp");
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }
    }

    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            deleteContents(file);
        }
        file.delete();
    }

    /**
     * Writes the values of one entry. Nothing is visible to get() until commit(). An editor that
     * is not committed must be aborted, or the key can't be edited again.
     */
    public final class Editor {
        private final String key;
        private final OutputStream[] streams;
        /** Set once the editor is committed or aborted, so it no longer holds the key. */
        private boolean done;

        private Editor(String key) {
            this.key = key;
            this.streams = new OutputStream[valueCount];
        }

        /**
         * Opens a new, empty value file for the index. commit() closes the stream.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (streams[index] != null) {
                    streams[index].close();
                }
                streams[index] = new FileOutputStream(getTmpFile(key, index));
                return streams[index];
            }
        }

        public void commit() throws IOException {
            completeEdit(this);
        }

        /**
         * Closes the streams, deletes what they wrote and frees the key. Does nothing once the
         * editor is committed or aborted.
         */
        public void abort() {
            synchronized (DiskLruCache.this) {
                if (done) {
                    return;
                }
                done = true;
                for (int i = 0; i < valueCount; i++) {
                    FileUtil.closeQuietly(streams[i]);
                    streams[i] = null;
                    getTmpFile(key, i).delete();
                }
                editing.remove(key);
            }
        }
    }

    /**
     * The values of one entry as they were when get() returned.
     */
    public final class Snapshot {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }
    }
}
