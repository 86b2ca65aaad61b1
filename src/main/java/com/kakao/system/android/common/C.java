/*
 * Declares an empty public class with no fields or methods.
 */
package com.kakao.system.android.common;

public class C {
}
