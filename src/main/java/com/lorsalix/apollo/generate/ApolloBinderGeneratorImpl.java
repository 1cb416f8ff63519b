/*
 * Builds, for any object, a binder of RxJava subscriptions that route named Apollo events to that
 * object's handler methods, and relays events to other parts of the app as Android broadcasts.
 * generate checks the object's runtime class against each listening fragment type. For every match
 * it subscribes to the tag's flowable, doing the upstream work on the IO scheduler and delivering
 * on the main scheduler. Each resulting disposable is added to the ApolloBinderImpl that generate
 * returns. broadcastEvent serializes the event with Apollo's serializer and sends it in an intent
 * with action "apollo", and instance() lazily creates one shared generator.
 */
package com.lorsalix.apollo.generate;

import android.content.Context;
import android.content.Intent;

import com.lorsalix.apollo.core.Apollo;
import com.lorsalix.apollo.core.contract.ApolloBinder;
import com.lorsalix.apollo.core.contract.ApolloBinderGenerator;
import com.lorsalix.apollo.core.entity.ApolloBinderImpl;
import com.lorsalix.apollo.core.entity.Event;
import com.lorsalix.apollo.core.entity.SchedulerProvider;
import com.veldedex.biansheng.datas.UserInfo;
import com.veldedex.biansheng.ui.main.NavProfileFragment;
import com.veldedex.biansheng.ui.main.NavSocialFragment;

import io.reactivex.subscribers.DisposableSubscriber;

public final class ApolloBinderGeneratorImpl implements ApolloBinderGenerator {

    /**
     * Shared generator, created on the first call to instance() and reused by every later call.
     */
    private static ApolloBinderGenerator sInstance = null;

    @Override
    public void broadcastEvent(Event event) {
        // A broadcast needs an Android Context, so when Apollo holds none the event is dropped
        // without any error.
        if (Apollo.getContext() != null && Apollo.getContext() instanceof Context) {
            Intent intent = new Intent("apollo");
            Context context = (Context) Apollo.getContext();
            // The event travels in serialized form under the "event" extra, so a receiver must
            // deserialize it with the same Apollo serializer.
            intent.putExtra("event", Apollo.getSerializer().serialize(event));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Synchronized on the class so that two threads making the first call at once cannot each
     * create their own instance.
     */
    public static synchronized ApolloBinderGenerator instance() {
        if (sInstance == null) {
            sInstance = new ApolloBinderGeneratorImpl();
        }
        return sInstance;
    }

    @Override
    public ApolloBinder generate(final Object bindObject) {
        // Every subscription made below is added to this binder, which is the caller's only handle
        // on them; a null bindObject fails at the first getClass() call.
        ApolloBinderImpl impl = new ApolloBinderImpl(bindObject);

        // isAssignableFrom also matches subclasses, so any NavProfileFragment or subclass gets
        // three subscriptions: msg_changed, user_logout and user_login.
        if (NavProfileFragment.class.isAssignableFrom(bindObject.getClass())) {
            //onEvent
            impl.add(Apollo.toFlowable("msg_changed")
                    .subscribeOn(Apollo.getSchedulerProvider().get(SchedulerProvider.Tag.IO))
                    .observeOn(Apollo.getSchedulerProvider().get(SchedulerProvider.Tag.MAIN))
                    .subscribeWith(new DisposableSubscriber<Object>() {
                        @Override
                        public void onNext(Object o) {
                            // Handler exceptions are caught here so they never reach the
                            // subscriber, and later events on this tag are still delivered.
                            try {
                                NavProfileFragment bind=(NavProfileFragment)bindObject;
                                // Only Integer payloads reach onEvent; a msg_changed event
                                // carrying any other type is ignored.
                                if (o instanceof Integer) {
                                    bind.onEvent((Integer) o);
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        // Errors are dropped, and after onError RxJava sends no more events, so
                        // the fragment stops hearing this tag.
                        @Override
                        public void onError(Throwable t) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
        }

        if (NavProfileFragment.class.isAssignableFrom(bindObject.getClass())) {
            //onEventlogout
            impl.add(Apollo.toFlowable("user_logout")
                    .subscribeOn(Apollo.getSchedulerProvider().get(SchedulerProvider.Tag.IO))
                    .observeOn(Apollo.getSchedulerProvider().get(SchedulerProvider.Tag.MAIN))
                    .subscribeWith(new DisposableSubscriber<Object>() {
                        @Override
                        public void onNext(Object o) {
                            try {
                                NavProfileFragment bind=(NavProfileFragment)bindObject;
                                
                                    // The payload is not checked, so any value posted on
                                    // user_logout triggers onEventLogout.
                                    bind.onEventLogout();
                                
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
        }

        if (NavProfileFragment.class.isAssignableFrom(bindObject.getClass())) {
            //onEventlogin
            impl.add(Apollo.toFlowable("user_login")
                    .subscribeOn(Apollo.getSchedulerProvider().get(SchedulerProvider.Tag.IO))
                    .observeOn(Apollo.getSchedulerProvider().get(SchedulerProvider.Tag.MAIN))
                    .subscribeWith(new DisposableSubscriber<Object>() {
                        @Override
                        public void onNext(Object o) {
                            try {
                                NavProfileFragment bind=(NavProfileFragment)bindObject;
                                // Only UserInfo payloads reach onEventLogin; other values on
                                // user_login are ignored.
                                if (o instanceof UserInfo) {
                                    bind.onEventLogin((UserInfo) o);
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
        }

        // This is the same msg_changed tag the profile fragment listens to, so one posted Integer
        // reaches every bound fragment of either type.
        if (NavSocialFragment.class.isAssignableFrom(bindObject.getClass())) {
            //onNewmsg
            impl.add(Apollo.toFlowable("msg_changed")
                    .subscribeOn(Apollo.getSchedulerProvider().get(SchedulerProvider.Tag.IO))
                    .observeOn(Apollo.getSchedulerProvider().get(SchedulerProvider.Tag.MAIN))
                    .subscribeWith(new DisposableSubscriber<Object>() {
                        @Override
                        public void onNext(Object o) {
                            try {
                                NavSocialFragment bind=(NavSocialFragment)bindObject;
                                if (o instanceof Integer) {
                                    bind.onNewMsg((Integer) o);
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
        }

        // If the object matched no fragment type, the binder comes back holding no subscriptions.
        return impl;
    }
}
