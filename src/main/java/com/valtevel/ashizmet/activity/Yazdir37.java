/*
 * Declares an empty activity that adds nothing to AppCompatActivity.
 */
package com.valtevel.ashizmet.activity;

import androidx.appcompat.app.AppCompatActivity;

public class Yazdir37 extends AppCompatActivity {
}
