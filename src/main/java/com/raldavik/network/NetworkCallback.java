package com.raldavik.network;

import com.raldavik.network.response.ResponseType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * controller callback annotation
 */
@Documented
@Inherited
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NetworkCallback {

    /**
     * the name of this callback
     * @return name
     */
    String name();

    /**
     * response type
     * @return response type
     */
    ResponseType type();
}
