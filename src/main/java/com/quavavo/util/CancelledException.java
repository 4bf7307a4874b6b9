/*
 * A checked exception with no message, visible only inside its package.
 */
package com.quavavo.util;

class CancelledException extends Exception {

public CancelledException() {
		
	}
}
