/*
 * Declares an empty final class with no fields or methods.
 */
package com.quavovik.yydy.activity.sheepCircle;

public final class UserCircle {
}
