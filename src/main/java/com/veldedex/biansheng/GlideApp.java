package com.veldedex.biansheng;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The entry point to GlideRequests. Written by hand: no @GlideModule and no Glide annotation processor are used
 * here, so Glide.with returns plain RequestManagers that cannot be cast to GlideRequests. Instead, with builds
 * GlideRequests itself and ties them to the context's lifecycle the way Glide.with would, without adding
 * Glide's headless fragment to the activity (ui.main.MainActivity maps its tabs to the fragments in its manager):
 * <ul>
 * <li>an activity (any LifecycleOwner context), on the main thread: one GlideRequests per activity, whose
 * requests pause while it is stopped, resume when it starts and are cleared when it is destroyed;</li>
 * <li>any other context, or a call off the main thread: one GlideRequests for the whole application.</li>
 * </ul>
 */
public final class GlideApp {

    private static final RequestManagerTreeNode NO_DESCENDANTS = new RequestManagerTreeNode() {
        @NonNull
        @Override
        public Set<RequestManager> getDescendants() {
            return Collections.emptySet();
        }
    };

    /** Main thread only. */
    private static final Map<LifecycleOwner, GlideRequests> OWNED = new WeakHashMap<>();
    private static GlideRequests applicationRequests;

    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        Glide glide = Glide.get(context);
        if (context instanceof LifecycleOwner && Looper.myLooper() == Looper.getMainLooper()) {
            LifecycleOwner owner = (LifecycleOwner) context;
            GlideRequests requests = OWNED.get(owner);
            if (requests == null) {
                requests = new GlideRequests(glide, new OwnerLifecycle(owner), NO_DESCENDANTS, context);
                OWNED.put(owner, requests);
            }
            return requests;
        }
        synchronized (GlideApp.class) {
            if (applicationRequests == null) {
                Context app = context.getApplicationContext();
                applicationRequests = new GlideRequests(glide, new Lifecycle() {
                    @Override
                    public void addListener(@NonNull LifecycleListener listener) {
                        // The application is always started.
                        listener.onStart();
                    }

                    @Override
                    public void removeListener(@NonNull LifecycleListener listener) {
                    }
                }, NO_DESCENDANTS, app);
            }
            return applicationRequests;
        }
    }

    /** Passes an activity's start, stop and destroy on to the GlideRequests (and its helpers) bound to it. */
    private static final class OwnerLifecycle implements Lifecycle, GenericLifecycleObserver {
        private final Set<LifecycleListener> listeners =
                Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
        private final android.arch.lifecycle.Lifecycle lifecycle;

        OwnerLifecycle(LifecycleOwner owner) {
            lifecycle = owner.getLifecycle();
            lifecycle.addObserver(this);
        }

        @Override
        public void addListener(@NonNull LifecycleListener listener) {
            listeners.add(listener);
            android.arch.lifecycle.Lifecycle.State state = lifecycle.getCurrentState();
            if (state == android.arch.lifecycle.Lifecycle.State.DESTROYED) {
                listener.onDestroy();
            } else if (state.isAtLeast(android.arch.lifecycle.Lifecycle.State.STARTED)) {
                listener.onStart();
            } else {
                listener.onStop();
            }
        }

        @Override
        public void removeListener(@NonNull LifecycleListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, android.arch.lifecycle.Lifecycle.Event event) {
            // A copy: a listener may remove itself (RequestManager does on destroy).
            for (LifecycleListener listener : new ArrayList<>(listeners)) {
                switch (event) {
                    case ON_START:
                        listener.onStart();
                        break;
                    case ON_STOP:
                        listener.onStop();
                        break;
                    case ON_DESTROY:
                        listener.onDestroy();
                        break;
                    default:
                        break;
                }
            }
            if (event == android.arch.lifecycle.Lifecycle.Event.ON_DESTROY) {
                lifecycle.removeObserver(this);
                OWNED.remove(source);
            }
        }
    }
}
