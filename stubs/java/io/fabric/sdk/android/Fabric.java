// Stand-in for Fabric: keeps the kits it is given; the stand-in kits need no start-up, so Fabric.with
// tells the initialization callback of success at once. The Fabric last started is kept for runs and
// tests to read (getKits, a stand-in getter).
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric started;

    private final List<Kit> kits;
    private final InitializationCallback<Fabric> initializationCallback;

    private Fabric(Builder builder) {
        kits = builder.kits;
        initializationCallback = builder.initializationCallback;
    }

    public static Fabric with(Fabric fabric) {
        started = fabric;
        if (fabric.initializationCallback != null) {
            fabric.initializationCallback.success(fabric);
        }
        return fabric;
    }

    /** Stand-in getter: the kits of the Fabric last started, or null. */
    public static List<Kit> getKits() {
        return started == null ? null : started.kits;
    }

    public static class Builder {
        private List<Kit> kits = Arrays.asList();
        private InitializationCallback<Fabric> initializationCallback;

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            this.kits = Arrays.asList(kits);
            return this;
        }

        public Builder initializationCallback(InitializationCallback<Fabric> callback) {
            initializationCallback = callback;
            return this;
        }

        public Fabric build() {
            return new Fabric(this);
        }
    }
}
