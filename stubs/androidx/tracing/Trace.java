// Stand-in for androidx.tracing:tracing (Google Maven only): trace sections that Glide opens, on the framework Trace.
package androidx.tracing;

public final class Trace {
    private Trace() {
    }

    public static void beginSection(String label) {
        android.os.Trace.beginSection(label.length() <= 127 ? label : label.substring(0, 127));
    }

    public static void endSection() {
        android.os.Trace.endSection();
    }
}
