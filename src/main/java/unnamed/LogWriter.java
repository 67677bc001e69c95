package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends log lines to a file in the app's files folder (used by LoggerUtil for failed API
 * requests). The flags and the size limit of create are kept as given; the file name defaults to
 * "api.log" when none is given.
 */
public class LogWriter {

    private final File file;

    private LogWriter(final File file) {
        this.file = file;
    }

    public static LogWriter create(final Context context, final boolean flag1, final boolean flag2,
                                   final boolean flag3, final Object extra, final int limit,
                                   final String name, final boolean flag4) throws IOException {
        final File dir = context.getFilesDir();
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            throw new IOException("no files folder");
        }
        return new LogWriter(new File(dir, name == null || name.isEmpty() ? "api.log" : name));
    }

    public synchronized void write(final String message) {
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(message);
            writer.write('\n');
        } catch (IOException e) {
            android.util.Log.e("LogWriter", "write failed", e);
        }
    }
}
