/* Stand-in for ConvenientBanner's page creator (the library is not served by any registry). */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator {
    Holder createHolder();
}
