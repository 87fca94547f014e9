/*
 * Stand-in for the Exclude annotation of Cloud Firestore (firebase-firestore), written for this app
 * because no served registry has Firestore. Marks a getter, setter or field that the object mapper
 * leaves out.
 */
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
