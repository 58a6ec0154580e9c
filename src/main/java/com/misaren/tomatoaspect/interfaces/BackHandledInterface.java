/*
 * Lets an implementer be handed a BackHandledFragment as the selected fragment.
 */
package com.misaren.tomatoaspect.interfaces;

import com.misaren.tomatoaspect.fragment.base.BackHandledFragment;

/**
 * 主activity
 */
public interface BackHandledInterface{
	public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
}
