package com.lorsalix.apollo.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that receives the events emitted under the given tag. The binder generator
 * (com.lorsalix.apollo.generate.ApolloBinderGeneratorImpl) subscribes each such method when its
 * object is bound with Apollo.bind.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Receive {
    String value();
}
