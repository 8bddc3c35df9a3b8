// Stand-in for the Alibaba real-person (face) verification SDK (com.alibaba.security.rp): every
// verification answers AUDIT_FAIL on the main thread, unless a test set the next answer with setNextAudit.
package com.alibaba.security.rp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPSDK {
    public enum AUDIT { AUDIT_NOT, AUDIT_IN_AUDIT, AUDIT_PASS, AUDIT_FAIL, AUDIT_EXCEPTION }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit, String code);
    }

    private static AUDIT nextAudit;

    /**
     * Does nothing here; the SDK sets itself up with this context before start() can run.
     */
    public static void initialize(Context context) {
    }

    /** The answer of the next start() only. */
    public static synchronized void setNextAudit(AUDIT audit) {
        nextAudit = audit;
    }

    public static void start(String token, Context context, final RPCompletedListener listener) {
        final AUDIT audit;
        synchronized (RPSDK.class) {
            audit = nextAudit != null ? nextAudit : AUDIT.AUDIT_FAIL;
            nextAudit = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuditResult(audit, audit == AUDIT.AUDIT_PASS ? "0" : "-1");
            }
        });
    }
}
