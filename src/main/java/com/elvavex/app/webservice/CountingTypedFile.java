/*
 * Sends a file as a Retrofit upload body in 4096-byte chunks and reports progress to a listener.
 * The progress is a fraction of the file length, which is read once at construction.
 */
package com.elvavex.app.webservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

public class CountingTypedFile extends TypedFile
{
    private static final int BUFFER_SIZE = 4096;
    private final ProgressListener listener;
    private long fileSize;
    public CountingTypedFile(String mimeType, File file, ProgressListener listener) {
        super(mimeType, file);
        this.listener = listener;
        fileSize = file.length();
    }
    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        FileInputStream in = new FileInputStream(super.file());
        long total = 0;
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                total += read;
                // The fraction is reported before each chunk is written; for a 10000-byte file the
                // calls carry about 0.41, 0.82 and 1.0. An empty file ends the loop at once and
                // triggers no calls.
                listener.transferred(total/(float)fileSize);
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    public static interface ProgressListener
    {
        void transferred(float num);
    }
}
