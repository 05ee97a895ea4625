package app.clipboard;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads the urls in order on the calling thread. sequence and successCount can be shared by
 * several tasks, so numbering continues across them.
 */
public final class BatchDownloadTask implements Runnable {
    public final List urls;
    public final AtomicInteger sequence;
    public final AtomicInteger successCount;

    @Override
    public final void run() {
        for (int i = 0; i < urls.size(); i++) {
            String suffix;
            // Indexes below 10 are zero-padded: 7 gives 07 and 12 stays 12, so names keep a fixed
            // width up to 99.
            int index = sequence.incrementAndGet();
            if (index < 10) {
                suffix = "0".concat(String.valueOf(index));
            } else {
                suffix = String.valueOf(index);
            }
            final String fileName = DownloadHelper.timestampForFile() + suffix;
            final String url = (String) urls.get(i);
            int result = DownloadHelper.downloadFile(url, false, fileName);
            // Only a result of 1 counts as a success.
            if (result == 1) {
                successCount.incrementAndGet();
            }
        }
    }

    public BatchDownloadTask(List urls, AtomicInteger sequence, AtomicInteger successCount) {
        this.urls = urls;
        this.sequence = sequence;
        this.successCount = successCount;
    }
}
