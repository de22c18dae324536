// Stand-in for ACRA's @ReportsCrashes configuration annotation.
package org.acra.annotation;

import org.acra.ReportingInteractionMode;
import org.acra.sender.HttpSender$Method;
import org.acra.sender.HttpSender$Type;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only five of the library annotation's elements exist here; formUriBasicAuthLogin and others are
 * absent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ReportsCrashes {
    String formUri() default "";

    ReportingInteractionMode mode() default ReportingInteractionMode.SILENT;

    HttpSender$Type reportType() default HttpSender$Type.FORM;

    HttpSender$Method httpMethod() default HttpSender$Method.POST;

    boolean sendReportsInDevMode() default true;
}
