/*
 * Declares no fields, so an instance carries no data.
 */
package com.welnotec.beauty;

public class BodyWarpInfo {
}
