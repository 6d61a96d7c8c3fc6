/*
 * No fields are declared, so instances carry nothing.
 */
package com.welnotec.handgesture;

public class HandGestureInfo {
}
