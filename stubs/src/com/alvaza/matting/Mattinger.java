// Stand-in (not the real engine): the native matting (cut-out) model runner. The model library can't be loaded
// here, so no mask is produced: process fails with "model unavailable" and processSync returns null, which
// callers report as "not recognised".
package com.alvaza.matting;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class Mattinger {
    private final MattingerFactory.MattingerOption option;
    private boolean closed;

    Mattinger(MattingerFactory.MattingerOption option) {
        this.option = option;
    }

    public Task<MattingResult> process(InputImage image) {
        return Tasks.forException(new IllegalStateException("Matting model unavailable"));
    }

    public MattingResult processSync(InputImage image) {
        return null;
    }

    public void close() {
        closed = true;
    }
}
