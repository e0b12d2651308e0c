package android.app;

import android.database.Cursor;

/** The DownloadManager a guest gets: every call goes to the real manager. */
public class DownloadManagerProxy extends DownloadManager {
    private final DownloadManager real;

    public DownloadManagerProxy(DownloadManager real) {
        super(ActivityThread.currentApplication());
        this.real = real;
    }

    @Override
    public long enqueue(Request request) {
        return real.enqueue(request);
    }

    @Override
    public int remove(long... ids) {
        return real.remove(ids);
    }

    @Override
    public Cursor query(Query query) {
        return real.query(query);
    }
}
