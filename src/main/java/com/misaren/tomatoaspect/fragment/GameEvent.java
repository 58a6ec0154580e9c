/*
 * Declares an empty public class with no fields or methods.
 */
package com.misaren.tomatoaspect.fragment;

public class GameEvent {
}
