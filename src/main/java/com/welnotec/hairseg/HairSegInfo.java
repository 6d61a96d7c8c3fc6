/*
 * An empty holder type with no fields.
 */
package com.welnotec.hairseg;

public class HairSegInfo {
}
