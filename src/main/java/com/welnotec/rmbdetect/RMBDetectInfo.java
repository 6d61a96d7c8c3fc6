/*
 * Holds nothing: the class declares no fields.
 */
package com.welnotec.rmbdetect;

public class RMBDetectInfo {
}
