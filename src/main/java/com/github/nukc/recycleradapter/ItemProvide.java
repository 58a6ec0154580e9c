/*
 * Declares a lookup that returns an ItemWrapper for an adapter position.
 */
package com.github.nukc.recycleradapter;

interface ItemProvide {
    ItemWrapper getItemHolder(int position);
}
