/*
 * Declares an empty public class with no fields or methods.
 */
package com.valtevel.ashizmet.activity;

public class AndroidIzinler {
}
