/*
 * Declares an empty class with no fields or methods.
 */
package com.brirefen.android.registration2.activity;

public class IntroActivity
{
}
