/*
 * Base for a component that a host sets up and then runs in the background. initialize must come
 * before execute: it stores the host, wraps the context in a KitContext scoped to the identifier
 * and path, and keeps the callback and init config; execute then hands initializationTask to the
 * host's executor. Kits are ordered through compareTo by their DependsOn annotations, so a kit
 * sorts after the kits it names.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public abstract class Kit<Result> implements Comparable {
    KitHost fabric;
    Context context;
    Callback<Result> initializationCallback;
    KitInitConfig dependencies;
    InitializationTask<Result> initializationTask = new InitializationTask<>(this);

    @Override
    public int compareTo(Object other) {
        // The cast throws ClassCastException when other is not a Kit.
        return comparePriority((Kit) other);
    }

    public abstract String getVersion();

    protected abstract Result doInBackground();

    public abstract String getIdentifier();

    void initialize(Context context, KitHost fabric, Callback<Result> callback, KitInitConfig dependencies) {
        this.fabric = fabric;
        this.context = new KitContext(context, getIdentifier(), getPath());
        this.initializationCallback = callback;
        this.dependencies = dependencies;
    }

    final void execute() {
        // fabric is null until initialize has run, so calling this earlier fails.
        initializationTask.executeOnExecutor(fabric.getExecutorService(), new Void[]{null});
    }

    protected boolean isEnabled() {
        return true;
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    protected KitInitConfig getDependencies() {
        return dependencies;
    }

    public Context getContext() {
        return context;
    }

    public KitHost getFabric() {
        return fabric;
    }

    public String getPath() {
        return ".Fabric" + File.separator + getIdentifier();
    }

    // Kits that depend on another kit sort after it; annotated kits sort after unannotated ones
    public int comparePriority(Kit other) {
        if (isDependency(other)) {
            return 1;
        }
        if (other.isDependency(this)) {
            return -1;
        }
        if (hasDependsOnAnnotation() && !other.hasDependsOnAnnotation()) {
            return 1;
        }
        if (hasDependsOnAnnotation() || !other.hasDependsOnAnnotation()) {
            return 0;
        }
        return -1;
    }

    boolean isDependency(Kit other) {
        DependsOn dependsAnnotation = (DependsOn) getClass().getAnnotation(DependsOn.class);
        if (dependsAnnotation == null) {
            return false;
        }
        Class[] dependencyClasses = dependsAnnotation.value();
        int count = dependencyClasses.length;
        int index = 0;
        while (index < count) {
            // Matches exact classes only, so a subclass of a listed class does not count.
            if (!dependencyClasses[index].equals(other.getClass())) {
                index++;
            } else {
                return true;
            }
        }
        return false;
    }

    boolean hasDependsOnAnnotation() {
        return ((DependsOn) getClass().getAnnotation(DependsOn.class)) != null;
    }
}
