/*
 * Describes one download request and its run-time state. The Builder gathers the uri, priority,
 * retry count, timeouts, target directory or file path and cache policy, and build() passes it to
 * the constructor, which checks for nulls and fixes those values. A dispatcher is then attached to
 * give the task a queue index. Listener, context, state and file name are set during the run, and
 * notifyDispatcher reports back through finish. compareTo orders tasks by priority and then by
 * age, so they can sit in a sorted or priority queue.
 */
package com.galrerio.cr.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadTask implements Comparable {

    private static final byte[] encodedData = {};

    /**
     * A mutable static that some calls mask to form decode arguments; with 229, decodeSeed & 0x153
     * gives 65, so changing it changes the strings those calls produce.
     */
    private static int decodeSeed = 229;
    private static final String defaultDirectory;

    static {
        // Runs once at class load, before any Builder copies defaultDirectory as its default; the
        // value is the external storage root joined to a name produced by decode.
        defaultDirectory = Environment.getExternalStorageDirectory().toString() + File.separator + decode(45, encodedData[30], 50);
    }

    private final Uri uri;
    private final CachePolicy cachePolicy;
    private final String directory;
    private final long readTimeoutMillis;
    private final long connectTimeoutMillis;
    /**
     * Atomic so that concurrent decrements are not lost.
     */
    private final AtomicInteger retryCount;
    private final long createdAt;
    private final Priority priority;
    private DownloadListener listener;
    private Context context;
    private boolean cancelled = false;
    private String filePath;
    /**
     * Stays -1 until attachDispatcher assigns the dispatcher's next index.
     */
    private int queueIndex = -1;
    private TaskDispatcher dispatcher;
    private TaskState state;

    /**
     * Priority, directory and cache policy pass through checkNotNull, so a null given to their
     * setters fails only here at build(); uri is copied without a check, every task starts
     * PENDING, and createdAt is stamped at construction for tie-breaking.
     */
    private DownloadTask(Builder builder) {
        uri = builder.uri;
        priority = DownloadUtils.checkNotNull(builder.priority, decode(encodedData[25], encodedData[25] | 0xf,
                (encodedData[25] | 0xf) + 3));
        retryCount = new AtomicInteger(builder.retryCount);
        directory = DownloadUtils.checkNotNull(builder.directory, decode(encodedData[27], 27, 45));
        filePath = builder.filePath;
        cachePolicy = DownloadUtils.checkNotNull(builder.cachePolicy, decode(encodedData[27], encodedData[15] - 1, encodedData[25]));
        readTimeoutMillis = builder.readTimeoutMillis;
        connectTimeoutMillis = builder.connectTimeoutMillis;
        state = TaskState.PENDING;
        createdAt = System.currentTimeMillis();
    }

    @Override
    public int compareTo(Object o) {
        return comparePriority((DownloadTask) o);
    }

    /**
     * A higher Priority ordinal sorts first, because other.ordinal() - me.ordinal() is negative
     * when this task's ordinal is larger; for example, ordinals 2 and 1 give 1 - 2 = -1, so the
     * ordinal-2 task goes ahead. With equal priority, the task created earlier sorts first, using
     * the difference of creation times cast to int.
     */
    public int comparePriority(DownloadTask another) {
        Priority me = getPriority();
        Priority other = another.getPriority();
        return me == other ? (int) (createdAt - another.createdAt) : other.ordinal() - me.ordinal();
    }

    Priority getPriority() {
        return priority;
    }

    DownloadListener getListener() {
        return listener;
    }

    void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    /**
     * Stores the dispatcher and takes a queue index from it; notifyDispatcher reports only to a
     * dispatcher attached here.
     */
    void attachDispatcher(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        queueIndex = this.dispatcher.nextQueueIndex();
    }

    void setState(TaskState state) {
        this.state = state;
    }

    TaskState getState() {
        return state;
    }

    int getQueueIndex() {
        return queueIndex;
    }

    /**
     * Returns the count after decrementing; with the builder default of 1, the first call returns
     * 0 and later calls go negative.
     */
    int decrementRetryCount() {
        return retryCount.decrementAndGet();
    }

    long getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    long getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    void setContext(Context context) {
        this.context = context;
    }

    Uri getUri() {
        return uri;
    }

    /**
     * Replaces any path from the builder with directory plus fileName. A separator is added unless
     * directory already ends with the string decode yields here. Missing parent directories are
     * then created, and the mkdirs result is not checked.
     */
    void setFileName(String fileName) {
        String separator = directory.endsWith(decode(decodeSeed & 0x153, encodedData[25], encodedData[25])) ? "" : File.separator;
        filePath = directory + separator + fileName;

        File temp = new File(filePath);
        if (!temp.getParentFile().exists()) {
            temp.getParentFile().mkdirs();
        }
    }

    String getFilePath() {
        return filePath;
    }

    /**
     * Appends a suffix produced by decode to whatever path getFilePath currently returns.
     */
    String getTempFilePath() {
        return getFilePath()
                + decode(encodedData[3] - 1, encodedData[23], encodedData[23]);
    }

    boolean isCancelled() {
        return cancelled;
    }

    /**
     * Does nothing until attachDispatcher has run.
     */
    void notifyDispatcher() {
        if (dispatcher != null) {
            dispatcher.finish(this);
        }
    }

    // Rebuilds an obfuscated string from encodedData
    private static String decode(int valueSeed, int lengthSeed, int indexSeed) {
        int value = 112 - valueSeed;
        int index = 53 - indexSeed;
        byte[] data = encodedData;
        int length = lengthSeed + 1;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        if (data == null) {
            value = value + last - 5;
        }
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            value = data[index] + value - 5;
            pos++;
        }
    }

    /**
     * Defaults are one retry, 3000 ms connect and read timeouts, NORMAL priority, the
     * external-storage default directory and the DEFAULT cache policy. Setters validate their
     * input and return this so calls can be chained.
     */
    public static final class Builder {

        private static final byte[] encodedData = {};
        /**
         * Serves the same role as the outer field: 60 & 0xe7 gives 36 and 60 << 1 gives 120 as
         * decode arguments.
         */
        private static int decodeSeed = 60;
        private Uri uri;
        private int retryCount = 1;
        private long connectTimeoutMillis = 3000;
        private long readTimeoutMillis = 3000;
        private Priority priority = Priority.NORMAL;
        private String directory = defaultDirectory;
        private String filePath;
        private CachePolicy cachePolicy = CachePolicy.DEFAULT;

        /**
         * Parses the string, then applies the same null and scheme checks as setUri(Uri).
         */
        public Builder setUri(String uriPath) {
            return setUri(Uri.parse(uriPath));
        }

        /**
         * Rejects a null uri and any scheme that matches neither of the two strings produced by
         * decode. A relative uri has a null scheme, fails both equals calls and is rejected. The
         * field is assigned before the scheme check, so a rejected uri stays stored in the
         * builder.
         */
        public Builder setUri(Uri uri) {
            this.uri = DownloadUtils.checkNotNull(uri, decode(-encodedData[25], -encodedData[38], encodedData[24]));
            String scheme = uri.getScheme();
            if (!decode(37, -encodedData[100], encodedData[73]).equals(scheme)
                    && !decode(decodeSeed & 0xe7, encodedData[103], encodedData[73]).equals(scheme)) {
                throw new IllegalArgumentException(decode(encodedData[51], encodedData[24], encodedData[24]));
            }
            return this;
        }

        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        /**
         * Only a path naming an existing directory is rejected; a path that does not exist yet is
         * accepted, and a null path makes new File throw NullPointerException.
         */
        public Builder setFilePath(String filePath) {
            File file = new File(filePath);
            if (!file.isDirectory()) {
                this.filePath = filePath;
            } else {
                throw new IllegalArgumentException(decode(encodedData[24], encodedData[24] | 0x34, encodedData[78] - 1));
            }
            return this;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Zero is allowed, which leaves no retries; only negative counts are rejected.
         */
        public Builder setRetryCount(int retryCount) {
            if (retryCount < 0) {
                throw new IllegalArgumentException(decode(encodedData[47], encodedData[7], encodedData[8]));
            }
            this.retryCount = retryCount;
            return this;
        }

        /**
         * The timeout must be positive, and the TimeUnit is null-checked only after that. The
         * converted value must fit in an int: 24 days is 2,073,600,000 ms and passes, while 25
         * days is 2,160,000,000 ms, above 2,147,483,647, and is rejected.
         */
        public Builder setConnectTimeout(long timeout, TimeUnit timeUnit) {
            if (timeout <= 0) {
                throw new IllegalArgumentException(decode(encodedData[47], 109, encodedData[7]));
            }
            long millisTimeout = DownloadUtils.checkNotNull(timeUnit, decode(-encodedData[13], -encodedData[13] | 0x22, encodedData[24]))
                    .toMillis(timeout);
            if (millisTimeout > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(decode(23, 97, encodedData[7]));
            }
            this.connectTimeoutMillis = millisTimeout;
            return this;
        }

        /**
         * Unlike the connect timeout, zero passes here because only negative values are rejected;
         * the same int-range limit on milliseconds then applies.
         */
        public Builder setReadTimeout(long timeout, TimeUnit timeUnit) {
            if (timeout < 0) {
                throw new IllegalArgumentException(decode(-encodedData[13], decodeSeed << 1, encodedData[7]));
            }
            long millisTimeout = DownloadUtils.checkNotNull(timeUnit, decode(-encodedData[13], -encodedData[13] | 0x22, encodedData[24]))
                    .toMillis(timeout);
            if (millisTimeout > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(decode(23, 97, encodedData[7]));
            }
            this.readTimeoutMillis = millisTimeout;
            return this;
        }

        public Builder setCachePolicy(CachePolicy policy) {
            this.cachePolicy = policy;
            return this;
        }

        /**
         * Each call builds a new task from the builder's current values, so one builder can
         * produce several tasks with separate retry counters.
         */
        public DownloadTask build() {
            return new DownloadTask(this);
        }

        // Rebuilds an obfuscated string from this builder's encodedData
        private static String decode(int lengthSeed, int indexSeed, int valueSeed) {
            int length = 41 - lengthSeed;
            int value = 117 - valueSeed;
            byte[] data = encodedData;
            int index = 124 - indexSeed;
            byte[] out = new byte[length];
            int last = length - 1;
            int pos = 0;
            if (data == null) {
                value = last + index + 1;
                index++;
            }
            while (true) {
                out[pos] = (byte) value;
                if (pos == last) {
                    return new String(out, 0).intern();
                }
                byte next = data[index];
                pos++;
                value = next + value + 1;
                index++;
            }
        }
    }

}
