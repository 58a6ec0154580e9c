/*
 * Offers one visit overload for each of the three node classes that accept a visitor.
 */
package com.misaren.tomatoaspect.data.axml.decode;

public interface IVisitor {
    void visit(BNSNode node);

    void visit(BTagNode node);

    void visit(BTXTNode node);
}
