/*
 * Marks a field to be filled at runtime, through reflection, with the view whose ID value gives.
 */
package org.caldanor.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewId {
	/**
	 * 控件的ID
	 */
	int value(); 
}
