/*
 * An empty type with no fields or methods.
 */
package com.welnotec.lipseg;

public class ClipSegInfo {
}
