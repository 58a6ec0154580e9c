/*
 * Empty marker type with no fields; receivers can react only to its type.
 */
package com.misaren.tomatoaspect.event;

public class UpdateBindEvent {
}
