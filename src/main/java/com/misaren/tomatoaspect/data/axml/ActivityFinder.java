/*
 * Searches a decoded binary manifest for the activity whose intent filter declares a data element
 * with scheme "market", and returns that activity's name attribute. The constructor turns each tag
 * and attribute name it needs into a string-pool index. find() then walks application → activity →
 * intent-filter → data and compares indexes, not text.
 */
package com.misaren.tomatoaspect.data.axml;

import com.misaren.tomatoaspect.data.axml.decode.AXMLDoc;
import com.misaren.tomatoaspect.data.axml.decode.BTagNode;
import com.misaren.tomatoaspect.data.axml.decode.BXMLNode;
import com.misaren.tomatoaspect.data.axml.decode.StringBlock;

import java.util.List;

public class ActivityFinder {
    private AXMLDoc mDoc;
    private int mData;
    private int mName;
    private int mMarket;
    private int mActivity;
    private int mIntentFilter;
    private int mScheme;

    /**
     * Every name is turned into a pool index up front, because find() matches tags and attributes
     * by int equality; this works only if putString gives back the index a name already has in the
     * pool.
     */
    public ActivityFinder(AXMLDoc doc) {
        mDoc = doc;
        StringBlock sb = doc.getStringBlock();
        mData = sb.putString("data");
        mName = sb.putString("name");
        mMarket = sb.putString("market");
        mActivity = sb.putString("activity");
        mIntentFilter = sb.putString("intent-filter");
        mScheme = sb.putString("scheme");
    }

    // 查找 intent-filter 中 data 的 scheme 为 market 的 activity，返回其 name 属性
    public String find() {
        // Only direct children of the application node are checked, and each child at every level
        // is cast to BTagNode, so these levels must hold only tag nodes.
        BXMLNode application = mDoc.getApplicationNode();
        List<BXMLNode> children = application.getChildren();
        for (BXMLNode node : children) {
            BTagNode tag = (BTagNode)node;
            if (mActivity == tag.getName()) {
                List<BXMLNode> tagChildren = tag.getChildren();
                // An activity or intent-filter with no children comes back as a null list, not an
                // empty one, so it is skipped here.
                if (tagChildren == null) {
                    continue;
                }
                for (BXMLNode xNode : tagChildren) {
                    BTagNode chTag = (BTagNode)xNode;
                    if (chTag.getName() != mIntentFilter) {
                        continue;
                    }
                    List<BXMLNode> filterNodes = chTag.getChildren();
                    if (filterNodes == null) {
                        continue;
                    }
                    for (BXMLNode filterNode : filterNodes) {
                        BTagNode filterTag = (BTagNode)filterNode;
                        if (filterTag.getName() != mData) {
                            continue;
                        }
                        // getAttrStringForKey yields a pool index too, so the scheme matches only
                        // when its value resolves to the same index as "market".
                        if (filterTag.getAttrStringForKey(mScheme) == mMarket) {
                            // The name is read from the outer activity tag, not from the data tag
                            // that matched, and the first name attribute found is returned at
                            // once.
                            for (BTagNode.Attribute attr : tag.getAttribute()) {
                                if (attr.mName == mName) {
                                    return mDoc.getStringBlock().getStringFor(attr.mString);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when no activity has a market-scheme data entry, or when the matching activity
        // has no name attribute.
        return null;
    }
}
