/*
 * Has no fields; an instance holds no data of its own.
 */
package com.welnotec.beauty;

public class ResFaceInfo {
}
