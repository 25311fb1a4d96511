/*
 * A single static method that does nothing when called.
 */
package com.altarel.photo.filter.editor.managers;

public class EmptyHelper {
	
	public static void doNothing() {		
	}
}
