/*
 * Lets a node pass itself to an IVisitor, so each node class calls its own visit overload.
 */
package com.misaren.tomatoaspect.data.axml.decode;

public interface IVisitable {
    void accept(IVisitor visitor);
}
